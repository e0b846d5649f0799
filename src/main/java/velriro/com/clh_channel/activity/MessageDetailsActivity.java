/*
 * Shows one channel message whose id arrives in the "mId" intent extra, then sends a
 * modifyMessageState request for it. onCreate sends queryChannelMessageInfo. When that reply has
 * retStatus "1", callBackListener fills the title, content and time views and only then sends
 * modifyMessageState, whose retMsg is shown as a toast. Both requests go through the
 * RemoteServiceManager singleton and return to the same callback, which tells them apart by
 * service name.
 */
package velriro.com.clh_channel.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelMessageInfoIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelMessageInfoOut;
import com.dorbebex.shopex.app.dto.shop.ModifyShopMessageStateIn;
import com.dorbebex.shopex.app.dto.shop.ModifyShopMessageStateOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Tools;

/**
 * 
 * @description:消息详情
 */
public class MessageDetailsActivity extends BaseFlingRightActivity {

	private TextView tv_msg_details_title, tv_msg_details_contant, tv_msg_details_time;
	/**
	 * Message id read from the intent; both requests send it.
	 */
	String mId;
	RemoteServiceManager remote;
	Gson gson;
	LoginOut loginOut;
	/**
	 * Stays 0 when no login is stored, and is then sent as "0".
	 */
	long accountId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.message_details_activity);
		super.onCreate(savedInstanceState);
		remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(this);
		remote.bindService(this);
		gson = new Gson();
		bindView();
		try {
			mId = getIntent().getStringExtra("mId");
			loginOut = Tools.GetLoginOut();
			if (loginOut != null)
				accountId = loginOut.accountId;

			// Without an id nothing is requested; the screen shows a toast and closes.
			if (mId != null)
				queryChannelMessageInfo(remote);
			else {
				toastShort("暂无详情");
				MessageDetailsActivity.this.finish();
			}
		} catch (Exception e) {
			// Any exception while reading the extra or sending the request is only printed, and
			// the screen stays open with unfilled views.
			e.printStackTrace();
		}
	}

	private void bindView() {
		tv_msg_details_title = (TextView) findViewById(R.id.tv_msg_details_title);
		tv_msg_details_contant = (TextView) findViewById(R.id.tv_msg_details_contant);
		tv_msg_details_time = (TextView) findViewById(R.id.tv_msg_details_time);
	}

	/**
	 * Sends the single entry of a one-key map, so the key is the service_name the callback
	 * matches; the reply arrives later through callBackListener.
	 */
	public void queryChannelMessageInfo(RemoteServiceManager remote) {
		Map<String, Object> map = new HashMap<String, Object>();
		QueryChannelMessageInfoIn qi = new QueryChannelMessageInfoIn();
		qi.accountId = String.valueOf(accountId);
		qi.id = mId;
		map.put("queryChannelMessageInfo", qi);
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			Object obj = entry.getValue();
			try {
				remote.requestService(this, key, "1", obj, callBackListener);
			} catch (UnsupportedEncodingException e) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called only from the success branch of the info reply, so it runs after the message is on
	 * screen.
	 */
	private void modifyShopMessageStateIn(RemoteServiceManager remote) {
		Map<String, Object> map = new HashMap<String, Object>();
		ModifyShopMessageStateIn mi = new ModifyShopMessageStateIn();
		mi.accountId = String.valueOf(accountId);
		mi.messageId = mId;
		map.put("modifyMessageState", mi);
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			Object obj = entry.getValue();
			try {
				remote.requestService(this, key, "1", obj, callBackListener);
			} catch (UnsupportedEncodingException e) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e.printStackTrace();
			}
		}
	}

	public CallBackListener callBackListener = new CallBackListener() {

		@Override
		public void onRequestSuccess(String service_name, String token, String message) {
			if ("queryChannelMessageInfo".equals(service_name)) {
				QueryChannelMessageInfoOut qo = gson.fromJson(message, QueryChannelMessageInfoOut.class);
				if (qo != null) {
					if ("1".equals(qo.retStatus)) {
						tv_msg_details_title.setText(qo.title);
						tv_msg_details_contant.setText(qo.content);
						tv_msg_details_time.setText(qo.sendDate);
						// The state request goes out only after a successful info reply, which
						// fixes the order of the two calls.
						modifyShopMessageStateIn(remote);
					} else if (!"1".equals(qo.retStatus)) {
						Toast.makeText(MessageDetailsActivity.this, qo.retMsg, Toast.LENGTH_LONG).show();
					}
				}
				Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
			}
			// Checked separately from the first branch; each reply matches at most one of the two
			// names.
			if ("modifyMessageState".equals(service_name)) {
				ModifyShopMessageStateOut mo = gson.fromJson(message, ModifyShopMessageStateOut.class);
				if (mo != null) {
					if ("1".equals(mo.retStatus)) {
						// Success and failure both show the server's retMsg.
						Toast.makeText(MessageDetailsActivity.this, mo.retMsg, Toast.LENGTH_LONG).show();
					} else if (!"1".equals(mo.retStatus)) {
						Toast.makeText(MessageDetailsActivity.this, mo.retMsg, Toast.LENGTH_LONG).show();
					}
				}
				Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
			}
		}

		@Override
		public void onRequestFailed(String service_name, String token, String resultMessage) {
			// Failures are only logged, and the views stay as they were.
			Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
		}
	};

	@Override
	protected void onDestroy() {
		if (remote != null) {
			remote.unRegisterRequestReceiver(this);
			remote.unBindService(this);
		}
		super.onDestroy();
	}
}
