/*
 * Fills a grid of area cells, each showing the area's name and a population label, and switches
 * the cell's root layout on or off from the record's companyId. getView inflates register_gv_item
 * only when no view is offered for reuse. It caches the three child views in a ViewHolder stored
 * as the view's tag and rebinds the enabled state and both texts on each call.
 */
package velriro.com.clh_channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.common.QueryAreaOut;

import java.util.List;

import velriro.com.clh_channel.R;

public class AreaGridViewAdapter extends BaseAdapter{
	
	private Context ctx;
	private List<QueryAreaOut.AreaInfo> list;
	private LayoutInflater inflater;
	
	/**
	 * Keeps the caller's list by reference rather than a copy, so later changes show once the
	 * adapter is notified; the inflater is made once and reused for every new cell.
	 */
	public AreaGridViewAdapter(Context ctx, List<QueryAreaOut.AreaInfo> list) {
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
		// The id is the position itself, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = this.inflater.inflate(R.layout.register_gv_item, null);
			holder = new ViewHolder();
			
			holder.tv_qu = (TextView) convertView.findViewById(R.id.tv_qu);
			holder.tv_ren = (TextView) convertView.findViewById(R.id.tv_ren);
			holder.root_layout = (LinearLayout) convertView.findViewById(R.id.root_layout);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A companyId that is neither null nor "0" disables the row's root layout. Null and "0"
		// enable it again, as a recycled row may have been disabled.
		if(list.get(position).companyId != null && !list.get(position).companyId.equals("0")) {
			holder.root_layout.setEnabled(false);
		} else {
			holder.root_layout.setEnabled(true);
		}
		holder.tv_qu.setText(list.get(position).name);
		holder.tv_ren.setText("人口："+list.get(position).population);
		
		// Tagging every returned view, new or reused, keeps the getTag() cast above valid the next
		// time this view is offered.
		convertView.setTag(holder);
		
		return convertView;
	}
	
	class ViewHolder {
		private TextView tv_qu, tv_ren;
		private LinearLayout root_layout;
	}

}
