/*
 * Fills a list of recommended products, each row showing a product image, product, contact and
 * person names, and an audit status icon and label. Images load through a shared xUtils
 * BitmapUtils obtained from MyApplication. Rows follow the holder pattern: recommend_goods_item is
 * inflated and its six views cached only when no view is offered for reuse, then all fields are
 * rebound. The status uses its own codes: "0" is gift_recommend_3 with 未通过, "2" is
 * gift_recommend_1 with 已通过, and "1" is gift_recommend_2 with 审核中.
 */
package velriro.com.clh_channel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.channel.bean.RecommendProductInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.R;

public class RecommendGoodsListAdapter extends BaseAdapter{

	private Context ctx;
	private List<RecommendProductInfo> list;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	
	public RecommendGoodsListAdapter(Context ctx, List<RecommendProductInfo> list) {
		this.ctx = ctx;
		this.list = list;
		this.inflater = LayoutInflater.from(ctx);
		// Uses the application-wide BitmapUtils when MyApplication already holds one; otherwise
		// asks MyApplication for it, passing the application context rather than ctx.
		bitmapUtils = MyApplication.bitmapUtils;
		if(bitmapUtils == null) {
			bitmapUtils = MyApplication.getBitmapUtils(this.ctx.getApplicationContext());
		}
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
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = this.inflater.inflate(R.layout.recommend_goods_item, null);
			holder = new ViewHolder();
			
			holder.iv_recommend_goods = (ImageView) convertView.findViewById(R.id.iv_recommend_goods);
			holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.tv_recommend_contact = (TextView) convertView.findViewById(R.id.tv_recommend_contact);
			holder.tv_recommend_person = (TextView) convertView.findViewById(R.id.tv_recommend_person);
			holder.iv_goods_waiting = (ImageView) convertView.findViewById(R.id.iv_goods_waiting);
			holder.tv_goods_waiting = (TextView) convertView.findViewById(R.id.tv_goods_waiting);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		RecommendProductInfo ri = list.get(position);
		
		// display is called in both branches, so each bind hands the image view a URI for this
		// row, an empty string when image is null or empty.
		if (!TextUtils.isEmpty(ri.image)) {
			bitmapUtils.display(holder.iv_recommend_goods, ri.image);
		} else {
			bitmapUtils.display(holder.iv_recommend_goods, "");
		}
		// The three name fields are set from the record on each bind, replacing whatever a reused
		// row showed.
		holder.tv_goods_name.setText(ri.name);
		holder.tv_recommend_contact.setText(ri.contactName);
		holder.tv_recommend_person.setText(ri.personName);
		if(ri != null) {
			// Visibility is set on every bind, before the flag is read, so the status views show
			// even on a reused row.
			holder.iv_goods_waiting.setVisibility(View.VISIBLE);
			holder.tv_goods_waiting.setVisibility(View.VISIBLE);
			// displayAuditFlag is compared by calling equals on it, so it must be non-null; the
			// codes differ from the channel adapter, where "2" means not passed.
			if(ri.displayAuditFlag.equals("0")) {
				holder.iv_goods_waiting.setImageResource(R.drawable.gift_recommend_3);
				holder.tv_goods_waiting.setText("未通过");
			} else if(ri.displayAuditFlag.equals("2")) {
				holder.iv_goods_waiting.setImageResource(R.drawable.gift_recommend_1);
				holder.tv_goods_waiting.setText("已通过");
			} else if(ri.displayAuditFlag.equals("1")) {
				holder.iv_goods_waiting.setImageResource(R.drawable.gift_recommend_2);
				holder.tv_goods_waiting.setText("审核中");
			}
		}
		
		
		// Setting the tag on every returned view keeps the holder reachable through getTag() when
		// the view is reused.
		convertView.setTag(holder);
		
		return convertView;
	}
	
	class ViewHolder {
		private TextView tv_goods_name, tv_recommend_contact, tv_recommend_person, tv_goods_waiting;
		private ImageView iv_recommend_goods, iv_goods_waiting;
	}

}
