/*
 * Lists shops awaiting system assignment (系统分配). getView binds the shop name, contact, premises
 * phone and application time with fixed label prefixes, then installs two click handlers. The
 * assign text opens SystemShopSendActivity and a tap on the row container opens
 * RecommendShopDetailsActivity, and both pass the shop's id under the extra key ShopInfo_id. The
 * handlers are replaced on every bind, so a recycled view always acts on the shop it currently
 * shows.
 */
package velriro.com.clh_channel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.channel.bean.ShopInfo;

import java.util.List;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.activity.RecommendShopDetailsActivity;
import velriro.com.clh_channel.activity.SystemShopSendActivity;

/**
 *系统分配
 **/

public class SystemShopAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context ctx;
    private List<ShopInfo> list;

    public SystemShopAdapter(Context ctx, List<ShopInfo> list) {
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

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.system_management_shop_item, null);
            holder = new ViewHolder();
            holder.tv_system_shop_name = (TextView) convertView.findViewById(R.id.tv_system_shop_name);
            holder.tv_system_shop_user = (TextView) convertView.findViewById(R.id.tv_system_shop_user);
            holder.tv_system_shop_phone = (TextView) convertView.findViewById(R.id.tv_system_shop_phone);
            holder.tv_system_shop_time = (TextView) convertView.findViewById(R.id.tv_system_shop_time);
            holder.tv_system_shop_shop_send = (TextView) convertView.findViewById(R.id.tv_system_shop_shop_send);
            holder.rl = convertView.findViewById(R.id.rl);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the anonymous listeners below can capture it; each bind captures the
        // current row's shop, not the shop the view showed before it was recycled.
        final ShopInfo si = list.get(position);
        holder.tv_system_shop_name.setText("商家名称：" + list.get(position).shopName);
        // A null contact shows 联系人：暂无 ("contact: none").
        holder.tv_system_shop_user.setText(list.get(position).contactName != null ? "联系人：" + list.get(position).contactName : "联系人：暂无");
        holder.tv_system_shop_phone.setText("经营场所电话：" + list.get(position).contactPhone);
        holder.tv_system_shop_time.setText("申请时间：" + list.get(position).createDate);
        //分配
        holder.tv_system_shop_shop_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPackage limits this explicit intent to the app's own package name.
                Intent intent = new Intent(ctx, SystemShopSendActivity.class).setPackage("velriro.com.clh_channel");
                // The assign screen receives the id as a String through toString, which needs id
                // to be non-null at click time.
                intent.putExtra("ShopInfo_id", si.id.toString());
                ctx.startActivity(intent);
            }
        });
        //跳转到详情
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, RecommendShopDetailsActivity.class).setPackage("velriro.com.clh_channel");
                // The details screen receives the id under the same key, but in the field's
                // declared type as picked by the putExtra overload, not converted to a String.
                intent.putExtra("ShopInfo_id", si.id);
                ctx.startActivity(intent);
            }
        });
        convertView.setTag(holder);
        return convertView;
    }

    class ViewHolder {
        private TextView tv_system_shop_name, tv_system_shop_user, tv_system_shop_phone, tv_system_shop_time, tv_system_shop_shop_send;
        /**
         * Kept as a plain View because only its click listener is used.
         */
        private View rl;
    }
}
