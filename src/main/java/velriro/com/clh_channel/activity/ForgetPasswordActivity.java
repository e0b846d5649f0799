package velriro.com.clh_channel.activity;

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
import com.dorbebex.shopex.app.dto.account.ResetPasswordIn;
import com.dorbebex.shopex.app.dto.account.ResetPasswordOut;
import com.dorbebex.shopex.app.dto.common.SendPhoneCaptchaIn;
import com.dorbebex.shopex.app.dto.common.SendPhoneCaptchaOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.MTools;

/**
 * 忘记密码：手机号 + 短信验证码 + 两次新密码，重置账号密码
 */
public class ForgetPasswordActivity extends BaseFlingRightActivity {
    public static final String tag = ForgetPasswordActivity.class.getSimpleName();

    private EditText et_forget_phone;
    private EditText et_forget_validate_code;
    private EditText et_forget_password;
    private EditText et_forget_confirm_password;
    private TextView tv_forget_get_validate_code;
    private Button bt_forget_submit;

    private Timer timer;
    private TimerTask timerTask;
    private String number;
    int count = 60;

    RemoteServiceManager remote;
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.setActivities.add(this);
        getSupportActionBar().setTitle("找回密码");
        setContentView(R.layout.forget_password);
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        bindView();
        bindListener();
    }

    private void bindView() {
        et_forget_phone = (EditText) findViewById(R.id.et_forget_phone);
        et_forget_validate_code = (EditText) findViewById(R.id.et_forget_validate_code);
        et_forget_password = (EditText) findViewById(R.id.et_forget_password);
        et_forget_confirm_password = (EditText) findViewById(R.id.et_forget_confirm_password);
        tv_forget_get_validate_code = (TextView) findViewById(R.id.tv_forget_get_validate_code);
        bt_forget_submit = (Button) findViewById(R.id.bt_forget_submit);
    }

    private void bindListener() {
        tv_forget_get_validate_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number = et_forget_phone.getText().toString();
                if (number.length() == 11 && MTools.isMobile(number)) {
                    getValidateCode(remote);
                    // 发送后立即开始倒计时
                    timeHandler.sendEmptyMessage(909);
                } else {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入正确位手机号码", Toast.LENGTH_SHORT).show();
                }
            }
        });

        bt_forget_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTools.closeKeyboard(ForgetPasswordActivity.this, et_forget_confirm_password.getWindowToken());
                if (isValidateInfo()) {
                    bt_forget_submit.setEnabled(false);
                    resetPassword(remote);
                }
            }
        });
    }

    private boolean isValidateInfo() {
        String phone = et_forget_phone.getText().toString();
        String code = et_forget_validate_code.getText().toString();
        String pwd = et_forget_password.getText().toString();
        String confirm = et_forget_confirm_password.getText().toString();
        if (MTools.isEmptyOrNull(phone)) {
            toastShort("请输入手机号码");
        } else if (phone.length() != 11 || !MTools.isMobile(phone)) {
            toastShort("请输入正确位手机号码");
        } else if (MTools.isEmptyOrNull(code)) {
            toastShort("请输入验证码");
        } else if (MTools.isEmptyOrNull(pwd) || pwd.length() < 6 || pwd.length() > 16) {
            toastShort("请输入6至16位密码");
        } else if (!pwd.equals(confirm)) {
            toastShort("两次输入密码不一致");
        } else {
            return true;
        }
        return false;
    }

    /**
     * 发送短信验证码
     */
    private void getValidateCode(RemoteServiceManager remote) {
        Map<String, Object> map = new HashMap<String, Object>();
        SendPhoneCaptchaIn sendin = new SendPhoneCaptchaIn();
        sendin.phoneNumber = number;
        sendin.time = count;
        map.put("sendPhoneCaptcha", sendin);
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

    /**
     * 重置密码
     */
    private void resetPassword(RemoteServiceManager remote) {
        Map<String, Object> map = new HashMap<String, Object>();
        ResetPasswordIn ri = new ResetPasswordIn();
        ri.mobile = et_forget_phone.getText().toString();
        ri.captcha = et_forget_validate_code.getText().toString();
        ri.newPassword = et_forget_confirm_password.getText().toString();
        map.put("resetPassword", ri);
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

    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ("sendPhoneCaptcha".equals(service_name)) {
                SendPhoneCaptchaOut sendout = gson.fromJson(message, SendPhoneCaptchaOut.class);
                if (sendout != null) {
                    if ("0".equals(sendout.retStatus)) {
                        Toast.makeText(ForgetPasswordActivity.this, sendout.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("resetPassword".equals(service_name)) {
                ResetPasswordOut ro = gson.fromJson(message, ResetPasswordOut.class);
                if (ro != null) {
                    bt_forget_submit.setEnabled(true);
                    if ("1".equals(ro.retStatus)) {
                        Toast.makeText(ForgetPasswordActivity.this,
                                MTools.isEmptyOrNull(ro.retMsg) ? "密码重置成功" : ro.retMsg, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(ForgetPasswordActivity.this, ro.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            if ("resetPassword".equals(service_name)) {
                bt_forget_submit.setEnabled(true);
            }
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }
    };

    private final Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 909) {
                startCount();
            } else if (msg.what == 112) {
                tv_forget_get_validate_code.setText("" + count);
                tv_forget_get_validate_code.setEnabled(false);
            } else if (msg.what == 113) {
                tv_forget_get_validate_code.setText("获取验证码");
                tv_forget_get_validate_code.setEnabled(true);
                timer.cancel();
            }
            super.handleMessage(msg);
        }
    };

    public void startCount() {
        count = 60;
        timer = new Timer();
        // 每秒倒计时一次，归零后恢复获取验证码按钮
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (count > 0) {
                    timeHandler.sendEmptyMessage(112);
                } else {
                    timeHandler.sendEmptyMessage(113);
                }
                count--;
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        super.onDestroy();
    }
}
