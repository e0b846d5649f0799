/*
 * Feedback screen that sends the trimmed text from an EditText as an addFeedback request through
 * RemoteServiceManager. It sends only when the text is not empty and a login record exists, using
 * that record's accountId and username. A reply with status "1" shows a success toast and closes
 * the screen. The receiver and service binding made in onCreate are released in onDestroy.
 */
package velriro.com.clh_channel.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.common.AddFeedbackIn;
import com.dorbebex.shopex.app.dto.common.AddFeedbackOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.MTools;
import velriro.com.clh_channel.tool.Tools;

/**
 * 意见反馈
 * 
 */
public class AdviceFeedBackActivity extends BaseFlingRightActivity {

	public static final String tag = AdviceFeedBackActivity.class.getSimpleName();

	private EditText editText;
	private View optionView;
	private View loadingView;

	Gson gson;
	RemoteServiceManager remote;

	/**
	 * Filled from the login record on each submit, not when the screen is created.
	 */
	String accountId;
	String username;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_feedback_activity);
		getSupportActionBar().setTitle("意见反馈");

		remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(this);
		remote.bindService(this);

		gson = new Gson();
		optionView = findViewById(R.id.option_btn);
		loadingView = findViewById(R.id.loading_view);
		editText = (EditText) findViewById(R.id.feedback_1);

		bindListener();
	}

	private void bindListener() {

		optionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MTools.isEmptyOrNull(editText.getText().toString().trim())) {
					try {
						// With no login record nothing is sent and the user sees no message.
						if (null != Tools.GetLoginOut()) {
							LoginOut loginOut = Tools.GetLoginOut();
							accountId = loginOut.accountId.toString();
							username = loginOut.username;
							Log.e(tag, "---------------   accountId   =  " + accountId + "    ---------------   username   =  " + username);
							addFeedback(remote, username, accountId, editText.getText().toString().trim());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					toastShort("请输入意见反馈");
				}
			}
		});

	}

	@Override
	protected void onStop() {
		// The keyboard is closed with loadingView's window token when the screen stops.
		MTools.closeKeyboard(this, loadingView.getWindowToken());
		super.onStop();
	}

	/**
	 * 意见反馈
	 * 
	 * @param remote
	 */
	public void addFeedback(RemoteServiceManager remote, String name, String id, String str) {
		Map<String, Object> map = new HashMap<String, Object>();
		AddFeedbackIn addFeedbackIn = new AddFeedbackIn();
		// The title, source and sourceType are fixed values; only the content and the user fields
		// change from one request to the next.
		addFeedbackIn.title = "意见反馈";
		addFeedbackIn.content = str;
		addFeedbackIn.source = "2";
		addFeedbackIn.sourceType = "3";
		addFeedbackIn.userId = id;
		addFeedbackIn.username = name;
		map.put("addFeedback", addFeedbackIn);
		Log.e(tag, "addFeedback         " + gson.toJson(addFeedbackIn));
		// The map holds one entry, so a single addFeedback request is sent with token "1".
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			Object obj = entry.getValue();
			try {
				remote.requestService(this, key, "1", obj, callBackListener);
			} catch (UnsupportedEncodingException e1) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e1.printStackTrace();
			}
		}
	}

	public CallBackListener callBackListener = new CallBackListener() {

		@Override
		public void onRequestSuccess(String service_name, String token, String message) {
			// The reply is parsed as AddFeedbackOut whatever the service_name is; this listener is
			// only passed with addFeedback requests.
			AddFeedbackOut addFeedbackOut = gson.fromJson(message, AddFeedbackOut.class);
			if (addFeedbackOut != null) {
				if ("1".equals(addFeedbackOut.retStatus)) {
					toastLong("提交反馈成功");
					finish();
				} else if ("0".equals(addFeedbackOut.retStatus)) {
					Toast.makeText(AdviceFeedBackActivity.this, addFeedbackOut.retMsg, Toast.LENGTH_LONG).show();
				}
			}
			Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
		}

		@Override
		public void onRequestFailed(String service_name, String token, String resultMessage) {
			// A failed request is only logged, and the screen stays open with its text kept.
			Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
		}
	};

	@Override
	protected void onDestroy() {
		// remote is set in onCreate, so this check only matters if the activity is destroyed
		// before onCreate gets that far.
		if (remote != null) {
			remote.unRegisterRequestReceiver(this);
			remote.unBindService(this);
		}
		Log.i(tag, "onDestroy...");
		super.onDestroy();
	}

}
