/*
 * Fills a list of admin-level score warnings, one per salesman, each row showing name, phone and
 * warning count, with a call button and a warn button. It holds SalesmanWarnCreditActivity itself
 * so the warn button can set the activity's pos and call its indexScoreWarnMessageByAdmin with
 * remote, personId and companyId. salesman_warn_credits_item is inflated and its views cached in a
 * ViewHolder tag only when no view is offered for reuse. Text, enabled state and listeners are
 * rebound on each call.
 */
package velriro.com.clh_channel.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnByAdminOut;

import java.util.List;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.activity.SalesmanWarnCreditActivity;

public class Salesman_WarnCreditsAdapter extends BaseAdapter{
	private SalesmanWarnCreditActivity ctx;
	private List<IndexScoreWarnByAdminOut.IndexScoreWarnInfo> list;
	private LayoutInflater layoutInflater;
	
	/**
	 * The list is kept by reference, so changes the activity makes to it show after the adapter is
	 * notified.
	 */
	public Salesman_WarnCreditsAdapter(SalesmanWarnCreditActivity ctx, List<IndexScoreWarnByAdminOut.IndexScoreWarnInfo> list) {
		this.ctx = ctx;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(ctx);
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
		// Returns the position as the id, so ids move when rows are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = this.layoutInflater.inflate(R.layout.salesman_warn_credits_item, null);
			holder = new ViewHolder();
			
			holder.tv_salesman_name_value = (TextView) convertView.findViewById(R.id.tv_salesman_name_value);
			holder.tv_warn_real_phone_number = (TextView) convertView.findViewById(R.id.tv_warn_real_phone_number);
			holder.tv_warn_shop_number_credits_value = (TextView) convertView.findViewById(R.id.tv_warn_shop_number_credits_value);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_warn_store = (TextView) convertView.findViewById(R.id.tv_warn_store);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Final so both click listeners can capture the record bound to this row.
		final IndexScoreWarnByAdminOut.IndexScoreWarnInfo iinfo = this.list.get(position);
		holder.tv_salesman_name_value.setText(iinfo.name);
		holder.tv_warn_real_phone_number.setText(iinfo.phone);
		holder.tv_warn_shop_number_credits_value.setText(iinfo.warns);
		
		// The warning action is enabled only when companyId is non-empty, because companyId is
		// sent with the indexScoreWarnMessageByAdmin request.
		if(!TextUtils.isEmpty(iinfo.companyId)) {
			holder.tv_warn_store.setEnabled(true);
		} else {
			holder.tv_warn_store.setEnabled(false);
		}
		
		// Each bind replaces both listeners, which capture the final iinfo and position, so a
		// click always uses the row's current record.
		holder.tv_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null or empty phone shows the 无联系人电话 toast; otherwise ACTION_CALL places the
				// call directly, which Android allows only with the CALL_PHONE permission.
				if(!TextUtils.isEmpty(iinfo.phone)) {
					Intent intent_tel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + iinfo.phone));
					ctx.startActivity(intent_tel);
				} else {
					Toast.makeText(ctx, "无联系人电话", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		holder.tv_warn_store.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// pos is set before the request so the activity holds this row's position; unlike
				// the per-user adapter, the call sends personId and companyId instead of a record
				// id.
				ctx.pos = position;
				ctx.indexScoreWarnMessageByAdmin(ctx.remote, iinfo.personId, iinfo.companyId);
			}
		});
		
		// Tagging every returned view keeps the getTag() cast valid when the view comes back for
		// reuse.
		convertView.setTag(holder);
		
		return convertView;
	}
	
	class ViewHolder {
		private TextView tv_salesman_name_value, tv_warn_real_phone_number, tv_warn_shop_number_credits_value, tv_phone, tv_warn_store;
	}

}
