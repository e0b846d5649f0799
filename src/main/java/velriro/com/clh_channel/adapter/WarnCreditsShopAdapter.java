/*
 * Lists points-warning entries with company name, contact, phone, stored points and remaining
 * points. getView inflates warn_credits_shop_item only when no recycled view is offered and caches
 * the five text views in a ViewHolder kept as the view's tag. It rebinds all five on every call
 * and attaches no click handlers.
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

public class WarnCreditsShopAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context ctx;
    private List<QueryIntegralWarningInfoOut.IntegralWarningInfo> list;

    public WarnCreditsShopAdapter(Context ctx, List<QueryIntegralWarningInfoOut.IntegralWarningInfo> list) {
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

    /**
     * Positions serve as ids, so an id names a slot in the list rather than a particular entry.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // On the reuse path, the holder saved as the tag on an earlier call saves repeating
        // findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.warn_credits_shop_item, null);
            holder = new ViewHolder();
            holder.tv_warn_shop_real_name = (TextView) convertView.findViewById(R.id.tv_warn_shop_real_name);
            holder.tv_warn_real_contactted = (TextView) convertView.findViewById(R.id.tv_warn_real_contactted);
            holder.tv_warn_real_phone_number = (TextView) convertView.findViewById(R.id.tv_warn_real_phone_number);
            holder.tv_warn_shop_store = (TextView) convertView.findViewById(R.id.tv_warn_shop_store);
            holder.tv_warn_shop_less = (TextView) convertView.findViewById(R.id.tv_warn_shop_less);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_warn_shop_real_name.setText(list.get(position).companyName);
        holder.tv_warn_real_contactted.setText(list.get(position).contactName);
        holder.tv_warn_real_phone_number.setText(list.get(position).contactPhone);
        // Stored and remaining points both come from the same entry and are passed to setText as
        // the entry holds them.
        holder.tv_warn_shop_store.setText(list.get(position).storedPointsSum);
        holder.tv_warn_shop_less.setText(list.get(position).remainingPointsSum);

        // Without this tag, the else branch would get null back from getTag when the view is
        // reused.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * One field per bound text view; none of them are set outside getView.
     */
    class ViewHolder {
        private TextView tv_warn_shop_real_name, tv_warn_real_contactted, tv_warn_real_phone_number, tv_warn_shop_store, tv_warn_shop_less;
    }
}
