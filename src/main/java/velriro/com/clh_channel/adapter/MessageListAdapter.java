/*
 * Fills a list of channel messages, each row showing title and content plus an indicator view
 * tv_read that is visible only for messages whose state is "0". Rows are inflated from
 * message_manage_item only when no view is offered for reuse, and the looked-up views are kept in
 * a ViewHolder on the view's tag. Title, content and indicator are rebound on each call, so a
 * reused row never keeps another message's text or indicator.
 */
package velriro.com.clh_channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.channel.QueryChannelMessageOut;

import java.util.List;

import velriro.com.clh_channel.R;

public class MessageListAdapter extends BaseAdapter{

	private Context ctx;
	private List<QueryChannelMessageOut.ChannelMessage> list;
	private LayoutInflater inflate;
	
	/**
	 * Stores the caller's list by reference; the inflater is created once here for all rows.
	 */
	public MessageListAdapter(Context ctx, List<QueryChannelMessageOut.ChannelMessage> list) {
		this.ctx = ctx;
		this.list = list;
		this.inflate = LayoutInflater.from(ctx);
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public QueryChannelMessageOut.ChannelMessage getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = this.inflate.inflate(R.layout.message_manage_item, null);
			holder = new ViewHolder();
			
			holder.tv_mes_title = (TextView) convertView.findViewById(R.id.tv_mes_title);
			holder.tv_mes_content = (TextView) convertView.findViewById(R.id.tv_mes_content);
			holder.tv_read = (TextView) convertView.findViewById(R.id.tv_read);
			
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_mes_title.setText(this.list.get(position).title);
		holder.tv_mes_content.setText(this.list.get(position).content);
		// state is read by calling equals on it, so every message needs a non-null state; any
		// value other than "0" hides the indicator.
		if(list.get(position).state.equals("0")) {
			holder.tv_read.setVisibility(View.VISIBLE);
		} else {
			holder.tv_read.setVisibility(View.GONE);
		}
		
		// The tag must be set before returning, because getTag() above depends on it for recycled rows.
		convertView.setTag(holder);
		
		return convertView;
	}
	
	class ViewHolder {
		private TextView tv_mes_title, tv_mes_content, tv_read;
		private RelativeLayout rl;
	}


}
