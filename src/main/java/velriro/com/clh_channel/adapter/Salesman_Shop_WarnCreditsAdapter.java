/*
 * Fills a list of per-user score warnings, each row showing company name, contact person, mobile
 * phone and remaining points, with a call button and a warn button. It holds
 * Salesman_Shop_WarnCreditActivity rather than a plain Context because the warn button writes the
 * activity's pos field and calls its indexScoreWarnMessageByUser with the activity's remote. When
 * queryMemberPersonId is non-empty, both buttons are hidden on every row. Row views follow the
 * holder pattern: they are inflated and cached only when no view is offered for reuse, and the
 * text fields and listeners are rebound on each call.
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

import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnByUserOut;

import java.util.List;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.activity.Salesman_Shop_WarnCreditActivity;

public class Salesman_Shop_WarnCreditsAdapter extends BaseAdapter{
	private Salesman_Shop_WarnCreditActivity ctx;
	private List<IndexScoreWarnByUserOut.IndexScoreWarnInfo> list;
	private LayoutInflater layoutInflater;
	/**
	 * Set once by the constructor; null or empty shows the call and warn buttons, and any other
	 * value hides them in every row.
	 */
	private String queryMemberPersonId = null;
	
	public Salesman_Shop_WarnCreditsAdapter(Salesman_Shop_WarnCreditActivity ctx, List<IndexScoreWarnByUserOut.IndexScoreWarnInfo> list, String queryMemberPersonId) {
		this.ctx = ctx;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(ctx);
		this.queryMemberPersonId = queryMemberPersonId;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = this.layoutInflater.inflate(R.layout.salesman_shop_warn_credits_item, null);
			holder = new ViewHolder();
			
			holder.tv_warn_shop_name_value = (TextView) convertView.findViewById(R.id.tv_warn_shop_name_value);
			holder.tv_warn_contactted_value = (TextView) convertView.findViewById(R.id.tv_warn_contactted_value);
			holder.tv_warn_real_phone_number = (TextView) convertView.findViewById(R.id.tv_warn_real_phone_number);
			holder.tv_warn_real_less_cridets = (TextView) convertView.findViewById(R.id.tv_warn_real_less_cridets);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_warn_store = (TextView) convertView.findViewById(R.id.tv_warn_store);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Visibility is set in both branches, so a reused row takes the adapter's setting rather
		// than its earlier one.
		if(!TextUtils.isEmpty(queryMemberPersonId)) {
			holder.tv_phone.setVisibility(View.GONE);
			holder.tv_warn_store.setVisibility(View.GONE);
		} else {
			holder.tv_phone.setVisibility(View.VISIBLE);
			holder.tv_warn_store.setVisibility(View.VISIBLE);
		}
		
		
		// Declared final so the click listeners below can capture this row's record.
		final IndexScoreWarnByUserOut.IndexScoreWarnInfo iinfo = this.list.get(position);
		holder.tv_warn_shop_name_value.setText(iinfo.companyName);
		holder.tv_warn_real_phone_number.setText(iinfo.mobilePhone);
		holder.tv_warn_real_less_cridets.setText(iinfo.totalPoints);
		// Only null falls back to 暂无; an empty name is shown as an empty field.
		if(iinfo.legalPersonName != null) {
			holder.tv_warn_contactted_value.setText(iinfo.legalPersonName);
		} else {
			holder.tv_warn_contactted_value.setText("暂无");
		}
		
		// isRemind "0" disables the warn button and "1" enables it; the constant-first equals
		// means a null isRemind matches neither and throws nothing.
		if("0".equals(iinfo.isRemind)) {
			holder.tv_warn_store.setEnabled(false);
		} else if("1".equals(iinfo.isRemind)) {
			holder.tv_warn_store.setEnabled(true);
		}
		
		// Listeners are replaced on each bind and capture the final iinfo and position, so a click
		// acts on the record shown in the row at that moment.
		holder.tv_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(iinfo.mobilePhone)) {
					// ACTION_CALL places the call directly instead of opening the dialer, and
					// Android requires the CALL_PHONE permission for it; a null or empty phone
					// shows the 无联系人电话 toast instead.
					Uri uri = Uri.parse("tel:" + iinfo.mobilePhone);
					Intent intent_tel = new Intent(Intent.ACTION_CALL, uri);
					ctx.startActivity(intent_tel);
				} else {
					Toast.makeText(ctx, "无联系人电话", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		holder.tv_warn_store.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// pos is written before the request starts, so the activity holds this row's
				// position when indexScoreWarnMessageByUser runs with only the record id.
				ctx.pos = position;
				ctx.indexScoreWarnMessageByUser(ctx.remote, iinfo.id);
			}
		});
		
		// The tag is set on every returned view so getTag() finds the holder when this view is
		// reused.
		convertView.setTag(holder);
		
		return convertView;
	}
	
	class ViewHolder {
		private TextView tv_warn_shop_name_value, tv_warn_contactted_value, tv_warn_real_phone_number, tv_warn_real_less_cridets, tv_phone, tv_warn_store;
	}

}
