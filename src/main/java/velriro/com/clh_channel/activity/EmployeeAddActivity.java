/*
 * Collects the details of a new channel person on one form and lets the user pick province, city
 * and area from lists the server returns. It also lets the user attach up to three photos, then
 * sends everything as one addChannelPerson request through RemoteServiceManager. Area choices go
 * through showPopupWindow and employeeAreaServices, and callBackListener fills the popup list when
 * the queryArea reply arrives; the chosen ids are kept in provinceIde, cityIde and areaIde. Photos
 * go from ShowPickDialog through the album or camera and a crop step in onActivityResult to
 * uploadIconDialog, whose Handler stores the returned file URL and id in the slot named by mFlag.
 * addChannelPerson reads all of this shared state, but only after isValidateSuccessInfo passes.
 */
package velriro.com.clh_channel.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.AddChannelPersonOut;
import com.dorbebex.shopex.app.dto.channel.AddChannelPersonV2In;
import com.dorbebex.shopex.app.dto.common.QueryAreaIn;
import com.dorbebex.shopex.app.dto.common.QueryAreaOut;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.model.ResultBean;
import velriro.com.clh_channel.tool.HttpPostUtil;
import velriro.com.clh_channel.tool.MTools;
import velriro.com.clh_channel.tool.Tools;

/**
 * 添加代理人界面
 *
 */
public class EmployeeAddActivity extends BaseFlingRightActivity {
    /**
     * Log tag for most Log calls in this class; the upload-result lines in the handler use their
     * own tag.
     */
    public static final String tag = EmployeeAddActivity.class
            .getSimpleName();

    private EditText et_sales_user_name;
    private EditText et_sales_password;
    private EditText et_sales_confirm_password;
    private EditText et_sales_name;
    private EditText et_sales_id_card;
    private EditText et_sales_phone_number;
    private EditText et_sales_details_address;
    private EditText et_sales_contant_way;
    private EditText et_sales_emails;
    private EditText et_sales_birthday;
    private EditText et_sales_location;
    private EditText et_sales_like;
    private EditText et_sale_number;
    private EditText et_sale_car_code;
    private EditText et_sales_urgent_person_number;
    private EditText et_sales_urgent_person;
    private RadioGroup radiogroup_sales;
    private RadioButton rb_sex_man;
    private RadioButton rb_sex_woman;

    private RadioGroup radiogroup_sales1;
    private RadioButton rb_state_open;
    private RadioButton rb_state_stop;

    private TextView tv_id_card_person;
    private TextView tv_id_card_front;
    private TextView tv_id_card_back;
    private TextView tv_sales_province;
    private TextView tv_sales_city;
    private TextView tv_sales_area;

    private TextView tv_id_card_person_value;
    private TextView tv_id_card_front_value;
    private TextView tv_id_card_back_value;

    private Button bt_sales_enter;

    /**
     * Ids of the chosen province, city and area; null means no choice yet. Picking a province
     * resets all three. The city and area pickers refuse to open until their parent id is set.
     * Only areaIde is sent with the new person.
     */
    private Long provinceIde = null;
    private Long cityIde = null;
    private Long areaIde = null;

    /**
     * Sent as the person's state; bindView sets it from the state radio buttons, 0 for the open
     * button and 1 for the stop button.
     */
    private int state = 0;
    /**
     * Names the photo slot of the current pick and upload: "0" for the InchPic/InchId pair, "1"
     * for the idCardPic1/idCardId1 pair, "2" for the idCardPic2/idCardId2 pair. The three picker
     * labels set it before ShowPickDialog. It is read again when the upload result arrives, so it
     * must still name the same slot by then.
     */
    private String mFlag = null;

    /**
     * Filled in onCreate from Tools.GetLoginOut. When no login is returned, accountId keeps its
     * default 0, and that value is still sent as accountId in the add request.
     */
    LoginOut loginOut;
    long accountId;

    /**
     * popupWindow, popListView and popLoadingView always refer to the most recently shown area
     * popup. The queryArea reply fills that list, so a reply appears in whichever popup is current
     * when it arrives.
     */
    private PopupWindow popupWindow;
    /**
     * Latest area list from a successful queryArea reply; the adapter built from it keeps its own
     * reference.
     */
    private List<QueryAreaOut.AreaInfo> list;
    MyAdapter popItemAdapter;
    private ListView popListView;
    private View popLoadingView;

    BitmapUtils bitmapUtils;

    /**
     * Result of the latest finished upload, set by the handler's message 2.
     */
    ResultBean resultBean;

    /**
     * uploadIconDialog creates both of these anew for each upload. The Handler is created there on
     * the UI thread, so handleMessage runs on that thread even though the upload itself runs on a
     * worker thread.
     */
    public ProgressDialog progressDialog;

    public Handler handler;
    /**
     * File ids and URLs of the uploaded photos, one pair per mFlag slot. Each stays null until its
     * slot's upload delivers a result. They are copied into the request as they are.
     */
    private String idCardId1;
    private String idCardId2;
    private String idCardPic1;
    private String idCardPic2;
    private String InchId;
    private String InchPic;

    /**
     * Obtained in onCreate and used for every server request; onDestroy undoes the register and
     * bind done there.
     */
    RemoteServiceManager remote;
    Gson gson;

    private int sex = 0; // 0 男 1女
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.add_employee);
        setContentView(R.layout.add_new_sale_activity);
        super.onCreate(savedInstanceState);
        // The receiver registration and service binding here are matched by the unregister and
        // unbind calls in onDestroy.
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson=new Gson();
        // Reuses the shared BitmapUtils from MyApplication and builds one from the application
        // context only when that is still null. It is later passed to MTools.showImageViewDialog
        // to display uploaded photos.
        bitmapUtils = MyApplication.bitmapUtils;
        if (bitmapUtils == null) {
            bitmapUtils = MyApplication.getBitmapUtils(getApplicationContext());
        }
        // When GetLoginOut returns null, loginOut stays null and accountId stays 0.
        if (Tools.GetLoginOut() != null) {
            loginOut = Tools.GetLoginOut();
            accountId = loginOut.accountId;
        }

        // bindView must run before bindListener, because the listeners are attached to the view
        // fields that bindView fills.
        bindView();

        bindListener();

    }

    /**
     * Looks up every view of add_new_sale_activity and sets the default radio choices.
     */
    private void bindView() {
        et_sales_user_name = (EditText) findViewById(R.id.et_sales_user_name);
        et_sales_password = (EditText) findViewById(R.id.et_sales_password);
        et_sales_confirm_password = (EditText) findViewById(R.id.et_sales_confirm_password);
        et_sales_name = (EditText) findViewById(R.id.et_sales_name);
        et_sales_id_card = (EditText) findViewById(R.id.et_sales_id_card);
        et_sales_phone_number = (EditText) findViewById(R.id.et_sales_phone_number);
        et_sales_details_address = (EditText) findViewById(R.id.et_sales_details_address);
        et_sales_contant_way = (EditText) findViewById(R.id.et_sales_contant_way);
        et_sales_emails = (EditText) findViewById(R.id.et_sales_emails);
        et_sales_birthday = (EditText) findViewById(R.id.et_sales_birthday);
        et_sales_location = (EditText) findViewById(R.id.et_sales_location);
        et_sales_like = (EditText) findViewById(R.id.et_sales_like);
        et_sale_number = (EditText) findViewById(R.id.et_sale_number);
        et_sale_car_code = (EditText) findViewById(R.id.et_sale_car_code);
        et_sales_urgent_person_number = (EditText) findViewById(R.id.et_sales_urgent_person_number);
        et_sales_urgent_person = (EditText) findViewById(R.id.et_sales_urgent_person);

        tv_id_card_person = (TextView) findViewById(R.id.tv_id_card_person);
        tv_id_card_front = (TextView) findViewById(R.id.tv_id_card_front);
        tv_id_card_back = (TextView) findViewById(R.id.tv_id_card_back);
        tv_sales_province = (TextView) findViewById(R.id.tv_sales_province);
        tv_sales_city = (TextView) findViewById(R.id.tv_sales_city);
        tv_sales_area = (TextView) findViewById(R.id.tv_sales_area);

        tv_id_card_person_value = (TextView) findViewById(R.id.tv_id_card_person_value);
        tv_id_card_front_value = (TextView) findViewById(R.id.tv_id_card_front_value);
        tv_id_card_back_value = (TextView) findViewById(R.id.tv_id_card_back_value);

        if(!TextUtils.isEmpty(idCardPic1)){
            tv_id_card_front_value.setVisibility(View.VISIBLE);
        }else if(!TextUtils.isEmpty(idCardId2)){
            tv_id_card_back_value.setVisibility(View.VISIBLE);
        }else if(!TextUtils.isEmpty(InchPic)){
            tv_id_card_person_value.setVisibility(View.VISIBLE);
        }

        radiogroup_sales = (RadioGroup) findViewById(R.id.radiogroup_sales);
        rb_sex_man = (RadioButton) findViewById(R.id.rb_sex_man);
        rb_sex_woman = (RadioButton) findViewById(R.id.rb_sex_woman);
        // The sex listener is attached later in bindListener, so checking this button here does
        // not call it; sex keeps its initial 0, which matches the checked button.
        rb_sex_man.setChecked(true);

        radiogroup_sales1 = (RadioGroup) findViewById(R.id.radiogroup_sales1);
        rb_state_open = (RadioButton) findViewById(R.id.rb_state_open);
        rb_state_stop = (RadioButton) findViewById(R.id.rb_state_stop);
        rb_state_open.setChecked(true);
        // Runs right after the open button is checked, so state starts at 0 here.
        if(rb_state_open.isChecked()){
            state = 0;
        }
        if(rb_state_stop.isChecked()){
            state = 1;
        }

        bt_sales_enter = (Button) findViewById(R.id.bt_sales_enter);
    }

    /**
     * Wires up the form. The three photo labels set mFlag and open the picker, and the province,
     * city and area pickers cascade. The submit button validates before sending, and the three
     * value labels preview uploaded photos.
     */
    private void bindListener() {
        radiogroup_sales.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to sex, 0 for the man button and 1 for the woman button;
                // any other id leaves sex unchanged.
                if (checkedId == rb_sex_man.getId()) {
                    sex = 0;
                } else if (checkedId == rb_sex_woman.getId()) {
                    sex = 1;

                }
            }
        });

        tv_id_card_person.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Slot "0" gets the album-only dialog in ShowPickDialog, while slots "1" and "2"
                // also offer the camera.
                mFlag = "0";
                ShowPickDialog();

            }
        });
        tv_id_card_front.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFlag = "1";
                ShowPickDialog();

            }
        });
        tv_id_card_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFlag = "2";
                ShowPickDialog();

            }
        });

        tv_sales_province.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Choosing a province again first clears all three ids and labels, so a city or
                // area from an earlier province is never kept with a new one. The popup is shown
                // before the request, so its loading view stays visible while the top-level list
                // (parent id 0) loads.
                provinceIde = null;
                cityIde = null;
                areaIde = null;
                showPopupWindow(tv_sales_province);
                employeeAreaServices(remote, 0l);
                tv_sales_province.setText("请选择...");
                tv_sales_city.setText("请选择...");
                tv_sales_area.setText("请选择...");
            }
        });
        tv_sales_city.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The city list is queried with the chosen province id as parent. Without a
                // province, a toast asks for one and nothing is requested.
                if (provinceIde != null) {
                    employeeAreaServices(remote, provinceIde);
                    showPopupWindow(tv_sales_city);
                } else {
                    Toast.makeText(EmployeeAddActivity.this, "请先选择代理省", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_sales_area.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The area list needs both ids and is queried with the city id as parent. The
                // province check comes first, so with neither chosen the province toast is shown.
                if (provinceIde != null) {
                    if (cityIde != null) {
                        employeeAreaServices(remote, cityIde);
                        showPopupWindow(tv_sales_area);
                    } else {
                        Toast.makeText(EmployeeAddActivity.this, "请先选择代理市", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EmployeeAddActivity.this, "请先选择代理省", Toast.LENGTH_SHORT).show();
                }
            }
        });
        bt_sales_enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disables the button before sending so that repeated taps do not send the request
                // twice. callBackListener enables it again when an add reply is parsed or the
                // request fails.
                if(isValidateSuccessInfo()) {
                	bt_sales_enter.setEnabled(false);
                    addChannelPerson(remote);
                }
            }
        });
        tv_id_card_person_value.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each preview label does nothing until a successful upload sets its slot's URL.
                // After that it shows the remote image through the shared BitmapUtils.
                if(!TextUtils.isEmpty(InchPic)){
                    MTools.showImageViewDialog(EmployeeAddActivity.this,InchPic,bitmapUtils);
                }
            }
        });
        tv_id_card_front_value.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(idCardPic1)){
                    MTools.showImageViewDialog(EmployeeAddActivity.this,idCardPic1,bitmapUtils);
                }
            }
        });

        tv_id_card_back_value.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(idCardPic2)){
                    MTools.showImageViewDialog(EmployeeAddActivity.this,idCardPic2,bitmapUtils);
                }
            }
        });
    }

    /**
     * 獲取省市區golbal_area
     *
     * @param remote
     * @param parentId
     */
    public void employeeAreaServices(RemoteServiceManager remote, Long parentId) {
        // Sends one queryArea request whose QueryAreaIn carries parentId: 0 asks for the top
        // level, a province id for its cities and a city id for its areas. The map holds one
        // entry, so the loop makes one requestService call. The reply arrives in callBackListener
        // under the service name "queryArea".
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
                // An encoding failure is only logged; no reply follows, so an open popup keeps
                // showing its loading view.
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }

    }

    /**
     * 添加代理人
     *
     * @param remote
     */
    public void addChannelPerson(RemoteServiceManager remote) {
        // Builds the request straight from the form fields and the shared state. Text is copied as
        // typed, with no trimming. Fields that isValidateSuccessInfo does not check, such as
        // email, birthday or ID number, go out as empty strings when left blank.
        Map<String, Object> map = new HashMap<>();
        AddChannelPersonV2In addChannelPersonIn = new AddChannelPersonV2In();
        addChannelPersonIn.accountId = accountId;
        addChannelPersonIn.username = String.valueOf(et_sales_user_name.getText());
        addChannelPersonIn.name = String.valueOf(et_sales_name.getText());
        addChannelPersonIn.mobilePhone = String.valueOf(et_sales_phone_number.getText());
        addChannelPersonIn.urgentContact=String.valueOf(et_sales_urgent_person.getText());
        addChannelPersonIn.urgentContactPhone=String.valueOf(et_sales_urgent_person_number.getText());
        addChannelPersonIn.email=String.valueOf(et_sales_emails.getText());
        // state, sex and the photo ids and URLs come from fields set elsewhere: state in bindView,
        // sex by the radio listener and the photo pairs by the upload handler.
        addChannelPersonIn.state=state;
        addChannelPersonIn.inchPictureId=InchId;
        addChannelPersonIn.inchPicture=InchPic;
        addChannelPersonIn.password=String.valueOf(et_sales_password.getText());
        addChannelPersonIn.gender=sex;
        addChannelPersonIn.idCard=String.valueOf(et_sales_id_card.getText());
        addChannelPersonIn.birthday=String.valueOf(et_sales_birthday.getText());
        addChannelPersonIn.location=String.valueOf(et_sales_location.getText());
        addChannelPersonIn.hobby=String.valueOf(et_sales_like.getText());
        addChannelPersonIn.socialSecurityNumber=String.valueOf(et_sale_number.getText());
        addChannelPersonIn.driverLicenseNumber=String.valueOf(et_sale_car_code.getText());
        addChannelPersonIn.idCardFrontId=idCardId1;
        addChannelPersonIn.idCardFront=idCardPic1;
        addChannelPersonIn.idCardBackId=idCardId2;
        addChannelPersonIn.idCardBack=idCardPic2;
        // Only the area id is sent; the province and city ids serve only to load the lists. It is
        // null when no area was picked, since isValidateSuccessInfo does not look at it.
        addChannelPersonIn.areaId=areaIde;
        map.put("addChannelPerson", addChannelPersonIn);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                // The token is "2" here and "1" for queryArea, but callBackListener tells replies
                // apart by service name, not by this token.
                remote.requestService(this, key, "2", obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }

    }

    /**
     * 省市區frame
     *
     * @param textView
     */
    private void showPopupWindow(final TextView textView) {
        // Builds a new popup as wide as the label it drops down from. The popup shows its loading
        // view until callBackListener sets the list adapter. An empty BitmapDrawable background
        // together with outside-touchable lets a tap outside the popup dismiss it.
        try {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.pop_window_list, null);
            popupWindow = new PopupWindow(view, textView.getWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popListView = (ListView) view.findViewById(R.id.list_view);
            popLoadingView = view
                    .findViewById(R.id.include_loading);
            popLoadingView.setVisibility(View.VISIBLE);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(textView);
            // One item listener serves all three pickers. It sets the label's text and stores the
            // item's id in the field picked by the label's view id. Any exception while building
            // the popup is printed, and then no popup appears.
            if (popListView != null) {
                popListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                if (popupWindow != null) {
                                    popupWindow.dismiss();
                                }
                                // popItemAdapter is the adapter last set by a queryArea reply; the
                                // list has rows to click only after such a reply has filled it.
                                textView.setText(popItemAdapter.getItem(position).name);
                                switch (textView.getId()) {
                                    case R.id.tv_sales_province:
                                        provinceIde = popItemAdapter.getItem(position).id;
                                        break;
                                    case R.id.tv_sales_city:
                                        cityIde = popItemAdapter.getItem(position).id;
                                        break;
                                    case R.id.tv_sales_area:
                                        areaIde = popItemAdapter.getItem(position).id;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles replies for both services by name, and each branch parses the JSON message with Gson
     * into its own output type. A reply that parses to null is ignored apart from the final log
     * line.
     */
    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ("queryArea".equals(service_name)) {
                QueryAreaOut qo = gson.fromJson(message, QueryAreaOut.class);
                if (qo != null) {
                    // retStatus "1" means success. The adapter is built only for a non-empty list,
                    // but the loading view is hidden either way, so an empty reply leaves an empty
                    // popup. Any other status shows retMsg and closes the popup.
                    if ("1".equals(qo.retStatus)) {
                        list = qo.areaInfos;
                        if (list != null && list.size() > 0) {
                            popItemAdapter = new MyAdapter(EmployeeAddActivity.this, list);
                            popListView.setAdapter(popItemAdapter);
                        }
                        popLoadingView.setVisibility(View.GONE);
                    } else if (!"1".equals(qo.retStatus)) {
                        Toast.makeText(EmployeeAddActivity.this, qo.retMsg, Toast.LENGTH_LONG).show();
                        popupWindow.dismiss();
                    }
                }
            }
            // This check does not depend on the queryArea branch above; every reply, whatever its
            // service, is logged at the end.
            if ("addChannelPerson".equals(service_name)) {
                AddChannelPersonOut addChannelPersonOut = gson.fromJson(message, AddChannelPersonOut.class);
                if (addChannelPersonOut != null) {
                    // The button is enabled again for every parsed add reply, before its status is
                    // examined.
                    bt_sales_enter.setEnabled(true);
                    // Status "1" opens SystemManage, limited to this app's package, and finishes
                    // this screen. "2" hands retMsg to MTools.retStatus, and any other status
                    // shows retMsg as a toast.
                    if ("1".equals(addChannelPersonOut.retStatus)) {
                        Toast.makeText(EmployeeAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(EmployeeAddActivity.this, SystemManage.class).setPackage("velriro.com.clh_channel");
                        startActivity(intent);
                        finish();
                    } else if ("2".equals(addChannelPersonOut.retStatus)) {
                        MTools.retStatus(gson, addChannelPersonOut.retMsg, EmployeeAddActivity.this);
                    } else {
                        Toast.makeText(EmployeeAddActivity.this, addChannelPersonOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
            // Only a failed add request is handled: it enables the submit button again and shows a
            // network toast. A failed area query is only logged, so its popup keeps loading.
            if ("addChannelPerson".equals(service_name)) {
                bt_sales_enter.setEnabled(true);
                Toast.makeText(EmployeeAddActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Lists area names for the popup. getItem returns the AreaInfo itself so the click listener
     * can read its name and id, and getItemId returns the position.
     */
    class MyAdapter extends BaseAdapter {

        private Context context;
        private List<QueryAreaOut.AreaInfo> list;
        private LayoutInflater Inflater;

        MyAdapter(Context context, List<QueryAreaOut.AreaInfo> list) {

            this.context = context;
            this.list = list;
            this.Inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The list is never null or empty here, because callBackListener builds an adapter
            // only for a non-empty list.
            return list.size();
        }

        @Override
        public QueryAreaOut.AreaInfo getItem(int item) {
            return list.get(item);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row inflates pop_item and gets a fresh holder, while a recycled row takes its
            // holder from the tag. The tag is set again on every call.
            if (convertView == null) {
                convertView = Inflater.inflate(R.layout.pop_item,
                        null);

                holder = new ViewHolder();
                holder.text_item = (TextView) convertView
                        .findViewById(R.id.tv1);


            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            holder.text_item.setText(list.get(position).name);
            convertView.setTag(holder);


            return convertView;
        }

        class ViewHolder {
            private TextView text_item;

        }
    }

    //验证输入信息
    private boolean isValidateSuccessInfo() {
        // Checks fields in a fixed order and stops at the first failure, showing a toast for it;
        // it returns true only when every check passes. The order is: user name present and at
        // least 4 characters, name present, phone present and exactly 11 characters, then InchId
        // set. Last come password present and password equal to its confirmation. For example,
        // user name "abc" fails the length check even if every other field is empty.
        boolean flag = false;
        try {
            if (!MTools.isEmptyOrNull(et_sales_user_name.getText().toString())) {
            	if (et_sales_user_name.getText().toString().length() >= 4) {
                if (!MTools.isEmptyOrNull(et_sales_name.getText().toString())) {
                    if (!MTools.isEmptyOrNull(et_sales_phone_number.getText().toString())) {
                        // The check counts characters only, so any 11 characters pass, digits or
                        // not.
                        if (et_sales_phone_number.getText().length() == 11) {
                            // InchId is set only by a finished upload for slot "0", so the
                            // one-inch photo must be uploaded before submitting; the two ID card
                            // slots are not required here.
                            if (!MTools.isEmptyOrNull(InchId)) {
                                if (MTools.isEmptyOrNull(et_sales_password.getText().toString())) {
                                    Toast.makeText(EmployeeAddActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
                                } else if (!et_sales_password.getText().toString().equals(et_sales_confirm_password.getText().toString())) {
                                    Toast.makeText(EmployeeAddActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                                } else {
                                    flag = true;
                                }
                            } else {
                                Toast.makeText(EmployeeAddActivity.this, "请上传一寸照片", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Toast.makeText(EmployeeAddActivity.this, "请填写正确手机号码", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(EmployeeAddActivity.this, "请填写手机号码", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(EmployeeAddActivity.this, "请填写姓名", Toast.LENGTH_SHORT).show();

                }
            	} else {
            		Toast.makeText(EmployeeAddActivity.this, "用户名长度为4-20之间", Toast.LENGTH_SHORT).show();
            	}
            } else {
            	Toast.makeText(EmployeeAddActivity.this, "请填写用户名", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(EmployeeAddActivity.this, "请确认代理信息", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    //去上传图片
    private String[] cameraOptions = {"手机相册中选择", "拍照"};
    /**
     * The dialog item index is the switch key in ShowPickDialog: 0 opens the album and 1 the
     * camera, so the camera must stay second in cameraOptions. albumOnlyOptions can only ever
     * yield 0.
     */
    private String[] albumOnlyOptions = {"手机相册中选择"};

    private void ShowPickDialog() {
        // mFlag is always set by a label click before this runs. Slot "0" gets only the album
        // option; slots "1" and "2" get both album and camera.
        if (mFlag.equals("0")) {
            new AlertDialog.Builder(this).setItems(albumOnlyOptions,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // 图片保存目录
                            imagePath = Environment.getExternalStorageDirectory().getPath() + "/qhb_image";
                            // 拍照后的图片名称
                            imageName = System.currentTimeMillis() + ".jpg";

                            // A fresh file name, the current time in milliseconds plus ".jpg", is
                            // chosen on every pick. It is stored in the static imagePath and
                            // imageName fields so that onActivityResult and setPicToView find the
                            // same file later. The write check runs only when the folder did not
                            // exist before; if the check fails, the dialog stops with a toast.
                            File createPath = new File(imagePath);
                            if (!createPath.exists()) {
                                createPath.mkdir();
                                if (!createPath.canWrite()) {
                                    Toast.makeText(EmployeeAddActivity.this,
                                            "没有找到SD卡或您的SD卡无法保存文件，请检查系统设置",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            switch (which) {
                                case 0:
                                    try {
                                        Intent intent = new Intent(
                                                Intent.ACTION_PICK, null);
                                        intent.setDataAndType(
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                "image/*");
                                        // The album result comes back as CAMERA_WITH_DATA,
                                        // carrying the picked image's Uri in the returned intent.
                                        startActivityForResult(intent, CAMERA_WITH_DATA);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(
                                                EmployeeAddActivity.this,
                                                "调用系统相册功能失败",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 1:
                                    try {
                                        Intent intent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The camera writes its photo to imagePath/imageName and
                                        // returns as CAMERA_WITH_DATA_1 without data, which is why
                                        // that result branch rebuilds the path from the static
                                        // fields.
                                        intent.putExtra(
                                                MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(new File(
                                                        imagePath, imageName)));
                                        startActivityForResult(intent, CAMERA_WITH_DATA_1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(
                                                EmployeeAddActivity.this,
                                                "调用系统相机功能失败",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                        }
                    }).show();
        } else {
            new AlertDialog.Builder(this).setItems(cameraOptions,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // 图片保存目录
                            imagePath = Environment.getExternalStorageDirectory().getPath() + "/qhb_image";
                            // 拍照后的图片名称
                            imageName = System.currentTimeMillis() + ".jpg";

                            File createPath = new File(imagePath);
                            if (!createPath.exists()) {
                                createPath.mkdir();
                                if (!createPath.canWrite()) {
                                    Toast.makeText(EmployeeAddActivity.this,
                                            "没有找到SD卡或您的SD卡无法保存文件，请检查系统设置",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            // Same steps as the album-only dialog above, except that which can
                            // also be 1 here, which starts the camera.
                            switch (which) {
                                case 0:
                                    try {
                                        Intent intent = new Intent(
                                                Intent.ACTION_PICK, null);
                                        intent.setDataAndType(
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                "image/*");
                                        startActivityForResult(intent, CAMERA_WITH_DATA);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(
                                                EmployeeAddActivity.this,
                                                "调用系统相册功能失败",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 1:
                                    try {
                                        Intent intent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(
                                                MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(new File(
                                                        imagePath, imageName)));
                                        startActivityForResult(intent, CAMERA_WITH_DATA_1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(
                                                EmployeeAddActivity.this,
                                                "调用系统相机功能失败",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                        }
                    }).show();
        }
    }

    /**
     * Static, so every instance of this activity shares them. shop_photo and id hold the last
     * upload's URL and file id until the handler copies them into the slot named by mFlag.
     */
    private static String shop_photo_http;
    private static String shop_photo;
    private static String id;
    private static String imagePath;
    private static String imageName;

    /**
     * Request codes for startActivityForResult. onActivityResult acts only on CAMERA_WITH_DATA
     * (album pick), CAMERA_WITH_DATA_1 (camera) and PHOTO_PICKED_WITH_DATA (crop).
     */
    private static final int CAMERA_WITH_DATA = 10;
    private static final int CAMERA_WITH_DATA_1 = 12;
    private static final int CAMERA_WITH_DATA_2 = 13;
    private static final int CAMERA_WITH_DATA_3 = 14;
    private static final int CAMERA_WITH_DATA_4 = 15;
    private static final int CAMERA_WITH_DATA_5 = 16;
    private static final int PHOTO_PICKED_WITH_DATA = 18;
    private static final int PHOTO_PICKED_WITH_DATA_1 = 1;
    private static final int PHOTO_PICKED_WITH_DATA_2 = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album and camera results each start the crop activity through doCropPhoto. The crop
        // result then comes back as PHOTO_PICKED_WITH_DATA and goes on to setPicToView.
        switch (requestCode) {
            case CAMERA_WITH_DATA:
                Log.i(tag, "onActivityResult 直接从相册获取");
                // A cancelled album pick returns null data and is ignored; this branch does not
                // look at resultCode.
                if (data != null) {
                    try {
                        doCropPhoto(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(EmployeeAddActivity.this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case CAMERA_WITH_DATA_1:

                Log.i(tag, "onActivityResult 调用相机拍照");
                // The camera returns no data, so only resultCode shows success; after a cancel
                // nothing is cropped.
                if (resultCode != RESULT_OK) {
                    break;
                }
                try {
                    File temp = new File(imagePath + "/" + imageName);
                    doCropPhoto(Uri.fromFile(temp));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(EmployeeAddActivity.this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case PHOTO_PICKED_WITH_DATA:
                Log.v(tag, "onActivityResult 取得裁剪后的图片");
                if (data != null) {
                    setPicToView(data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes bmp as JPEG at quality 100 to path and returns the result of compress. A null bitmap
     * returns false. If the file cannot be opened, stream stays null, and the next call throws
     * into the outer catch, which also returns false.
     */
    public boolean saveBitmap2file(Bitmap bmp, String path) {
        try {
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            int quality = 100;
            OutputStream stream = null;
            try {
                stream = new FileOutputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (bmp != null) {
                boolean saved = bmp.compress(format, quality, stream);
                stream.close();
                return saved;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //上传裁剪后的照片
    private void setPicToView(Intent picdata) {
        // The crop intent asked for return-data, so the cropped bitmap arrives as the "data"
        // extra. It is saved over imagePath/imageName, the name chosen in ShowPickDialog, and that
        // file is what gets uploaded. A failed save shows a toast and skips the upload.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            String url = imagePath + "/" + imageName;
            Log.v(tag, "upload local image = " + url);
            if (saveBitmap2file(photo, url)) {
                try {

                    Log.d(tag, "Ready to upload");
                    uploadIconDialog(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(EmployeeAddActivity.this, "头像裁剪失败，请重新设置",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * @param iconUrl
     * @throws Exception
     * @方法说明:上传头像
     * @方法名称:uploadIconDialog
     */
    public void uploadIconDialog(final String iconUrl) throws Exception {
        // Shows a horizontal progress dialog, then uploads the file at iconUrl with fileType "1"
        // on a new thread. Progress and results come back through the handler created below.
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("文件操作");
            progressDialog.setMessage("正在上传，请稍后...");
            progressDialog.setCancelable(true);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setSecondaryProgress(0);
            progressDialog.setIndeterminate(false);
            // The cancel listener is empty. Pressing the button still closes the dialog, but
            // nothing stops the upload thread, and its messages keep arriving.
            progressDialog.setButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Upload messages: what 0 closes the dialog with a failure toast. 1 parses obj's
                // text as the new progress value. 2 casts obj to ResultBean and stores its file
                // URL and id.
                switch (msg.what) {
                    case 0:
                        try {
                            progressDialog.dismiss();
                            Toast.makeText(EmployeeAddActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            progressDialog.setProgress(Integer.parseInt(msg.obj
                                    .toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            resultBean = (ResultBean) msg.obj;
                            if (resultBean != null) {
                                shop_photo = resultBean.getFileUrl();
                                id = resultBean.getFileId();

                                // The result goes into the pair named by mFlag at the moment the
                                // message arrives, and the matching preview label becomes visible.
                                // For slot "0" this sets InchId, which isValidateSuccessInfo
                                // requires. An empty URL is still stored, though the toast below
                                // then reports failure.
                                if(mFlag.equals("1")){
                                    idCardPic1 = shop_photo;
                                    idCardId1 = id;
                                    tv_id_card_front_value.setVisibility(View.VISIBLE);
                                }else if(mFlag.equals("2")){
                                    idCardPic2 = shop_photo;
                                    idCardId2 = id;
                                    tv_id_card_back_value.setVisibility(View.VISIBLE);
                                }else if(mFlag.equals("0")){
                                    InchPic = shop_photo;
                                    InchId = id;
                                    tv_id_card_person_value.setVisibility(View.VISIBLE);
                                }

                                progressDialog.dismiss();
                                if (!MTools.isEmptyOrNull(shop_photo)) {
                                    Log.e("123456789"," shop_photo  "   +    shop_photo   +"  id   "     +   id);
                                    Log.e("123456789"," idCardPic1  "   +    idCardPic1   +"  idCardId1   "     +   idCardId1);
                                    Log.e("123456789"," idCardPic2  "   +    idCardPic2   +"  idCardId2   "     +   idCardId2);
                                    Toast.makeText(EmployeeAddActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(EmployeeAddActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // The upload runs off the UI thread, and the handler is passed to HttpPostUtil.uploadFile
        // for its messages. Any exception sends message 0, so the dialog closes with a failure
        // toast.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    String httpUrl = "https://files.example/api/fileManage/file/tempUpload";
                    Log.v(tag, "upload httpUrl = " + httpUrl);
                    if (!TextUtils.isEmpty(httpUrl)) {
                        HttpPostUtil util = new HttpPostUtil(httpUrl);

                        util.addTextParameter("fileType", "1");
                        util.addFileParameter("file", new File(iconUrl));
                        try {
                            // The bar's maximum becomes the file size in KiB, rounded. For
                            // example, a 1536-byte file gives 1536 / 1024.0 = 1.5, which rounds to
                            // 2. If this step throws, the maximum stays at 100.
                            progressDialog.setMax((int) Math.round(new File(iconUrl).length() / 1024.0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        util.uploadFile(handler);

                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Starts the crop activity on uri; its result returns to onActivityResult as
     * PHOTO_PICKED_WITH_DATA.
     */
    protected void doCropPhoto(Uri uri) {
        Intent intent = startPhotoZoom(uri);
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }

    public Intent startPhotoZoom(Uri uri) {
        // Asks for a 150 by 150 crop returned inline as the "data" extra, which setPicToView
        // reads; no output file is set for the crop.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 是否可裁剪
        intent.putExtra("crop", "true");
        // 输出图片的大小
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // 裁剪后返回数据
        intent.putExtra("return-data", true);
        return intent;
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration and binding from onCreate before the activity is destroyed;
        // remote is null only if onCreate never reached its assignment.
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        super.onDestroy();
    }
}
