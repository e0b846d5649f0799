/*
 * Phone-number login screen that checks an entered number, sends a captcha request for it and runs
 * a 60-second resend countdown. A tap on the get-code text validates the number, calls
 * getValidateCode to send a sendPhoneCaptcha request through the shared RemoteServiceManager, and
 * posts 909 to timeHandler, which calls startCount. The countdown's Timer thread posts 112 and 113
 * back to timeHandler, which updates the text on the main thread. The login button opens
 * MainSlidingActivity and finishes, and onDestroy releases the receiver and binding made in
 * onCreate.
 */
package velriro.com.clh_channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.common.SendPhoneCaptchaIn;
import com.dorbebex.shopex.app.dto.common.SendPhoneCaptchaOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Constant;
import velriro.com.clh_channel.tool.MTools;

public class PhoneLoginActivity extends BaseFlingRightActivity {

    /**
     * Handles the captcha reply by parsing the JSON message into SendPhoneCaptchaOut: retStatus
     * "1" takes no action, "0" shows retMsg as a long toast, and a null result or any other status
     * only reaches the log.
     */
    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            SendPhoneCaptchaOut sendout = gson.fromJson(message, SendPhoneCaptchaOut.class);
            if (null != sendout) {
                if ("1".equals(sendout.retStatus)) {
                } else if ("0".equals(sendout.retStatus)) {
                    Toast.makeText(PhoneLoginActivity.this, sendout.retMsg, Toast.LENGTH_LONG).show();
                }
            }
            Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }
    };
    private Button bt_get_validate_code;
    private Button bt_login;
    private EditText et_phone;
    private EditText et_validate_code;
    private TextView tv_get_validate_code;
    private Timer timer;
    private TimerTask timerTask;
    private String number;
    RemoteServiceManager remote;
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.setActivities.add(this);
        setContentView(R.layout.login_activity_phone_number);
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        getSupportActionBar().hide();
        gson = new Gson();
        binView();
    }

    private void binView() {
        bt_login = (Button) findViewById(R.id.bt_login);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_validate_code = (EditText) findViewById(R.id.et_validate_code);
        tv_get_validate_code = (TextView) findViewById(R.id.tv_get_validate_code);
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainSlidingActivity with MainJump set to 1 and FLAG_ACTIVITY_CLEAR_TOP,
                // so an existing instance lower in the task is brought forward with the activities
                // above it cleared, then closes this screen.
                Intent intent = new Intent(PhoneLoginActivity.this, MainSlidingActivity.class).setPackage("velriro.com.clh_channel");
                intent.putExtra(Constant.MainJump, 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        tv_get_validate_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number = et_phone.getText().toString();
                // The length test runs first and short-circuits, so MTools.isMobile only sees
                // 11-character input; a 10-digit entry, for example, goes straight to the toast.
                if (number.length() == 11 && MTools.isMobile(number)) {
                    getValidateCode(remote);
                    // The countdown starts even if requestService threw, because getValidateCode
                    // only logs that exception.
                    timeHandler.sendEmptyMessage(909);
                } else {
                    Toast.makeText(PhoneLoginActivity.this, "请输入正确位手机号码", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The map holds the single entry sendPhoneCaptcha, so the loop makes exactly one
     * requestService call, with "1" as the token and callBackListener receiving the reply.
     */
    private void getValidateCode(RemoteServiceManager remote) {
        Map<String, Object> map = new HashMap<String, Object>();
        SendPhoneCaptchaIn sendin = new SendPhoneCaptchaIn();
        sendin.phoneNumber = number;
        // The countdown length; count itself is left below 0 by a finished countdown.
        sendin.time = 60;
        map.put("sendPhoneCaptcha", sendin);
        Set<Map.Entry<String, Object>> entries = map.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(this, key, "1",obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

    /**
     * This Handler is created while the activity is constructed on the main thread, so it runs on
     * the main looper; the Timer thread can post to it, and the UI changes for 112 and 113 run
     * where views may be touched.
     */
    private final Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 909) {
                // Each valid tap cancels the running Timer and starts a new one.
                startCount();
            } else if (msg.what == 112) {
                // arg1 carries the seconds left, shown while the text is disabled so it cannot be
                // tapped again mid-countdown.
                tv_get_validate_code.setText("" + msg.arg1);
                tv_get_validate_code.setEnabled(false);
            } else if (msg.what == 113) {
                tv_get_validate_code.setText("获取验证码");
                tv_get_validate_code.setEnabled(true);
                timer.cancel();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Reset on the main thread by startCount and read and decremented on the Timer thread each
     * second.
     */
    int count = 60;

    public void startCount() {
        count = 60;
        // Cancelling the old Timer keeps two tasks from decrementing the same count.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // 每秒倒计时一次，归零后恢复获取验证码按钮
        timerTask = new TimerTask() {

            @Override
            public void run() {
                if (count > 0) {
                    timeHandler.obtainMessage(112, count, 0).sendToTarget();
                } else {
                    timeHandler.sendEmptyMessage(113);
                }
                // Message 112 carries the value tested here, so the decrement on the timer thread
                // does not change what the handler shows.
                count--;
            }
        };
        // The first run is immediate with a 1000 ms period: count 60 shows 60 at once and 1 after
        // 59 s, and at 60 s count is 0, so 113 restores the text.
        timer.schedule(timerTask, 0, 1000);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stopping the Timer here ends the posting of countdown ticks once the activity is torn
        // down.
        if (timer != null) {
            timer.cancel();
        }
        remote.unRegisterRequestReceiver(this);
        remote.unBindService(this);
        super.onDestroy();
    }
}
