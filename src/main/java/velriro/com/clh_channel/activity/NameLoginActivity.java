/*
 * Signs a user in by username and password, then sends them to a screen chosen from the audit flag
 * and role in the server's reply. onCreate registers with the shared RemoteServiceManager, fills
 * in the saved username and sends a client version check. The login button sends a "login"
 * request, and every reply arrives in callBackListener, which picks a branch by service name. A
 * login reply can start a follow-up "queryMemberCompany" or "queryAccountInfo" request. Those
 * requests and their handlers read the LoginOut kept in lo, so they depend on a login reply having
 * been parsed first. onDestroy undoes the receiver registration and service binding made in
 * onCreate.
 */
package velriro.com.clh_channel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginIn;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.account.QueryAccountInfoIn;
import com.dorbebex.shopex.app.dto.account.QueryAccountInfoOut;
import com.dorbebex.shopex.app.dto.channel.QueryMemberCompanyIn;
import com.dorbebex.shopex.app.dto.channel.QueryMemberCompanyOut;
import com.dorbebex.shopex.app.dto.common.CheckClientVersionIn;
import com.dorbebex.shopex.app.dto.common.CheckClientVersionOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Constant;
import velriro.com.clh_channel.tool.MTools;
import velriro.com.clh_channel.update.AutoUpdate;
import velriro.com.clh_channel.widget.ClearEditText;

/**
 * @function: 用户名登陆 Activity
 */

public class NameLoginActivity extends BaseFlingRightActivity {
	public static final String tag = NameLoginActivity.class.getSimpleName();
	
	/****************服务请求类*************************/
	RemoteServiceManager remote;
	/**
	 * Shared by every reply branch to parse the JSON message into the matching Out class, and by
	 * checkClientVersion to log its request.
	 */
	Gson gson;
	/****************服务返回数据类*************************/
	LoginOut lo;
	/**
	 * These fields and lo hold the most recently parsed replies. lo must stay set after a login
	 * reply, because both follow-up queries and the queryMemberCompany reply branch read
	 * lo.roleId.
	 */
	QueryMemberCompanyOut queryMemberCompanyOut;
	QueryAccountInfoOut queryAccountInfoOut;
	/****************登录原页面控件*************************/
	ClearEditText account;
	ClearEditText password;
	Button login;
	ImageView forget_pass;
	/************* loading视图 *****************/
	private View name_loading_view;
	/**
	 * Set when a connection-change broadcast reports state 3. From then on mReuestReceiver ignores
	 * every later broadcast.
	 */
	private boolean isNoContinue = false;
	private boolean mFlag = false;
	/**
	 * Time of the last click that isFastDoubleClick accepted. It starts at 0, so the first click
	 * always passes.
	 */
	private long lastClickTime;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.user_name_enter);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.login_activity);
		// Registering the receiver and binding the service here are paired with the unregister and
		// unbind in onDestroy, and both happen before the version check below is sent.
		remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(this);
		remote.bindService(this);
		gson = new Gson();
		bindView();
		bindListener();
		// Sent on every creation. A failure of this request shows no toast (see onRequestFailed).
		checkClientVersion(remote);
	}
	
	private void bindView() {
		name_loading_view = findViewById(R.id.name_loading_view);
		account = (ClearEditText) findViewById(R.id.et_username);
		password = (ClearEditText) findViewById(R.id.et_password);
		forget_pass = (ImageView) findViewById(R.id.forget_pass);
		login = (Button) findViewById(R.id.bt_login);
		
		// Reads the same "Account" file that the login handler writes, so a successful login
		// leaves the username filled in next time. The "Password" key is removed on success, so
		// after that the password field starts empty.
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("Account", Context.MODE_PRIVATE);
		
		String Account = sp.getString("Account", "");
		String Password = sp.getString("Password", "");
		account.setText(Account);
		password.setText(Password);
	}
	
	private void bindListener() {
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏软键盘
				MTools.closeKeyboard(NameLoginActivity.this, password.getWindowToken());
				// Taps that come within 2.5 s of the last accepted tap are dropped here, but they
				// still close the keyboard, because that call comes first.
				if (isFastDoubleClick()) {
					return;
				}
				
				if (isValidateLoginInfo()) {

					// Stays disabled until a login reply parses to a non-null LoginOut or the
					// login request fails, which blocks duplicate login requests.
					login.setEnabled(false);
					
					LoginService(remote);
				}
			}
		});
		
		forget_pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NameLoginActivity.this, ForgetPasswordActivity.class);
				// Setting the package keeps the intent inside this app.
				intent.setPackage("velriro.com.clh_channel");
				startActivity(intent);
			}
		});
	}
	/**
	 * Example: an accepted click at 10000 ms stores 10000. A click at 11000 ms gives 1000 < 2500
	 * and returns true without updating lastClickTime, so the window is measured from the last
	 * accepted click. A click at 12600 ms gives 2600, which passes and becomes the new reference.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD < 2500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	//判断是否都填写自己的账号密码
	private boolean isValidateLoginInfo() {
		// The username only has to be non-empty. The password must be 6 to 16 characters
		// inclusive, so "12345" is refused with a toast and "123456" passes. Only the first
		// failing check is reported.
		boolean flag = false;
		try {
			if(!TextUtils.isEmpty(account.getText())){
				if((!TextUtils.isEmpty(password.getText()))&&(password.getText().length()>=6)&&(password.getText().length()<=16)){
					flag = true;
				}else{
					Toast.makeText(this, "请输入6至16位密码", Toast.LENGTH_SHORT).show();
				}
			}else{
				toastShort("请输入用户名");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请确认您的信息", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
	
	// 处理服务请求返回
	public CallBackListener callBackListener = new CallBackListener() {
		@Override
		public void onRequestSuccess(String service_name, String token, String message) {
			if ("checkClientVersion".equals(service_name)) {
				CheckClientVersionOut cv;
				cv = gson.fromJson(message, CheckClientVersionOut.class);
				// AutoUpdate.checkUpdate runs only when retStatus is "1", compareVersion returns a
				// negative value for the installed version name against cv.verCode, and
				// forceUpdate is "1". Any other combination does nothing.
				if (cv != null && "1".equals(cv.retStatus)) {
					try {
						/** 判断有无更新 **/
						if (MTools.compareVersion(AutoUpdate.getInstance().getVersionName(NameLoginActivity.this), cv.verCode) < 0) {
							if ("1".equals(cv.forceUpdate)) {
								/* 强制版本更新 */
								AutoUpdate.getInstance().checkUpdate(NameLoginActivity.this, cv);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} 
			//登陆接口返回
			if ("login".equals(service_name)) {
				lo = gson.fromJson(message, LoginOut.class);
				if (lo != null) {
					// The button and loading view are restored only when the reply parses.
					// retStatus "0" shows the server's retMsg instead of routing.
					login.setEnabled(true);
					name_loading_view.setVisibility(View.GONE);
					if ("1".equals(lo.retStatus)) {
						//用户名断电保存；密码不保存（清除旧版本保存的密码）
						SharedPreferences sf_account = getSharedPreferences("Account", Context.MODE_PRIVATE);
						SharedPreferences.Editor sf_account_et = sf_account.edit();
						sf_account_et.putString("Account", String.valueOf(account.getText()));
						sf_account_et.remove("Password");
						sf_account_et.commit();

						//用户信息断电保存
						SharedPreferences sfp = getSharedPreferences("MyLoginOut", Context.MODE_PRIVATE);
						SharedPreferences.Editor et = sfp.edit();
						et.putString("LoginOut", message);
						et.commit();
						// queryMemberCompany later reads Constant.AccountId for every role except
						// "13".
						Constant.setAccountId(lo.accountId);
						// Routing by auditFlag. "0" opens the waiting screen with retMsg and keeps
						// this activity open. "1" routes by roleId. "2" queries account info for
						// role "13", and opens the waiting screen and finishes for any other role.
						// Any other flag shows retMsg, and a null flag shows an account error
						// toast.
						if(lo.auditFlag!=null){
							if(lo.auditFlag.equals("0")){
								Intent rintent = new Intent(NameLoginActivity.this,RegisterWaitingActivity.class).setPackage("velriro.com.clh_channel");
								rintent.putExtra("content", lo.retMsg);
								startActivity(rintent);
							}else if(lo.auditFlag.equals("1")){
								// Role "10" only gets a toast. Roles "2", "11" and "13" go
								// straight to MainSlidingActivity with the role as an int extra,
								// so "11" becomes 11. Any other role, such as "1" or "8", first
								// queries company info. A null roleId does nothing.
								if(lo.roleId!=null){
									if(lo.roleId.equals("10")){
										toastShort("平台渠道管理人员请于网站进行登录");
									}else if(lo.roleId.equals("2")||lo.roleId.equals("11")||lo.roleId.equals("13")){
										if(lo.roleId.equals("2")){
											Intent mintent = new Intent(NameLoginActivity.this,MainSlidingActivity.class).setPackage("velriro.com.clh_channel");
											mintent.putExtra("role", 2);
											startActivity(mintent);
											finish();
										}else if(lo.roleId.equals("11")||lo.roleId.equals("13")){
											Intent mintent = new Intent(NameLoginActivity.this,MainSlidingActivity.class).setPackage("velriro.com.clh_channel");
											mintent.putExtra("role", Integer.parseInt(lo.roleId));
											startActivity(mintent);
											finish();
										}
									}else{
										queryMemberCompany(remote);
									}
								}
							}else if(lo.auditFlag.equals("2")){
								if(lo.roleId.equals("13")){
									queryAccountInfo(remote);	
								}else{
									Intent rintent = new Intent(NameLoginActivity.this,RegisterWaitingActivity.class).setPackage("velriro.com.clh_channel");
									rintent.putExtra("content", lo.retMsg);
									startActivity(rintent);
									finish();
								}
							}else{
								Toast.makeText(NameLoginActivity.this, lo.retMsg, Toast.LENGTH_LONG).show();
							}
						}else{
							toastShort("帐号异常，无法登陆！");
						}		
					} else if ("0".equals(lo.retStatus)) {
						Toast.makeText(NameLoginActivity.this, lo.retMsg, Toast.LENGTH_LONG).show();
					}
				}
			}
			//查询接口返回
			if ("queryAccountInfo".equals(service_name)) {
				// On success, opens RegisterAddEmployeeActivity with role 13 and the parsed reply
				// as the "data" extra. This activity is not finished, so Back returns here.
				queryAccountInfoOut = gson.fromJson(message, QueryAccountInfoOut.class);
				if (queryAccountInfoOut != null) {
					if ("1".equals(queryAccountInfoOut.retStatus)) {
						Intent mintent = new Intent(NameLoginActivity.this,RegisterAddEmployeeActivity.class).setPackage("velriro.com.clh_channel");
						mintent.putExtra("role", 13);
						mintent.putExtra("data", queryAccountInfoOut);
						startActivity(mintent);
					} else if ("0".equals(queryAccountInfoOut.retStatus)) {
						Toast.makeText(NameLoginActivity.this, queryAccountInfoOut.retMsg, Toast.LENGTH_LONG).show();
					}
				}
			}
			//渠道商返回
			if ("queryMemberCompany".equals(service_name)) {
				// On success, stores the raw JSON under "MyqueryMemberCompanyOut", then opens the
				// main screen and finishes only for roles "1", "8" and "10". Any other role stays
				// on this screen with no message.
				queryMemberCompanyOut = gson.fromJson(message, QueryMemberCompanyOut.class);
				if (queryMemberCompanyOut != null) {
					if ("1".equals(queryMemberCompanyOut.retStatus)) {
						//用户信息断电保存
						SharedPreferences sfp = getSharedPreferences("MyqueryMemberCompanyOut", Context.MODE_PRIVATE);
						SharedPreferences.Editor et = sfp.edit();
						et.putString("queryMemberCompanyOut", message);
						et.commit();
						
						if(lo.roleId.equals("1")){
							Intent mintent = new Intent(NameLoginActivity.this,MainSlidingActivity.class).setPackage("velriro.com.clh_channel");
							mintent.putExtra("role", 1);
							startActivity(mintent);
							finish();
						}else if(lo.roleId.equals("8")){
							Intent mintent = new Intent(NameLoginActivity.this,MainSlidingActivity.class).setPackage("velriro.com.clh_channel");
							mintent.putExtra("role", 8);
							startActivity(mintent);
							finish();
						}else if(lo.roleId.equals("10")){
							Intent mintent = new Intent(NameLoginActivity.this,MainSlidingActivity.class).setPackage("velriro.com.clh_channel");
							mintent.putExtra("role", 10);
							startActivity(mintent);
							finish();
						}
					} else if ("0".equals(queryMemberCompanyOut.retStatus)) {
						Toast.makeText(NameLoginActivity.this, queryMemberCompanyOut.retMsg, Toast.LENGTH_LONG).show();
					}
				}
			}
			Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
		}
		@Override
		public void onRequestFailed(String service_name, String token, String resultMessage) {
			Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
			if ("login".equals(service_name)) {
				login.setEnabled(true);
				name_loading_view.setVisibility(View.GONE);
			}
			if (!"checkClientVersion".equals(service_name)) {
				toastShort("网络异常，请稍后重试");
			}
		}
	};
	
	/**
	 * 用账号密码登陆
	 */
	private void LoginService(RemoteServiceManager remote) {
		name_loading_view.setVisibility(View.VISIBLE);
		Map<String, Object> map = getLoginMap();
		for (Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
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
	
	/**
	 * @function 获取登录请求包.
	 */
	public Map<String, Object> getLoginMap(){
		Map<String, Object> map = new HashMap<String, Object>();
		LoginIn loginIn = new LoginIn();
		loginIn.loginType = 1;
		loginIn.username = String.valueOf(account.getText());
		loginIn.password = String.valueOf(password.getText());
		loginIn.platform = 2;
		loginIn.mobileType = 1;
		// The push token is read from the "clh_channel" preferences under "login". It is empty
		// when nothing has been stored there.
		loginIn.pushToken=getSharedPreferences("clh_channel", Context.MODE_PRIVATE).getString("login", "");
		LoginIn.MobileInfo lm = new LoginIn.MobileInfo();
		// Each device field that is empty becomes "". If anything in this block throws,
		// loginIn.mobileInfo is never assigned, but the request is still built and sent.
		try {
			TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if(!TextUtils.isEmpty(mTm.getDeviceId())){
				lm.imei = mTm.getDeviceId();
			}else{
				lm.imei = "";
			}
			if(!TextUtils.isEmpty(mTm.getSubscriberId())){
				  lm.imsi = mTm.getSubscriberId();
			}else{
				  lm.imsi = "";
			}
			if(!TextUtils.isEmpty(Build.VERSION.SDK)){
				lm.osName = Build.MODEL;
			}else{
				lm.osName = "";
			}
			if(!TextUtils.isEmpty(Build.VERSION.RELEASE)){
				lm.osVersion = Build.VERSION.RELEASE;
			}else{
				lm.osVersion = "";
			}
			if(!TextUtils.isEmpty(MTools.getVersionName(this))){
				lm.appVersion = MTools.getVersionName(this);
			}else{
				lm.appVersion = "";
			}
			loginIn.mobileInfo = lm;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		// This key selects the remote service and matches the "login" branch in onRequestSuccess.
		map.put("login", loginIn);
		Log.e(tag, "loginIn-------------" + loginIn.username);
		return map;
	}
	
	/**
	 * 查询账号信息
	 * @param remote 服务请求类
	 */
	public void queryAccountInfo(RemoteServiceManager remote){
		Map<String, Object> map = new HashMap<String, Object>();
		QueryAccountInfoIn queryAccountInfoIn = new QueryAccountInfoIn();
		if(lo.roleId.equals("13")){
			queryAccountInfoIn.accountId = lo.accountId;
			Log.e("lo.accountId", "lo.accountId"+ lo.accountId);
		}
		map.put("queryAccountInfo", queryAccountInfoIn);
		for (Iterator<Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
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
	
	//查询渠道商
	public void queryMemberCompany(RemoteServiceManager remote){
		Map<String, Object> map = new HashMap<String, Object>();
		QueryMemberCompanyIn queryMemberCompanyIn=new QueryMemberCompanyIn();
		if(lo.roleId.equals("13")){
			queryMemberCompanyIn.accountId = lo.personId;
		}else{
			queryMemberCompanyIn.accountId = String.valueOf(Constant.AccountId);
		}
		map.put("queryMemberCompany", queryMemberCompanyIn);
		for (Iterator<Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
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
	
	/**
	 * checkClientVersion 检查更新
	 * 
	 * @param remote
	 */
	private void checkClientVersion(RemoteServiceManager remote) {
		Map<String, Object> map = new HashMap<String, Object>();
		CheckClientVersionIn checkClientVersionIn = new CheckClientVersionIn();
		checkClientVersionIn.platform = "1";
		checkClientVersionIn.source = "1";
		Log.e(tag, "checkClientVersion                    " + gson.toJson(checkClientVersionIn));
		map.put("checkClientVersion", checkClientVersionIn);
		for (Iterator<Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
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
	
	/**
	 * Acts only on the connection-changed action while isNoContinue is false. States 1 to 6 are
	 * accepted. Any other value throws IllegalStateException, including a missing extra, which
	 * reads as 0. State 3 sets isNoContinue.
	 */
	private final BroadcastReceiver mReuestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals("velriro.com.clh_channel.action.XMPP.CONNECTION_CHANGED")&&!isNoContinue) {
				int status = intent.getIntExtra("new_state", 0);
				switch (status){
					case 1:
					case 2:
					case 3:
						break;
					case 4:
					case 5:
					case 6:
						break;
					default:
						throw new IllegalStateException();
				}
				if(status == 3){
					try {
						isNoContinue = true;
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	protected void onDestroy() {
		if (null != remote) {
			remote.unRegisterRequestReceiver(this);
			remote.unBindService(this);
		}
		super.onDestroy();
	}
}
