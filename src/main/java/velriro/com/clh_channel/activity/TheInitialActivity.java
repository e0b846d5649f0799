/*
 * Start screen offering entry to name login, phone login and registration, with the phone entry
 * hidden. On create it sends a "checkClientVersion" request. A success reply with a greater server
 * version and forceUpdate "1" hands the reply to AutoUpdate. Pressing back twice within three
 * seconds finishes every activity in MyApplication.setActivities and then kills the process. A
 * broadcast receiver for connection changes can resend the version check once, guarded by
 * isNoContinue.
 */
package velriro.com.clh_channel.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.common.CheckClientVersionIn;
import com.dorbebex.shopex.app.dto.common.CheckClientVersionOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.MTools;
import velriro.com.clh_channel.update.AutoUpdate;

public class TheInitialActivity extends Activity {
	public static final String tag = TheInitialActivity.class.getSimpleName();
	/**
	 * Set to true after the receiver resends the version check, so later broadcasts are ignored.
	 */
	private boolean isNoContinue = false;

	RemoteServiceManager remote;
	TextView nameLogin,phoneLogin,applyAlliance;

	Gson gson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tracked here so that exitApp can finish this activity along with the others.
		MyApplication.setActivities.add(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.guide_activity);
		remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(this);
		remote.bindService(this);
		gson = new Gson();
		// The version check is sent right away.
		checkClientVersion(remote);
		init();
		bindListener();
	}

	private void init() {
		nameLogin = (TextView) findViewById(R.id.login1);
		phoneLogin = (TextView) findViewById(R.id.login2);
		// Only the view is hidden; its click listener is still attached in bindListener.
		phoneLogin.setVisibility(View.GONE);
		applyAlliance = (TextView) findViewById(R.id.login3);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (remote != null){
			remote.unRegisterRequestReceiver(this);
			remote.unBindService(this);

		}
		// This unregisters the activity's own connection receiver, separate from the remote
		// manager's receiver. The method swallows the exception thrown when the receiver was never
		// registered.
		unRegisterRequestReceiver();

		super.onDestroy();
	}

	private void bindListener() {
		nameLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到登陆界面

				Intent intent1 = new Intent(TheInitialActivity.this,
						NameLoginActivity.class);
				startActivity(intent1);
			}
		});
		
		phoneLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(TheInitialActivity.this,
						PhoneLoginActivity.class);
				intent2.setPackage("velriro.com.clh_channel");
				startActivity(intent2);
			}
		});
		applyAlliance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TheInitialActivity.this,
						RegisterAreaActivity.class);
				intent.setPackage("velriro.com.clh_channel");
				startActivity(intent);
			}
		});
	}

	/**
	 * Volatile because the Timer thread clears the flag while the UI thread reads it.
	 */
	protected volatile boolean isExitApp = false;

	protected void exitApp() {
		// True only when a previous back press happened within the last 3000 ms.
		if (isExitApp) {
			try {
				Iterator<Activity> it = MyApplication.setActivities.iterator();
				while (it.hasNext()) {
					Activity a = it.next();
					if (a != null) {
						a.finish();
					}
				}
				// Every tracked activity is finished first, then the process ends.
				android.os.Process
						.killProcess(android.os.Process.myPid());
				System.exit(0);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			isExitApp = true;
			// The timer resets the flag after 3000 ms. For example, two presses one second apart
			// exit the app, while presses four seconds apart each show the toast again.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExitApp = false; // 取消退出
					timer.cancel();
				}
			}, 3000);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		// Only the first event of a back press is handled here; key repeats while the button is
		// held go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			exitApp();
			// After the first press isExitApp is true, so the event is consumed and the activity
			// is not closed by the default back handling.
			isExit = isExitApp;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;

	}

	public CallBackListener callBackListener = new CallBackListener() {
		@Override
		public void onRequestSuccess(String service_name, String token,
				String message) {
			// Any exception from parsing or the update check is printed, so a bad reply does not
			// crash the screen.
			try {
				if ("checkClientVersion".equals(service_name)) {
					CheckClientVersionOut out = gson.fromJson(message,
							CheckClientVersionOut.class);

					if (out != null){
						if("1".equals(out.retStatus)){
							// Versions are compared numerically, part by part. An update
							// dialog appears only when the server version is greater and
							// forceUpdate is "1".
							if(MTools.compareVersion(AutoUpdate.getInstance().getVersionName(TheInitialActivity.this),out.verCode)<0){
								if("1".equals(out.forceUpdate)){
									AutoUpdate.getInstance().checkUpdate(TheInitialActivity.this,out);
								}
							}


						}
					}

					Log.e(tag, "onRequestSuccess:" + service_name + ":"
							+ message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onRequestFailed(String service_name, String token,
				String resultMessage) {
			Log.d(tag, "onRequestFailed:" +
					service_name + ":" + resultMessage);
		}
	};

	/**
	 * 检查客户端版本
	 */
	private void checkClientVersion(RemoteServiceManager remote) {
		Map<String, Object> map = new HashMap<String, Object>();
		CheckClientVersionIn in = new CheckClientVersionIn();
		in.platform= "1";
		in.source = "1";
		Log.e(tag, "checkClientVersion                    " + gson.toJson(in));
		// A single-entry map, so one request is sent, keyed by the service name the callback
		// compares.
		map.put("checkClientVersion", in);

		Set<Map.Entry<String, Object>> set = map.entrySet();
		for (Iterator<Map.Entry<String, Object>> it = set.iterator(); it
				.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			Object data = entry.getValue();
			try {
				remote.requestService(this, key,
						"1", data,
						callBackListener);

			} catch (UnsupportedEncodingException e) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e.printStackTrace();
			}
		}

	}

	public void registerRequestReceiver() {
		IntentFilter filter = new IntentFilter(
				"velriro.com.clh_channel.action.XMPP.CONNECTION_CHANGED");
		// This uses the same action string that onReceive checks.
		TheInitialActivity.this.registerReceiver(mReuestReceiver, filter);
	}

	/**
	 * Unregister request broadcast receiver
	 */
	public void unRegisterRequestReceiver() {
		try {
			TheInitialActivity.this.unregisterReceiver(mReuestReceiver);
		} catch (IllegalArgumentException e) {
			// 接收器未注册
			e.printStackTrace();
		}
	}

	private final BroadcastReceiver mReuestReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("velriro.com.clh_channel.action.XMPP.CONNECTION_CHANGED")
					&&  !isNoContinue ) { // 只有在原action 和重新连接时才执行
				// A missing "new_state" extra reads as 0.
				int newState = intent.getIntExtra("new_state", 0);
				switch (newState) {
					case 1:
						break;
					case 2:
						break;
					case 3:
						try {
							// Only state 3 triggers anything. Once it has, isNoContinue stops any
							// further resend.
							checkClientVersion(remote);
							isNoContinue = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 4:
						break;
					case 5:
						break;
					case 6:
						break;
					default:
						// Any state outside 1 to 6 throws, including the 0 that a missing extra
						// yields.
						throw new IllegalStateException();
				}
			}

		}
	};
}
