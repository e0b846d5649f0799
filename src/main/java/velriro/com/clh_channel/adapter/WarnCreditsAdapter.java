/*
 * Lists the entries of a points-warning result (预警积分). Each row binds the company name, contact
 * name, contact phone and remaining points from the entry at its position. It reuses cached child
 * views through a ViewHolder kept in the view's tag. On every bind it also attaches click
 * listeners to a store text and an ignore text. The entry type is the same IntegralWarningInfo
 * that WarnCreditsShopAdapter shows, but this row has no stored-points field.
 */
package velriro.com.clh_channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.channel.QueryIntegralWarningInfoOut;

import java.util.List;

import velriro.com.clh_channel.R;

/**
 * 预警积分的商家界面
 */

public class WarnCreditsAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context ctx;
    private List<QueryIntegralWarningInfoOut.IntegralWarningInfo> list;

    public WarnCreditsAdapter(Context ctx, List<QueryIntegralWarningInfoOut.IntegralWarningInfo> list) {
        this.ctx = ctx;
        this.list = list;

        layoutInflater = layoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView leads to inflating warn_credits_item and looking up its six children
        // once; otherwise the holder stored as the tag on an earlier bind is taken back.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.warn_credits_item, null);
            holder = new ViewHolder();
            holder.tv_warn_shop_real_name = (TextView) convertView.findViewById(R.id.tv_warn_shop_real_name);
            holder.tv_warn_real_contactted = (TextView) convertView.findViewById(R.id.tv_warn_real_contactted);
            holder.tv_warn_real_phone_number = (TextView) convertView.findViewById(R.id.tv_warn_real_phone_number);
            holder.tv_warn_real_less_cridets = (TextView) convertView.findViewById(R.id.tv_warn_real_less_cridets);
            holder.tv_warn_store = (TextView) convertView.findViewById(R.id.tv_warn_store);
            holder.tv_warn_ignore = (TextView) convertView.findViewById(R.id.tv_warn_ignore);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_warn_shop_real_name.setText(list.get(position).companyName);
        holder.tv_warn_real_contactted.setText(list.get(position).contactName);
        holder.tv_warn_real_phone_number.setText(list.get(position).contactPhone);
        // remainingPointsSum is passed to setText just as the entry holds it, without formatting.
        holder.tv_warn_real_less_cridets.setText(list.get(position).remainingPointsSum);
        // Listeners are set anew on each bind, so a recycled row does not keep the handlers of an
        // earlier position.
        holder.tv_warn_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.tv_warn_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The tag must be set so the else branch above can recover the holder when this view is
        // recycled.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Holds the six child views of one row, so findViewById runs only when the row is first
     * created.
     */
    class ViewHolder {
        private TextView tv_warn_shop_real_name, tv_warn_real_contactted, tv_warn_real_phone_number, tv_warn_real_less_cridets, tv_warn_store, tv_warn_ignore;
    }
}
