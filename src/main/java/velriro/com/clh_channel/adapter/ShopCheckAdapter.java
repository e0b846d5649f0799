/*
 * Shows shop review records in a list (商家审核). getView inflates shop_checking_item only when no
 * recycled view is offered and caches its five child views in a ViewHolder kept as the view's tag.
 * Each call then rebinds the name, contact, phone and a review-status label and icon from the
 * entry at that position. The adapter holds the caller's list itself, so the count and rows follow
 * whatever that list contains when the ListView next asks.
 */
package velriro.com.clh_channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.channel.bean.ShopInfo;

import java.util.List;

import velriro.com.clh_channel.R;

/**
 * 商家审核
 */

public class ShopCheckAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context ctx;
    private List<ShopInfo> list;

    public ShopCheckAdapter(Context ctx, List<ShopInfo> list) {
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
     * The row id is just the position, so ids shift when entries are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // children are looked up once; otherwise the holder saved as the tag on an earlier call is
        // reused.
        if(convertView == null){
            convertView = layoutInflater.inflate(R.layout.shop_checking_item,null);
            holder = new ViewHolder();
            holder.tv_shop_real_name = (TextView)convertView.findViewById(R.id.tv_shop_real_name);
            holder.tv_real_contactted = (TextView)convertView.findViewById(R.id.tv_real_contactted);
            holder.tv_real_phone_number = (TextView)convertView.findViewById(R.id.tv_real_phone_number);
            holder.tv_waiting = (TextView)convertView.findViewById(R.id.tv_waiting);
            holder.iv_waiting = (ImageView) convertView.findViewById(R.id.iv_waiting);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        holder.tv_shop_real_name.setText(list.get(position).shopName);
        // A null contact name is shown as the placeholder 暂无 ("none yet").
        holder.tv_real_contactted.setText(list.get(position).contactName != null ?list.get(position).contactName : "暂无");
        holder.tv_real_phone_number.setText(list.get(position).contactPhone);

        // checkStatus is compared as text: "0" shows 审核中 (under review), "1" shows 已通过 (passed),
        // and both "2" and "3" show 未通过 (not passed) with the same icon.
        if("0".equals(list.get(position).checkStatus)){
            holder.tv_waiting.setVisibility(View.VISIBLE);
            holder.iv_waiting.setVisibility(View.VISIBLE);
            holder.tv_waiting.setText("审核中");
            holder.iv_waiting.setImageResource(R.drawable.gift_recommend_2);
        }else if("1".equals(list.get(position).checkStatus)){
            holder.tv_waiting.setVisibility(View.VISIBLE);
            holder.iv_waiting.setVisibility(View.VISIBLE);
            holder.tv_waiting.setText("已通过");
            holder.iv_waiting.setImageResource(R.drawable.gift_recommend_1);
        }else if("2".equals(list.get(position).checkStatus)){
            holder.tv_waiting.setVisibility(View.VISIBLE);
            holder.iv_waiting.setVisibility(View.VISIBLE);
            holder.tv_waiting.setText("未通过");
            holder.iv_waiting.setImageResource(R.drawable.gift_recommend_3);
        }else if("3".equals(list.get(position).checkStatus)){
            holder.tv_waiting.setVisibility(View.VISIBLE);
            holder.iv_waiting.setVisibility(View.VISIBLE);
            holder.tv_waiting.setText("未通过");
            holder.iv_waiting.setImageResource(R.drawable.gift_recommend_3);
        }else{
            // Any other value, including null, hides both the label and the icon. This has to be
            // set explicitly because a recycled view may still show the status of an earlier row.
            holder.tv_waiting.setVisibility(View.GONE);
            holder.iv_waiting.setVisibility(View.GONE);
        }

        // Saving the holder as the tag is what lets the else branch above recover it when this
        // view comes back as convertView.
        convertView.setTag(holder);
        return convertView;
    }

    class ViewHolder{
        private TextView tv_shop_real_name,tv_real_contactted,tv_real_phone_number,tv_waiting;
        private ImageView iv_waiting;
    }
}
