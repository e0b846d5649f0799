/*
 * Shows the audit message from the registration reply with a contact phone number, and lets the
 * user call that number. The call button asks for the phone permission first on Android 6.0 and
 * later, and a grant re-runs the click. Back needs two presses within three seconds and then ends
 * every tracked activity and the process.
 */
package velriro.com.clh_channel.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.R;
import velriro.com.clh_channel.tool.Constant;

/**
 * 注册等待审核
 */
public class RegisterWaitingActivity extends BaseFlingRightActivity {
	private Button bt_call;
	private TextView tv_reason;
	String content;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.waiting_for_audit_activity);
		try {
			content = getIntent().getStringExtra("content");
			// With no text to show, the screen toasts and finishes, returning before the views are
			// bound.
			if(content==null||content.equals("")){
				toastShort("暂无审核详情");
				finish();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		bindView();
		bindListener();
	}
	private void bindView() {
		tv_reason= (TextView) findViewById(R.id.tv_reason);
		bt_call= (Button) findViewById(R.id.bt_call);
		// Shown text is the reply message, then Constant.PhoneNumber, then a fixed suffix.
		tv_reason.setText(content+Constant.PhoneNumber+"咨询！");
	}

	private void bindListener(){
		bt_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 直接拨号须有拨打电话权限，Android 6.0起先请求授权，授权后再拨
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 1);
					return;
				}
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Constant.PhoneNumber));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any grant re-runs the click listener, which now passes the permission check and dials;
		// the request code is not checked.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			bt_call.performClick();
		} else {
			toastShort("没有拨打电话权限，无法拨号");
		}
	}

	@Override
	protected void toastShort(final String showMsg) {
		Toast.makeText(this, showMsg, Toast.LENGTH_SHORT).show();
	}

	protected boolean isExitApp = false;

	/**
	 * First press toasts, sets isExitApp and starts a 3000 ms timer that clears it. A second press
	 * within that window finishes every non-null activity in MyApplication.setActivities and then
	 * kills the process.
	 */
	protected void exitApp() {
		if (isExitApp) {
			try {
				Iterator<Activity> iterator = MyApplication.setActivities.iterator();
				while (iterator.hasNext()) {
					Activity activity = iterator.next();
					if (activity == null) continue;
					activity.finish();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			toastShort("再按一次退出应用");
			isExitApp = true;
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					isExitApp = false;
					// Cancelling after the single run stops the timer's background thread.
					timer.cancel();
				}
			}, 3000);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitApp();
			// After a first press isExitApp is true, so the key is consumed and the screen stays;
			// the back press never reaches super.
			return isExitApp;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
