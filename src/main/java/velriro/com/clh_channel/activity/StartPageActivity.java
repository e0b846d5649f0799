/*
 * A splash screen that adds itself to the app's activity set, binds the remote service, sends a
 * client version check and listens for connection-change broadcasts while a two-second fade-in
 * plays. It moves to TheInitialActivity in two cases: when the fade ends and the stored "connect"
 * flag is true, or when a broadcast reports state 3, which stores that flag first. The version
 * reply may start a forced update. Pressing back twice within three seconds finishes every tracked
 * activity and kills the process.
 */
package velriro.com.clh_channel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.common.CheckClientVersionIn;
import com.dorbebex.shopex.app.dto.common.CheckClientVersionOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.MSharePrefsTools;
import velriro.com.clh_channel.tool.MTools;
import velriro.com.clh_channel.update.AutoUpdate;

public class StartPageActivity extends Activity{

	public static final String tag = StartPageActivity.class.getSimpleName();

	private View rl_guide;
	/**
	 * Fades from 10% to full opacity; init sets the duration before starting it.
	 */
	AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
	RemoteServiceManager remote;
	Gson gson;

	/**
	 * Volatile because the Timer thread clears it while the UI thread reads it in exitApp and
	 * onKeyDown.
	 */
	protected volatile boolean isExitApp = false;

	/**
	 * Only checkClientVersion replies are acted on. An update starts only when retStatus is "1",
	 * the installed version is older than verCode and forceUpdate is "1". Any other reply is just
	 * logged. Parse errors are caught and printed.
	 */
	public CallBackListener callBackListener = new CallBackListener() {

		@Override
		public void onRequestSuccess(String service_name, String token, String message) {

			try {
				if ("checkClientVersion".equals(service_name)) {
					CheckClientVersionOut cv = gson.fromJson(message,
							CheckClientVersionOut.class);
					if (cv != null) {
						if ("1".equals(cv.retStatus)) {

							// Version names are compared numerically, part by part, so "1.10"
							// is newer than "1.9".
							if (MTools.compareVersion(AutoUpdate.getInstance().getVersionName(StartPageActivity.this),
									cv.verCode) < 0) {
								if ("1".equals(cv.forceUpdate)) {
									AutoUpdate.getInstance().checkUpdate(
											StartPageActivity.this, cv);
								}
							}
						}
					}
					// Logged whether or not the reply parsed to a non-null object.
					Log.e(tag, "onRequestSuccess:" + service_name + ":"
							+ message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onRequestFailed(String service_name, String token, String resultMessage) {

			Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
		}
	};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			MyApplication.setActivities.add(this);
			setContentView(R.layout.start_activity);
			remote = RemoteServiceManager.getInstance();
			remote.registerRequestReceiver(this);
			remote.bindService(this);
			// Must come before checkClientVersion, which uses gson to log the request; otherwise
			// that call would throw on a null gson.
			gson = new Gson();
			checkClientVersion(remote);
			// Registered before the animation starts, so a connection broadcast that arrives
			// during the fade is still seen.
			registerRequestReceiver();

			init();
			bindListener();
		}

		@Override
		protected void onStop() {
			super.onStop();
		}

		private void bindListener() {
	}

	private void init() {

		rl_guide = findViewById(R.id.rl_start_guide);
		aa.setDuration(2000);
		rl_guide.startAnimation(aa);

		// The listener is attached in the same UI-thread call as startAnimation, before any frame
		// is drawn, so onAnimationEnd is still delivered.
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				Log.d(tag, "**********************"
						+ MSharePrefsTools.getBooleanPrefs("connect",StartPageActivity.this, false));
				// If the flag is false, the screen stays up until the receiver reports state 3.
				if (MSharePrefsTools.getBooleanPrefs("connect", StartPageActivity.this, false)) {

							Intent mintent = new Intent(StartPageActivity.this,
									TheInitialActivity.class).setPackage("velriro.com.clh_channel");
							startActivity(mintent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (remote != null) {
			remote.unRegisterRequestReceiver(this);
			remote.unBindService(this);
		}
		// Pairs with the registerRequestReceiver call in onCreate.
		unRegisterRequestReceiver();
		super.onDestroy();
	}

	protected void exitApp() {

		// The first press shows a toast and arms the flag, and the timer disarms it after 3000 ms.
		// A second press inside that window finishes each tracked activity, clears the session and
		// kills the process.
		if (isExitApp) {
			try {

				// 结束每个Activity
				Iterator<Activity> iterator = MyApplication.setActivities
						.iterator();
				while (iterator.hasNext()) {
					Activity activity = iterator.next();
					if (activity != null) {
						activity.finish();
					}
				}
				MyApplication.session = "";
				// 获取进程pid
				// 退出进程
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(StartPageActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT)
					.show();
			isExitApp = true;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					isExitApp = false;
					timer.cancel();
				}
			}, 3000);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			// 退出应用
			exitApp();
			// Trace: on the first press exitApp sets the flag to true, so true is returned and the
			// key is consumed without finishing the activity. On the second press the process is
			// killed, so back never reaches super.
			flag = isExitApp;

		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	private void checkClientVersion(RemoteServiceManager remote) {

		// The map holds a single entry, so the loop sends one request. Its key is the service name
		// that the callback matches.
		Map<String, Object> map = new HashMap<String, Object>();
		CheckClientVersionIn checkClientVersionIn = new CheckClientVersionIn();
		checkClientVersionIn.platform = "1";
		checkClientVersionIn.source = "1";
		Log.e(tag, "checkClientVersion                    "
				+ gson.toJson(checkClientVersionIn));
		map.put("checkClientVersion", checkClientVersionIn);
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

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only the receiver's state 3 sends what 1. The stored "connect" flag lets a later
			// launch leave when the fade ends.
			if (msg.what == 1) {
				MyApplication.Connect=true;
				MSharePrefsTools.storePrefs("connect", true, StartPageActivity.this);
				Log.d(tag, "++++++++++++++++++++++++++++"
						+ MSharePrefsTools.getBooleanPrefs("connect",
						StartPageActivity.this, false));
				Intent mintent = new Intent(StartPageActivity.this,
						TheInitialActivity.class).setPackage("velriro.com.clh_channel");
				startActivity(mintent);
				finish();
			}
			super.handleMessage(msg);
		}
	};

	public void registerRequestReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"velriro.com.clh_channel.action.XMPP.CONNECTION_CHANGED");
		// The three-argument registerReceiver with RECEIVER_NOT_EXPORTED exists from API 33 and
		// limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReuestReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReuestReceiver, intentFilter);
		}
	}

	public void unRegisterRequestReceiver() {
		unregisterReceiver(mReuestReceiver);
	}

	private final BroadcastReceiver mReuestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Log.e(tag, "" + action);

					if (action.equals("velriro.com.clh_channel.action.XMPP.CONNECTION_CHANGED")) {
						// A missing extra yields 0, which falls to the default branch and throws
						// IllegalStateException on the main thread.
						int state = intent.getIntExtra("new_state", 0);
						switch (state) {
							// These states are deliberately ignored; the screen keeps waiting.
							case 1:
							case 2:
							case 5:
							case 6:

								break;
							// connected
							case 3:
								mHandler.sendEmptyMessage(1);
								break;

							// connection closed on error
							case 4:

								// State 4 only shows a toast. Nothing retries, and the screen
								// stays up.
								Toast.makeText(StartPageActivity.this,
										"服务器连接失败", Toast.LENGTH_SHORT).show();

								break;

							default:
								throw new IllegalStateException();
						}
					}

		}
	};

}
