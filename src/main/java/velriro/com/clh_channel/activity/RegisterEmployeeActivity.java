/*
 * Runs an employee registration form that talks to a remote service through RemoteServiceManager,
 * sending three request kinds keyed by service name: queryArea, sendPhoneCaptcha and
 * registerPerson. Clicks on the province, city and area labels open a drop-down popup and request
 * the matching area list. The shared callBackListener fills that popup, and a pick there stores
 * the chosen id; the callback also re-enables buttons that clicks disabled. Asking for a phone
 * code starts a 60-second countdown that a Timer drives through timeHandler on the main thread.
 * Registration is sent only after isValidateInfo passes, and onDestroy releases the service
 * binding made in onCreate and stops the timer made in startCount.
 */
package velriro.com.clh_channel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.RegisterPersonIn;
import com.dorbebex.shopex.app.dto.account.RegisterPersonOut;
import com.dorbebex.shopex.app.dto.common.QueryAreaIn;
import com.dorbebex.shopex.app.dto.common.QueryAreaOut;
import com.dorbebex.shopex.app.dto.common.SendPhoneCaptchaIn;
import com.dorbebex.shopex.app.dto.common.SendPhoneCaptchaOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.MTools;

/**
 * Form state outlives each request, because replies come back later through callBackListener: the
 * chosen area ids, the latest popup and the last captcha reply all live in fields that the
 * callback reads and writes.
 */
public class RegisterEmployeeActivity extends BaseFlingRightActivity {
    private EditText et_emlpoyee_name, et_emlpoyee_password, et_emlpoyee_confirm_password
    ,et_emlpoyee_email,et_emlpoyee_phone,et_validate_code;

    private TextView tv_emlpoyee_province,tv_emlpoyee_city,tv_emlpoyee_area,tv_get_validate_code,tv_add;
    /**
     * Each id stays null until an item is picked in its popup; the city and area clicks test these
     * to enforce the order province, then city, then area.
     */
    private Long provinceIde = null;
    private Long cityIde = null;
    private Long areaIde = null;

    private Button bt_next;
    private CheckBox ck_register;

    Gson gson;
    /**
     * Obtained as a singleton in onCreate; every request method receives it as a parameter, and
     * onDestroy releases it.
     */
    RemoteServiceManager remote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.register_employee_activity);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.register_employee);

        //绑定远程服务
        remote = RemoteServiceManager.getInstance();
        // Registering the receiver and binding here are paired with unRegisterRequestReceiver and
        // unBindService in onDestroy.
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        // Views must be found before bindListener attaches click handlers to them, so these two
        // calls keep this order.
        bindView();
        bindListener();


    }

    private void bindView() {
        et_emlpoyee_name = (EditText) findViewById(R.id.et_emlpoyee_name);
        et_emlpoyee_password = (EditText) findViewById(R.id.et_emlpoyee_password);
        et_emlpoyee_confirm_password = (EditText) findViewById(R.id.et_emlpoyee_confirm_password);
        et_emlpoyee_email = (EditText) findViewById(R.id.et_emlpoyee_email);
        et_emlpoyee_phone = (EditText) findViewById(R.id.et_emlpoyee_phone);
        et_validate_code = (EditText) findViewById(R.id.et_validate_code);
        tv_emlpoyee_province = (TextView) findViewById(R.id.tv_emlpoyee_province);
        tv_emlpoyee_city = (TextView) findViewById(R.id.tv_emlpoyee_city);
        tv_emlpoyee_area = (TextView) findViewById(R.id.tv_emlpoyee_area);
        tv_get_validate_code = (TextView) findViewById(R.id.tv_get_validate_code);
        tv_add = (TextView) findViewById(R.id.tv_add);
        bt_next = (Button) findViewById(R.id.bt_next);
        ck_register = (CheckBox) findViewById(R.id.ck_register);
    }

    private void bindListener() {
        tv_emlpoyee_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a new province clears all three ids and resets the labels, so a city or
                // area chosen under the previous province is not kept alongside the new one.
                provinceIde = null;
                cityIde = null;
                areaIde = null;
                //province
                showPopupWindow(tv_emlpoyee_province);
                employeeAreaServices(remote, 0L);    //参数为0查询全部省
                tv_emlpoyee_province.setText("请选择...");
                tv_emlpoyee_city.setText("请选择...");
                tv_emlpoyee_area.setText("请选择...");
            }
        });

        tv_emlpoyee_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //city
                if (provinceIde != null) {
                    // Cities are listed by passing the chosen province id as parentId; without a
                    // province a toast is shown and nothing is requested.
                    employeeAreaServices(remote, provinceIde);
                    showPopupWindow(tv_emlpoyee_city);
                } else {
                    Toast.makeText(RegisterEmployeeActivity.this, "请先选择业务省", Toast.LENGTH_SHORT).show();
                }

            }
        });

        tv_emlpoyee_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //area
                if (provinceIde != null) {
                    // The area list needs both ids set; each missing level gets its own toast,
                    // with the province checked first.
                    if(cityIde != null) {
                        employeeAreaServices(remote, cityIde);
                        showPopupWindow(tv_emlpoyee_area);
                    }else{
                        Toast.makeText(RegisterEmployeeActivity.this, "请先选择业务市", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterEmployeeActivity.this, "请先选择业务省", Toast.LENGTH_SHORT).show();
                }

            }
        });

        tv_get_validate_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is kept in a field because getValidateCode reads it from there rather
                // than from the view.
                number = et_emlpoyee_phone.getText().toString();
                // Only the length is tested here; any length other than 11 shows a toast and sends
                // nothing.
                if(number.length()!=11) {
                    Toast.makeText(RegisterEmployeeActivity.this, "请输入正确位手机号码", Toast.LENGTH_SHORT).show();
                }else {
                    // The button stays disabled and greyed until the captcha reply or failure
                    // reaches callBackListener, so a second request can't start while one is
                    // pending.
                    tv_get_validate_code.setEnabled(false);
                    tv_get_validate_code.setBackgroundResource(R.color.text_grey_deep);
                    getValidateCode(remote);
                }

            }

        });

        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling before sending stops a double tap from sending two registrations; the
                // callback re-enables the button on any parsed reply or on failure.
                if(isValidateInfo()) {
                    bt_next.setEnabled(false);
                    registerPerson(remote);
                }

            }
        });

        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( RegisterEmployeeActivity.this,WebActivity.class );
                startActivity(intent);
            }
        });

    }

    /**
     * Builds a RegisterPersonIn from the form and sends it under the service name registerPerson,
     * which callBackListener matches on reply. The password is read from the confirm field, and
     * isValidateInfo has already required both password fields to be equal.
     */
    private void registerPerson(RemoteServiceManager remote) {
        Map<String, Object> map = new HashMap<>();
        RegisterPersonIn ri = new RegisterPersonIn();
        ri.username = et_emlpoyee_name.getText().toString();
        ri.password = et_emlpoyee_confirm_password.getText().toString();
        ri.email = et_emlpoyee_email.getText().toString();
        ri.mobilePhone = et_emlpoyee_phone.getText().toString();
        ri.phoneCaptcha = et_validate_code.getText().toString();
        map.put("registerPerson", ri);
        // The single-entry map is iterated just to send one request, with its key used as the
        // service name; getValidateCode and employeeAreaServices follow the same pattern.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(this, key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is only logged, with no toast to the user.
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }

    }


    //验证码
    private void getValidateCode(RemoteServiceManager remote) {
        // Sends the number saved by the click handler plus a time of count times ten. Because
        // count is the countdown field, a first request sends 60 * 10 = 600, and a request after a
        // failed send, where the callback set count to 0, sends 0.
        Map<String, Object> map = new HashMap<>();
        SendPhoneCaptchaIn sendin = new SendPhoneCaptchaIn();
        sendin.phoneNumber = number;
        sendin.time = count*10;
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
     * Requests the children of parentId under the service name queryArea: the province click
     * passes 0, the city click a province id and the area click a city id. The reply fills
     * whatever popup showPopupWindow last created.
     */
    public void employeeAreaServices(RemoteServiceManager remote, Long parentId) {
        Map<String, Object> map = new HashMap<>();
        QueryAreaIn queryAreaIn = new QueryAreaIn();
        queryAreaIn.parentId = parentId;
        map.put("queryArea", queryAreaIn);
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
     * Checks fields in a fixed order and stops at the first failure, showing its toast and
     * returning false. The order is: name present and at least 4 characters, password 6 to 16
     * characters, confirmation present and equal to the password, phone of 11 characters, code
     * typed, captcha reply received, agreement box ticked. For example, a password of "abc12"
     * fails at the length check because 5 is below 6. Any exception shows a general toast and also
     * returns false.
     */
    private boolean isValidateInfo() {
        boolean flag = false;
        try {
            if (!MTools.isEmptyOrNull( et_emlpoyee_name.getText().toString() )) {
                if(et_emlpoyee_name.getText().toString().length()>=4) {
                    if (!MTools.isEmptyOrNull(et_emlpoyee_password.getText().toString())) {
                        if (et_emlpoyee_password.getText().toString().length() <= 16 && et_emlpoyee_password.getText().toString().length() >= 6) {
                            if (!MTools.isEmptyOrNull(et_emlpoyee_confirm_password.getText().toString())) {
                                if (et_emlpoyee_password.getText().toString().equals(et_emlpoyee_confirm_password.getText().toString())) {
                                    if (!MTools.isEmptyOrNull(et_emlpoyee_phone.getText().toString())) {
                                        if (et_emlpoyee_phone.getText().toString().length() == 11) {
                                            if (!MTools.isEmptyOrNull(et_validate_code.getText().toString())) {
                                                // The typed code goes with the registration, and the server checks it.
                                                if (sendout != null) {
                                                    if(ck_register.isChecked()) {
                                                        flag = true;
                                                    }else {
                                                        Toast.makeText(RegisterEmployeeActivity.this, "选择协议", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(RegisterEmployeeActivity.this, "请先获取验证码", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(RegisterEmployeeActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(RegisterEmployeeActivity.this, "请输正确手机号码", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(RegisterEmployeeActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(RegisterEmployeeActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(RegisterEmployeeActivity.this, "请填写确认登录密码", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(RegisterEmployeeActivity.this, "密码长度为6-16之间", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RegisterEmployeeActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(RegisterEmployeeActivity.this,"用户名长度为4-20之间",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(RegisterEmployeeActivity.this,"请填写用户名",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(RegisterEmployeeActivity.this,"请确认代理信息",Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    private PopupWindow popupWindow;
    private ListView popListView;
    private View popLoadingView;
    private List<QueryAreaOut.AreaInfo> list;
    MyAdapter popItemAdapter;
    /**
     * Creates a fresh popup on each call and overwrites the popup fields, so the queryArea
     * callback fills this newest one. Its width matches the anchor label, and the loading view
     * stays visible until the list arrives. Making it focusable and outside-touchable with a
     * background drawable lets a tap outside close it.
     */
    private void showPopupWindow(final TextView textView){
        try {
            View view = LayoutInflater.from(RegisterEmployeeActivity.this).inflate(R.layout.pop_window_list, null);
            popupWindow = new PopupWindow(view, textView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popListView = (ListView) view.findViewById(R.id.list_view);
            popLoadingView = view.findViewById(R.id.include_loading);
            popLoadingView.setVisibility(View.VISIBLE);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(textView);
            if (popListView != null) {
                popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (popupWindow != null)
                            popupWindow.dismiss();

                        textView.setText(popItemAdapter.getItem(position).name);

                        // The anchor's view id decides which of the three id fields the picked
                        // item fills; popItemAdapter is the adapter the callback attached for this
                        // list.
                        switch (textView.getId()){
                            case R.id.tv_emlpoyee_province:
                                provinceIde = popItemAdapter.getItem(position).id;
                                break;
                            case R.id.tv_emlpoyee_city:
                                cityIde = popItemAdapter.getItem(position).id;
                                break;
                            case R.id.tv_emlpoyee_area:
                                areaIde = popItemAdapter.getItem(position).id;
                                break;
                        }



                    }
                });
            }
        }catch (Exception e){
            // Any failure while building or showing the popup is only printed, and no popup is
            // left showing.
            e.printStackTrace();
        }

    }

    /**
     * Dispatches on service_name, and in all three branches a retStatus of "1" means success.
     * Every successful reply is logged at the end.
     */
    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ("queryArea".equals(service_name)){
                QueryAreaOut qo = gson.fromJson(message,QueryAreaOut.class);
                if(qo!=null){
                    if("1".equals(qo.retStatus)){
                        // The list is kept in a field, and an adapter is attached only when the
                        // list has items; an empty list still hides the loading view and leaves an
                        // empty popup. Any status other than "1" shows the server message and
                        // closes the popup.
                        list = qo.areaInfos;
                        if(list!=null&&list.size()>0) {
                            popItemAdapter = new MyAdapter(RegisterEmployeeActivity.this,list);
                            popListView.setAdapter(popItemAdapter);
                        }

                        popLoadingView.setVisibility(View.GONE);
                    }else{
                        Toast.makeText(RegisterEmployeeActivity.this,qo.retMsg,Toast.LENGTH_LONG).show();
                        popupWindow.dismiss();
                    }

                }
            }
            // 用户发送验证码
            if ( "sendPhoneCaptcha".equals( service_name ) ) {
                // Any parsed reply re-enables the button. On success, message 909 starts the
                // countdown, which disables the button again on every tick. On failure, count is
                // reset to 0, which changes the time that the next getValidateCode sends.
                sendout = gson.fromJson( message, SendPhoneCaptchaOut.class );
                if ( sendout != null ) {
                    tv_get_validate_code.setEnabled(true);
                    tv_get_validate_code.setBackgroundResource(R.color.bg_get_verification_code);
                     if ( "1".equals( sendout.retStatus ) ) {
                        timeHandler.sendEmptyMessage( 909 );
                        Toast.makeText( RegisterEmployeeActivity.this, sendout.retMsg, Toast.LENGTH_LONG ).show( );
                    } else { // 验证码发送失败
                         count=0;
                        Toast.makeText( RegisterEmployeeActivity.this, sendout.retMsg, Toast.LENGTH_LONG ).show( );
                    }
                }

            }

            // 用户注册
            if ("registerPerson".equals(service_name)){
                RegisterPersonOut ro = gson.fromJson(message,RegisterPersonOut.class);
                if(ro!=null){
                    // The button is re-enabled for every parsed reply so the user can retry.
                    // Success opens TheInitialActivity, status "2" hands retMsg to
                    // MTools.retStatus, and any other status shows retMsg.
                    bt_next.setEnabled(true);
                    if ("1".equals(ro.retStatus)){
                        Toast.makeText(RegisterEmployeeActivity.this,ro.retMsg,Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(RegisterEmployeeActivity.this,TheInitialActivity.class).setPackage("velriro.com.clh_channel");
                        startActivity(intent);
                    } else if ("2".equals(ro.retStatus)){
                        MTools.retStatus(gson,ro.retMsg,RegisterEmployeeActivity.this);
                    }else{
                        Toast.makeText(RegisterEmployeeActivity.this,ro.retMsg,Toast.LENGTH_LONG).show();
                    }
                }
            }



            Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // Undoes what the originating click set up, by closing the area popup or re-enabling
            // the captcha button or bt_next, then shows a generic network toast for every service.
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
            if ("queryArea".equals(service_name)){
                popupWindow.dismiss();
            }
            if ("sendPhoneCaptcha".equals(service_name)){
                tv_get_validate_code.setEnabled(true);
                tv_get_validate_code.setBackgroundResource(R.color.bg_get_verification_code);
            }
            if ("registerPerson".equals(service_name)){
                bt_next.setEnabled(true);
            }
            Toast.makeText(RegisterEmployeeActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Lists area names in the popup; getItem returns the whole AreaInfo, so the click handler can
     * read both its name and its id.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private List<QueryAreaOut.AreaInfo> list;
        private LayoutInflater Inflater;

        MyAdapter(Context context,List<QueryAreaOut.AreaInfo> list){
            this.context = context;
            this.list = list;
            Inflater = LayoutInflater.from( this.context );
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public QueryAreaOut.AreaInfo getItem(int item) {
            return list.get( item );
        }

        @Override
        public long getItemId(int id) {
            // The position is returned as the id; the click handler looks items up by position and
            // never uses this id.
            return id;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored as the view's tag, so findViewById runs
            // only when a row is first inflated.
            if( v == null ){
                v = Inflater.inflate( R.layout.pop_item,null );
                holder = new ViewHolder();
                holder.text_item = (TextView)v.findViewById( R.id.tv1 );
            }else{
                holder = (ViewHolder) v.getTag();
            }
            holder.text_item.setText( list.get( position ).name );
            v.setTag( holder );
            return v;
        }

        class ViewHolder{
            private TextView text_item;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops timer ticks from posting to timeHandler after the activity is gone;
        // timer stays null until a countdown has started.
        if(timer!=null){
            timer.cancel();
        }
        if(remote!=null){
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        super.onDestroy();
    }

    private String number;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created on the main thread while the activity is built, so its messages run there and can
     * update views that the timer thread must not touch. 909 starts the countdown, 112 shows arg1
     * seconds left and keeps the button disabled, and 113 restores the label, re-enables the
     * button and cancels the timer.
     */
    private final Handler timeHandler = new Handler( ) {
        @Override
        public void handleMessage( Message msg ) {
            if ( msg.what==909 ) {
                startCount();
            } else if ( msg.what==112 ) {
                tv_get_validate_code.setText(""+msg.arg1);
                tv_get_validate_code.setEnabled(false);
            }else if (msg.what == 113){
                tv_get_validate_code.setText("获取验证码");
                tv_get_validate_code.setEnabled(true);
                timer.cancel();
            }
            super.handleMessage( msg );
        }
    };
    /**
     * Seconds left in the countdown; the timer thread writes it, getValidateCode reads it, and it
     * starts at 60 before any countdown.
     */
    int count = 60;
    /**
     * Last parsed sendPhoneCaptcha reply, null until one arrives; isValidateInfo requires it to be
     * set.
     */
    SendPhoneCaptchaOut sendout;
    /**
     * The first tick runs at once and the next ones every 1000 ms; each tick posts 112 with the
     * current count and then decrements it, so the label shows 60, 59 and so on down to 1. On the
     * 61st tick count is 0, so 113 is posted and the handler cancels the timer about 60 seconds
     * after the start.
     */
    public void startCount() {
        count = 60;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if(count > 0){
                    timeHandler.obtainMessage(112, count, 0).sendToTarget();
                }else{
                    timeHandler.sendEmptyMessage(113);
                }
                count --;
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }


}
