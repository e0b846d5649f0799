/*
 * Fills a list of recommended channels, each row showing company, contact and person names and an
 * audit status made of an icon and a label. getView reuses the offered view and its tagged
 * ViewHolder when present, or else inflates recommend_channel_item and looks up the five views
 * once. The status comes from displayAuditFlag: "2" gives gift_recommend_3 with 未通过 (not passed),
 * "1" gives gift_recommend_1 with 已通过 (passed), and "0" gives gift_recommend_2 with 审核中 (under
 * review).
 */
package velriro.com.clh_channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.channel.bean.RecommendChannelInfo;

import java.util.List;

import velriro.com.clh_channel.R;

public class RecommendChannelListAdapter extends BaseAdapter{

	private Context ctx;
	private List<RecommendChannelInfo> list;
	private LayoutInflater inflater;
	
	/**
	 * Keeps the caller's list by reference; the inflater is built once and reused for every new
	 * row.
	 */
	public RecommendChannelListAdapter(Context ctx, List<RecommendChannelInfo> list) {
		this.ctx = ctx;
		this.list = list;
		this.inflater = LayoutInflater.from(ctx);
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
			convertView = this.inflater.inflate(R.layout.recommend_channel_item, null);
			holder = new ViewHolder();
			
			holder.tv_channel_shop_name = (TextView) convertView.findViewById(R.id.tv_channel_shop_name);
			holder.tv_channel_contact = (TextView) convertView.findViewById(R.id.tv_channel_contact);
			holder.tv_channel_by_person = (TextView) convertView.findViewById(R.id.tv_channel_by_person);
			holder.iv_channel_waiting = (ImageView) convertView.findViewById(R.id.iv_channel_waiting);
			holder.tv_channel_waiting = (TextView) convertView.findViewById(R.id.tv_channel_waiting);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The record is fetched once and reused for every field below.
		RecommendChannelInfo ri = list.get(position);
		
		holder.tv_channel_shop_name.setText(ri.companyName);
		holder.tv_channel_contact.setText(ri.contactName);
		holder.tv_channel_by_person.setText(ri.personName);
		if(ri != null) {
			// Both status views are set visible on every bind before the flag is read, so they
			// show whatever visibility a reused row had.
			holder.iv_channel_waiting.setVisibility(View.VISIBLE);
			holder.tv_channel_waiting.setVisibility(View.VISIBLE);
			// displayAuditFlag is compared by calling equals on it, so it must be non-null; note
			// that the goods adapter maps the same codes differently, with "0" meaning not passed
			// there.
			if(ri.displayAuditFlag.equals("2")) {
				holder.iv_channel_waiting.setImageResource(R.drawable.gift_recommend_3);
				holder.tv_channel_waiting.setText("未通过");
			} else if(ri.displayAuditFlag.equals("1")) {
				holder.iv_channel_waiting.setImageResource(R.drawable.gift_recommend_1);
				holder.tv_channel_waiting.setText("已通过");
			} else if(ri.displayAuditFlag.equals("0")) {
				holder.iv_channel_waiting.setImageResource(R.drawable.gift_recommend_2);
				holder.tv_channel_waiting.setText("审核中");
			}
		}
		
		
		// Tagging every returned view, new or reused, keeps getTag() valid the next time this view
		// is recycled.
		convertView.setTag(holder);
		
		return convertView;
	}
	
	class ViewHolder {
		private TextView tv_channel_shop_name, tv_channel_contact, tv_channel_by_person, tv_channel_waiting;
		private ImageView iv_channel_waiting;
	}

}
