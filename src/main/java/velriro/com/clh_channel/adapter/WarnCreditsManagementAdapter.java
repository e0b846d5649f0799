/*
 * Lists staff members with the number of warning shops each one has (预警积分的员工界面). getView binds the
 * name, phone and that number. It shows the see button only when the number is neither empty nor
 * "0", and wires it to open OperateWarnCreditsShopActivity with the person's companyIds. Child
 * views are looked up once per inflated row and cached as its tag.
 */
package velriro.com.clh_channel.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.channel.QueryIntegralWarningListOut;

import java.util.List;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.activity.OperateWarnCreditsShopActivity;

/**
 * 预警积分的员工界面
 */

public class WarnCreditsManagementAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context ctx;
    private List<QueryIntegralWarningListOut.IntegralWarningListInfo> list;

    public WarnCreditsManagementAdapter(Context ctx, List<QueryIntegralWarningListOut.IntegralWarningListInfo> list) {
        this.ctx = ctx;
        this.list = list;

        layoutInflater = layoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public QueryIntegralWarningListOut.IntegralWarningListInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.warn_credits_management_item, null);
            holder = new ViewHolder();
            holder.tv_warn_real_contactted = (TextView) convertView.findViewById(R.id.tv_warn_real_contactted);
            holder.tv_warn_shop_number = (TextView) convertView.findViewById(R.id.tv_warn_shop_number);
            holder.tv_warn_real_phone_number = (TextView) convertView.findViewById(R.id.tv_warn_real_phone_number);
            holder.bt_see = (Button) convertView.findViewById(R.id.bt_see);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Used for binding; the click handler below instead reads list.get(position) at click
        // time, so it takes whatever entry is at that index when the button is pressed.
        final QueryIntegralWarningListOut.IntegralWarningListInfo qi = list.get(position);
        holder.tv_warn_real_contactted.setText(qi.personName);
        holder.tv_warn_real_phone_number.setText(qi.phone);
        // warningShopNumber is handled as text, both here and in the visibility test below.
        holder.tv_warn_shop_number.setText(qi.warningShopNumber);

        // TextUtils.isEmpty covers both null and "". For example, "0" hides the button while "3"
        // shows it. Both branches set visibility because a recycled row may carry the other state.
        if (TextUtils.isEmpty(qi.warningShopNumber) || "0".equals(qi.warningShopNumber)) {
            holder.bt_see.setVisibility(View.GONE);
        } else {
            holder.bt_see.setVisibility(View.VISIBLE);
        }

        // Replaced on every bind; position is declared final so this listener can capture it.
        holder.bt_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent eIntent = new Intent(ctx, OperateWarnCreditsShopActivity.class).setPackage("velriro.com.clh_channel");
                // companyIds is forwarded unchanged under the extra key companyIds.
                eIntent.putExtra("companyIds",list.get(position).companyIds);
                ctx.startActivity(eIntent);
            }
        });

        convertView.setTag(holder);
        return convertView;
    }

    class ViewHolder {
        private TextView tv_warn_real_contactted, tv_warn_shop_number, tv_warn_real_phone_number;
        private Button bt_see;
    }
}
