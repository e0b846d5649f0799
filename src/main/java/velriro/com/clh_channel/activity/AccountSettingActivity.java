/*
 * Account settings screen that, on creation, sends a queryAccountInfo request to fill in the login
 * name, phone and email. It then lets the user submit a password change through
 * RemoteServiceManager. Both requests share callBackListener, which tells the replies apart by
 * service name. The submit button is disabled while a change request is in flight and enabled
 * again on the reply or on failure. The receiver registered and the service bound in onCreate are
 * released in onDestroy.
 */
package velriro.com.clh_channel.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.ChangePasswordIn;
import com.dorbebex.shopex.app.dto.account.ChangePasswordOut;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.account.QueryAccountInfoIn;
import com.dorbebex.shopex.app.dto.account.QueryAccountInfoOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Constant;
import velriro.com.clh_channel.tool.MTools;
import velriro.com.clh_channel.tool.Tools;

/**
 * 账号设置
 */
public class AccountSettingActivity extends BaseFlingRightActivity {
	
	private TextView tv_login_name;// 登陆名
	private TextView tv_phone_numbers;// 手机号
	
	private TextView tv_email;// email
	private EditText et_now_password;// 当前密码
	private EditText et_password;// 新密码
	
	private EditText et_confirm_password;// 确认新密码
	private Button bt_up; // 提交
	private Button bt_back;// 返回
	/**
	 * Stays 0 when no login record exists, and the account query is still sent with that value.
	 */
	long accountId;
	LoginOut loginOut;
	RemoteServiceManager remote;

	
	private Gson gson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_setting_activity);
		getSupportActionBar().setTitle("账号设置");
		// Registering the receiver and binding the service let requestService replies reach
		// callBackListener; both are undone in onDestroy.
		remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(this);
		remote.bindService(this);
		gson = new Gson();
		bindView();
		bindListener();
		if(null!=Tools.GetLoginOut()){
			loginOut = Tools.GetLoginOut();
			accountId = loginOut.accountId;
		}
		// Runs after the login record is read, so the query carries the stored accountId.
		accountService(remote);
	}
	private void bindView() {
		tv_login_name = (TextView) findViewById(R.id.tv_login_name);
		tv_phone_numbers = (TextView) findViewById(R.id.tv_phone_numbers);
		tv_email = (TextView) findViewById(R.id.tv_email);
		et_now_password = (EditText) findViewById(R.id.et_now_password);
		et_password = (EditText) findViewById(R.id.et_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		bt_up = (Button) findViewById(R.id.bt_up);
		bt_back = (Button) findViewById(R.id.bt_back);

	}

	private void bindListener() {
		//提交
		bt_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isValidateSuccessInfo()){
					// Disabled to block double submits; the changePassword reply, or its failure,
					// enables it again.
					bt_up.setEnabled(false);
					changePassword(remote);
				}
			}
		});
			
		//返回
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	 /**
	  * 校验密码
	  * @return
	  */ 
	private boolean isValidateSuccessInfo() {
		// Checks run in a fixed order and stop at the first failure, which shows its own toast:
		// current password filled, current length at least 6, new password filled, new length at
		// least 6, confirm filled, new equals confirm. For example, a current password "abc12" of
		// 5 characters stops at the second check. Only the minimum length is checked, and the
		// confirm field has no length check of its own, because it must equal the new password.
		boolean flag = false;
		try {
			if (!MTools.isEmptyOrNull(et_now_password.getText().toString())) {
				if (6 <= et_now_password.getText().toString().length()) {
					if (!MTools.isEmptyOrNull(et_password.getText().toString())) {
						if (6 <= et_password.getText().toString().length()) {
							if (!MTools.isEmptyOrNull(et_confirm_password.getText().toString())) {
								if (et_password.getText().toString().equals(et_confirm_password.getText().toString())) {
									flag = true;
								} else {
									Toast.makeText(AccountSettingActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(AccountSettingActivity.this, "请填写确认新密码", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(AccountSettingActivity.this, "密码长度为6-16之间", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(AccountSettingActivity.this, "请填写新密码", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AccountSettingActivity.this, "密码长度为6-16之间", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AccountSettingActivity.this, "请填当前密码", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(AccountSettingActivity.this, "请确认信息", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
	
	/**
	 * Replies are told apart by service_name, and replies under any other name are ignored. A
	 * retStatus of "1" means success and "0" means failure with retMsg; any other value is only
	 * logged.
	 */
	public CallBackListener callBackListener = new CallBackListener() {

		@Override
		public void onRequestSuccess(String service_name, String token, String message) {
			if ("queryAccountInfo".equals(service_name)) {
				// Gson returns null for an empty message, so nothing on screen changes in that
				// case.
				QueryAccountInfoOut qo = gson.fromJson(message, QueryAccountInfoOut.class);
				 if (qo != null) {
					 if ("1".equals(qo.retStatus)) {
						 tv_login_name.setText(qo.username);
						 tv_phone_numbers.setText(qo.mobileNum);
						 tv_email.setText(qo.email);
	            	}else if ("0".equals(qo.retStatus)) {
						Toast.makeText(AccountSettingActivity.this, qo.retMsg, Toast.LENGTH_LONG).show();
	            	}
					 Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
				 }

			} else if ("changePassword".equals(service_name)) {
				ChangePasswordOut changePasswordOut = gson.fromJson(message, ChangePasswordOut.class);
				// Re-enabled before the status is checked, so the user can try again after a "0"
				// reply.
				bt_up.setEnabled(true);
				if (changePasswordOut != null) {
					if ("1".equals(changePasswordOut.retStatus)) {
						// The toast is still shown after finish, because it is built from the
						// activity context before it is destroyed.
						finish();
						Toast.makeText(AccountSettingActivity.this, changePasswordOut.retMsg, Toast.LENGTH_LONG).show();
					} else if ("0".equals(changePasswordOut.retStatus)) {
						Toast.makeText(AccountSettingActivity.this, changePasswordOut.retMsg, Toast.LENGTH_LONG).show();
					}
				}
				Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);

			}
		}

		@Override
		public void onRequestFailed(String service_name, String token, String resultMessage) {
			Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
			// Only a failed password change is shown to the user; a failed account query is only
			// logged.
			if ("changePassword".equals(service_name)) {
				bt_up.setEnabled(true);
				toastShort("网络异常，请稍后重试");
			}
		}
	};
	
	/**
	 * The account id comes from Constant.AccountId, not from the accountId field filled in
	 * onCreate. The new password is read from the confirm field, which validation has just proved
	 * equal to the new field.
	 */
	private void changePassword(RemoteServiceManager remote) {
		Map<String, Object> map = new HashMap<String, Object>();
		ChangePasswordIn ci = new ChangePasswordIn();
		ci.accountId = Constant.AccountId;
		ci.oldPassword = et_now_password.getText().toString().trim();
		// Both values are trimmed, while validation compared the untrimmed text, so "abcdef " is
		// sent as "abcdef".
		ci.newPassword = et_confirm_password.getText().toString().trim();
		map.put("changePassword", ci);
		 // The map holds a single entry, so exactly one request is sent, keyed by its service
		 // name, with token "1".
		 for (Map.Entry<String, Object> entry : map.entrySet()) { 
		 	String key = entry.getKey();
	         Object obj = entry.getValue();
	         try {
				remote.requestService(this, key, "1", obj, callBackListener);
			} catch (UnsupportedEncodingException e) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e.printStackTrace();
				// No callback arrives after this exception, so the button is enabled again here.
				bt_up.setEnabled(true);
			}
		 }
	}
	
	
	public void accountService(RemoteServiceManager remote) {
	    Map<String, Object> map = new HashMap<String, Object>();
	    QueryAccountInfoIn queryAccountInfoIn = new QueryAccountInfoIn();
	    queryAccountInfoIn.accountId = accountId;
	    map.put("queryAccountInfo", queryAccountInfoIn);
	    for (Map.Entry<String, Object> entry : map.entrySet()) {
	      String key = entry.getKey();
	      Object obj = entry.getValue();
	      try {
	        remote.requestService(this, key, "1", obj, callBackListener);
	      } catch (UnsupportedEncodingException e) {
	        Log.d(tag, "UnsupportedEncodingException:" + key);
	        e.printStackTrace();
	      }
	    }
	  }
	@Override
	protected void onDestroy() {
		remote.unRegisterRequestReceiver(this);
		remote.unBindService(this);
		super.onDestroy();
	}
	
}
