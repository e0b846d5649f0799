/*
 * Shows one channel salesperson's record loaded from a remote service, and lets the user either
 * change only the commission ratio or switch to a full edit that also covers area and three
 * photos. onCreate binds the views, locks them through details(), and sends
 * queryChannelPersonInfo. Every reply comes back through callBackListener, which branches on the
 * service name, the same string each request method uses as its map key. The confirm button sends
 * modifyChannelPerson once the action-bar item has set editing; otherwise it validates and sends
 * updateChannelPersonCommission. The three area labels chain queryArea requests into a popup list,
 * each level using the id picked at the level above. A photo travels from mFlag through the pick
 * dialog, onActivityResult, the crop activity, a saved JPEG and a background upload, whose handler
 * writes the returned URL and id into the slot that mFlag names.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.ModifyChannelPersonIn;
import com.dorbebex.shopex.app.dto.channel.ModifyChannelPersonOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelPersonInfoIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelPersonInfoOut;
import com.dorbebex.shopex.app.dto.channel.UpdateChannelPersonCommissionIn;
import com.dorbebex.shopex.app.dto.channel.UpdateChannelPersonCommissionOut;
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
import velriro.com.clh_channel.tool.Constant;
import velriro.com.clh_channel.tool.HttpPostUtil;
import velriro.com.clh_channel.tool.MTools;
import velriro.com.clh_channel.tool.Tools;

/**
 * 业务员信息界面
 *
 */
public class EmployeeDetailsActivity extends BaseFlingRightActivity {
    /**
     * Tag for every log line written by this activity.
     */
    public static final String tag = EmployeeDetailsActivity.class.getSimpleName();
    /**
     * Created anew by each uploadIconDialog call and shared with that call's handler and upload
     * thread, which update and dismiss it.
     */
    private ProgressDialog progressDialog;

    /**
     * Singleton fetched, registered and bound in onCreate and released in onDestroy; every request
     * here goes through it with callBackListener.
     */
    RemoteServiceManager remote;
    LoginOut loginOut;
    /**
     * Taken from the logged-in account; stays 0 when Tools.GetLoginOut() returns null.
     */
    long accountId;
    private View change_sale_basic;
    private ListView popListView;
    /**
     * tv_text is held as an EditText despite its prefix and shows the shop ratio from the query
     * reply.
     */
    private EditText et_sales_user_name, et_sales_name, et_sales_password, et_sales_id_card, et_sales_phone_number, et_sales_details_address, et_sales_contant_way, et_sales_emails, et_sales_birthday, et_sales_location, et_sales_like,
            et_sale_number, et_sale_car_code, tv_text, et_urgent_person, et_urgent_person_number, et_sale_money;
    private TextView tv_sales_province, tv_sales_city, tv_agent_area, tv_id_card_person, tv_id_card_front, tv_id_card_back, tv_id_card_person_value, tv_id_card_front_value, tv_id_card_back_value, tv_look_card_person,
            tv_look_card_front, tv_look_card_back;
    private RadioButton rb_sex_man, rb_sex_woman, rb_state_open, rb_state_stop;
    private View ll_sales_password, ll_sales_address;
    private View ll_sale_bt;
    private LinearLayout ll_sale_money;

    private Button bt_sale_employee_yes;
    /**
     * False until the action-bar item is chosen; the confirm button reads it to pick between the
     * full modify request and the commission-only update.
     */
    private boolean editing;
    private PopupWindow popupWindow;
    /**
     * Replaced on each successful queryArea reply that has a non-empty list; the popup's item
     * click reads names and ids from it.
     */
    MyAdapter popItemAdapter;
    private List<QueryAreaOut.AreaInfo> list;
    private Gson gson;
    /**
     * Intent extra read in onCreate; details() shows the commission row and confirm button for
     * "1", hides them for "0", and leaves the layout's own visibility for any other value.
     */
    private String hasShops;
    /**
     * Record id from the "PersonInfo_id" extra; 0 means there is no record and the screen closes.
     */
    private Long personInfo_id = null;
    /**
     * Server id and URL pairs for the salesperson photo, ID card front and ID card back; filled
     * from the query reply, replaced by finished uploads, and sent back with modifyChannelPerson.
     */
    private String InchId, InchPic, idCardId1, idCardPic1, idCardId2, idCardPic2;
    private View popLoadingView;
    /**
     * Ids picked in the province, city and area popups; opening the province popup resets all
     * three to null, and only areaIde goes into the modify request.
     */
    private Long provinceIde = null;
    private Long cityIde = null;
    private Long areaIde = null;
    /**
     * Photo slot for the current pick: "0" salesperson photo, "1" ID front, "2" ID back. A label
     * click sets it before ShowPickDialog, which calls equals on it, and it is read again when the
     * upload reply arrives.
     */
    private String mFlag = null;
    /**
     * 0/1 codes for gender and state; seeded from the query reply and overwritten from the checked
     * radio button when the modify request is built.
     */
    private Integer sex, state = null;
    /**
     * Trimmed commission text stored by isValidateSuccessInfo and sent by
     * updateChannelPersonCommission, so validation has to run first.
     */
    String sale_money;
    private ListView lv_shop;
    /**
     * Last parsed query reply. Validation compares the new commission with its commissionRatio, so
     * before the reply arrives that check throws, is caught, and the user gets the confirm-info
     * toast.
     */
    private QueryChannelPersonInfoOut qcpifo = null;
    private ResultBean resultBean;
    String role;
    /**
     * Replaced per upload; receives what 0 failure, what 1 progress and what 2 result messages
     * from the upload thread.
     */
    private Handler handler;
    BitmapUtils bitmapUtils;


    // 系统相册、相机请求码
    private static final int CAMERA_WITH_DATA_0 = 20;
    /**
     * Gallery picks return with 20 and camera shots with 21; both continue into the crop activity,
     * whose result uses 101.
     */
    private static final int CAMERA_WITH_DATA_1 = 21;
    //已经上传过的图片
    private static String imagePath, imageName, shop_photo, shop_photo_http, id;
    /**
     * The crop result carries the cropped bitmap in its "data" extra. The static imagePath and
     * imageName above are set in the pick dialog and read back in onActivityResult and
     * setPicToView, so the file location is kept between the launched activities.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 101; /* 裁剪图片的请求码 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().setTitle("业务员详情");
        setContentView(R.layout.change_sale_activity_head);

        // Registration and binding come before any request below is sent.
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();

        // Read before bindView, because details() at the end of bindView uses it; bindListener in
        // turn needs the views that bindView looks up.
        hasShops = this.getIntent().getStringExtra("hasShops");
        bindView();
        bindListener();

        // Falls back to MyApplication.getBitmapUtils when the application's static field is null;
        // the photo viewers use it to load images.
        bitmapUtils = MyApplication.bitmapUtils;
        if (bitmapUtils == null) {
            bitmapUtils = MyApplication.getBitmapUtils(getApplicationContext());
        }
        // Without a login, accountId keeps 0 and the query still goes out with that value.
        if (Tools.GetLoginOut() != null) {
            loginOut = Tools.GetLoginOut();
            accountId = loginOut.accountId;
        }
        try {
            // getLongExtra returns a primitive that is boxed here, so the value is never null; a
            // missing extra yields the default 0, which shows the no-details toast and finishes.
            personInfo_id = getIntent().getLongExtra("PersonInfo_id", 0);
            if (personInfo_id == null | personInfo_id == 0) {
                toastShort("暂无业务员详情");
                finish();
            } else {
                // The reply fills the form in the queryChannelPersonInfo branch of
                // callBackListener.
                queryChannelPersonInfo(remote, accountId, personInfo_id);//详情
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定布局
     */
    private void bindView() {
        // Most form views live inside the included change_sale_basic layout and are looked up
        // through it; the confirm button row comes from the activity root.
        change_sale_basic = findViewById(R.id.change_sale_basic);

        et_sales_user_name = (EditText) change_sale_basic.findViewById(R.id.et_sales_user_name);
        et_sales_name = (EditText) change_sale_basic.findViewById(R.id.et_sales_name);
        et_sales_password = (EditText) change_sale_basic.findViewById(R.id.et_sales_password);
        et_sales_id_card = (EditText) change_sale_basic.findViewById(R.id.et_sales_id_card);
        et_sales_phone_number = (EditText) change_sale_basic.findViewById(R.id.et_sales_phone_number);
        et_sales_details_address = (EditText) change_sale_basic.findViewById(R.id.et_sales_details_address);
        et_sales_contant_way = (EditText) change_sale_basic.findViewById(R.id.et_sales_contant_way);
        et_sales_emails = (EditText) change_sale_basic.findViewById(R.id.et_sales_emails);
        et_sales_birthday = (EditText) change_sale_basic.findViewById(R.id.et_sales_birthday);
        et_sales_location = (EditText) change_sale_basic.findViewById(R.id.et_sales_location);
        et_sales_like = (EditText) change_sale_basic.findViewById(R.id.et_sales_like);

        et_sale_number = (EditText) change_sale_basic.findViewById(R.id.et_sale_number);
        et_sale_car_code = (EditText) change_sale_basic.findViewById(R.id.et_sale_car_code);
        tv_text = (EditText) change_sale_basic.findViewById(R.id.tv_text);
        et_urgent_person = (EditText) change_sale_basic.findViewById(R.id.et_urgent_person);
        et_urgent_person_number = (EditText) change_sale_basic.findViewById(R.id.et_urgent_person_number);


        tv_sales_province = (TextView) change_sale_basic.findViewById(R.id.tv_sales_province);
        tv_sales_city = (TextView) change_sale_basic.findViewById(R.id.tv_sales_city);
        tv_agent_area = (TextView) change_sale_basic.findViewById(R.id.tv_agent_area);

        tv_id_card_person = (TextView) change_sale_basic.findViewById(R.id.tv_id_card_person);
        tv_id_card_front = (TextView) change_sale_basic.findViewById(R.id.tv_id_card_front);
        tv_id_card_back = (TextView) change_sale_basic.findViewById(R.id.tv_id_card_back);

        tv_id_card_person_value = (TextView) change_sale_basic.findViewById(R.id.tv_id_card_person_value);
        tv_id_card_front_value = (TextView) change_sale_basic.findViewById(R.id.tv_id_card_front_value);
        tv_id_card_back_value = (TextView) change_sale_basic.findViewById(R.id.tv_id_card_back_value);

        tv_look_card_person = (TextView) change_sale_basic.findViewById(R.id.tv_look_card_person);
        tv_look_card_front = (TextView) change_sale_basic.findViewById(R.id.tv_look_card_front);
        tv_look_card_back = (TextView) change_sale_basic.findViewById(R.id.tv_look_card_back);
        rb_sex_man = (RadioButton) change_sale_basic.findViewById(R.id.rb_sex_man);
        rb_sex_woman = (RadioButton) change_sale_basic.findViewById(R.id.rb_sex_woman);
        ll_sales_password = change_sale_basic.findViewById(R.id.ll_sales_password);
        ll_sales_address = change_sale_basic.findViewById(R.id.ll_sales_address);
        ll_sale_bt = findViewById(R.id.ll_sale_bt);

        bt_sale_employee_yes = (Button) ll_sale_bt.findViewById(R.id.bt_sale_employee_yes);

        rb_state_open = (RadioButton) change_sale_basic.findViewById(R.id.rb_state_open);
        rb_state_stop = (RadioButton) change_sale_basic.findViewById(R.id.rb_state_stop);
        et_sale_money = (EditText) change_sale_basic.findViewById(R.id.et_sale_money);
        lv_shop = (ListView) change_sale_basic.findViewById(R.id.lv_shop);
        ll_sale_money = (LinearLayout) change_sale_basic.findViewById(R.id.ll_sale_money);
        // Applies the read-only state right away, so the form is locked while the query reply is
        // pending and after the reply fills it.
        details();//查看
    }

    /**
     * 绑定监听
     */
    private void bindListener() {
        tv_sales_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the province list clears the three ids and labels, since a new province
                // makes the city and area below it stale; parent id 0 asks for the top level. The
                // queryArea reply writes into popListView and popLoadingView, which
                // showPopupWindow creates.
                provinceIde = null;
                cityIde = null;
                areaIde = null;
                showPopupWindow(tv_sales_province);
                areaServices(remote, 0L);
                tv_sales_province.setText("请选择...");
                tv_sales_city.setText("请选择...");
                tv_agent_area.setText("请选择...");
            }
        });
        tv_sales_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cities are requested as children of the picked province id; without one, only a
                // toast appears.
                if (provinceIde != null) {
                    areaServices(remote, provinceIde);
                    showPopupWindow(tv_sales_city);
                } else {
                    Toast.makeText(EmployeeDetailsActivity.this, "请先选择代理省", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_agent_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Areas need both a province and a city; the toast names the level that is
                // missing.
                if (provinceIde != null) {
                    if (cityIde != null) {
                        areaServices(remote, cityIde);
                        showPopupWindow(tv_agent_area);
                    } else {
                        Toast.makeText(EmployeeDetailsActivity.this, "请先选择代理市", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EmployeeDetailsActivity.this, "请先选择代理省", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //业务员照片
        tv_id_card_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" limits the pick dialog to the gallery; "1" and "2" below also offer the
                // camera.
                mFlag = "0";
                ShowPickDialog();
            }
        });
        //身份证正面
        tv_id_card_front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFlag = "1";
                ShowPickDialog();
            }
        });
        //身份证反面
        tv_id_card_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFlag = "2";
                ShowPickDialog();
            }
        });

        //业务员照片
        tv_look_card_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens until a URL is known, either from the query reply or from a
                // finished upload.
                if (!TextUtils.isEmpty(InchPic)) {
                    MTools.showImageViewDialog(EmployeeDetailsActivity.this, InchPic, bitmapUtils);
                }
            }
        });
        //身份证正面
        tv_look_card_front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(idCardPic1)) {
                    MTools.showImageViewDialog(EmployeeDetailsActivity.this, idCardPic1, bitmapUtils);
                }
            }
        });
        //身份证反面
        tv_look_card_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(idCardPic2)) {
                    MTools.showImageViewDialog(EmployeeDetailsActivity.this, idCardPic2, bitmapUtils);
                }
            }
        });
        bt_sale_employee_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the whole record is sent without validation. Otherwise only the
                // commission goes out, after isValidateSuccessInfo has passed and stored
                // sale_money. The button stays disabled until callBackListener or onRequestFailed
                // re-enables it, which blocks duplicate submissions.
                if (editing) {
                    modifyChannelPerson(remote);
                } else if (isValidateSuccessInfo()) {
                    bt_sale_employee_yes.setEnabled(false);
                    updateChannelPersonCommission(remote, accountId, personInfo_id);
                }
            }
        });
        //业务员照片
        tv_id_card_person_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These labels become visible only after the handler receives an upload result,
                // and they open the newly uploaded image.
                if (!TextUtils.isEmpty(InchPic)) {
                    MTools.showImageViewDialog(EmployeeDetailsActivity.this, InchPic, bitmapUtils);
                }
            }
        });
        //身份证正面
        tv_id_card_front_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(idCardPic1)) {
                    MTools.showImageViewDialog(EmployeeDetailsActivity.this, idCardPic1, bitmapUtils);
                }
            }
        });
        //身份证反面
        tv_id_card_back_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(idCardPic2)) {
                    MTools.showImageViewDialog(EmployeeDetailsActivity.this, idCardPic2, bitmapUtils);
                }
            }
        });
    }

    /**
     * 查看
     */
    private void details() {
        // hasShops "0" hides the commission row and the confirm button, leaving a view-only screen
        // until edit() shows the button again.
        if ("0".equals(hasShops)) {
            ll_sale_money.setVisibility(View.GONE);
            ll_sale_bt.setVisibility(View.GONE);
            et_sale_money.setEnabled(false);
        } else if ("1".equals(hasShops)) {
            ll_sale_money.setVisibility(View.VISIBLE);
            ll_sale_bt.setVisibility(View.VISIBLE);
            et_sale_money.setEnabled(true);
        }
        et_sales_user_name.setEnabled(false);
        et_sales_name.setEnabled(false);
        et_sales_password.setEnabled(false);
        et_sales_id_card.setEnabled(false);
        et_sales_phone_number.setEnabled(false);
        tv_id_card_front.setEnabled(false);
        tv_id_card_back.setEnabled(false);

        et_sales_details_address.setEnabled(false);
        et_sales_contant_way.setEnabled(false);
        et_sales_emails.setEnabled(false);
        et_sales_birthday.setEnabled(false);
        et_sales_location.setEnabled(false);

        et_sales_like.setEnabled(false);
        et_sale_number.setEnabled(false);
        et_sale_car_code.setEnabled(false);
        et_urgent_person.setEnabled(false);
        et_urgent_person_number.setEnabled(false);
        tv_text.setEnabled(false);

        rb_sex_man.setEnabled(false);
        rb_sex_woman.setEnabled(false);
        rb_state_open.setEnabled(false);
        rb_state_stop.setEnabled(false);

        // View mode shows the look links for the three photos and hides both the upload labels and
        // the value labels; the password and address rows are hidden, and edit() does not bring
        // them back.
        tv_look_card_person.setVisibility(View.VISIBLE);
        tv_look_card_front.setVisibility(View.VISIBLE);
        tv_look_card_back.setVisibility(View.VISIBLE);

        ll_sales_password.setVisibility(View.GONE);
        ll_sales_address.setVisibility(View.GONE);

        tv_id_card_front.setVisibility(View.GONE);
        tv_id_card_back.setVisibility(View.GONE);
        tv_id_card_person.setVisibility(View.GONE);

        tv_id_card_person_value.setVisibility(View.GONE);
        tv_id_card_front_value.setVisibility(View.GONE);
        tv_id_card_back_value.setVisibility(View.GONE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single action item that is always shown; onOptionsItemSelected does not check which
        // item fired.
        menu.add("修改").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    // The action bar's 修改 switches the form to edit mode, whose confirm button saves it all.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Setting editing before edit() makes the next confirm tap send modifyChannelPerson.
        editing = true;
        edit();
        return true;
    }

    /**
     * 编辑
     */
    private void edit() {
        // Unlocks most form fields and all radio buttons; user name, phone, address, emergency
        // contact fields and tv_text stay locked. The confirm row is shown even when hasShops was
        // "0", and the look links give way to the upload labels.
        et_sales_name.setEnabled(true);
        et_sales_password.setEnabled(true);
        et_sales_id_card.setEnabled(true);
        et_sales_contant_way.setEnabled(true);
        tv_id_card_front.setEnabled(true);
        tv_id_card_back.setEnabled(true);
        et_sales_emails.setEnabled(true);
        et_sales_birthday.setEnabled(true);
        et_sales_location.setEnabled(true);
        et_sales_like.setEnabled(true);
        et_sale_number.setEnabled(true);
        et_sale_car_code.setEnabled(true);
        et_sale_money.setEnabled(true);
        rb_sex_woman.setEnabled(true);
        rb_sex_man.setEnabled(true);
        rb_state_open.setEnabled(true);
        rb_state_stop.setEnabled(true);
        ll_sale_bt.setVisibility(View.VISIBLE);
        tv_look_card_person.setVisibility(View.GONE);
        tv_look_card_front.setVisibility(View.GONE);
        tv_look_card_back.setVisibility(View.GONE);
        tv_id_card_front.setVisibility(View.VISIBLE);
        tv_id_card_back.setVisibility(View.VISIBLE);
        tv_id_card_person.setVisibility(View.VISIBLE);
    }

    /**
     * 显示popup
     *
     * @param textView
     */
    private void showPopupWindow(final TextView textView) {
        // Each call builds a new popup as wide as the anchor label and shows the loading view
        // until a successful queryArea reply hides it. The popup is focusable and closes on an
        // outside touch.
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_window_list, null);
            popupWindow = new PopupWindow(view, textView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popListView = (ListView) view.findViewById(R.id.list_view);
            popLoadingView = view.findViewById(R.id.include_loading);
            popLoadingView.setVisibility(View.VISIBLE);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句。
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(textView);
            if (popListView != null) {
                popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The picked entry's name goes on the anchor, and its id goes into the
                        // field matching the anchor's view id, so one listener serves all three
                        // levels.
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        textView.setText(popItemAdapter.getItem(position).name);
                        switch (textView.getId()) {
                            case R.id.tv_sales_province:
                                provinceIde = popItemAdapter.getItem(position).id;
                                break;
                            case R.id.tv_sales_city:
                                cityIde = popItemAdapter.getItem(position).id;
                                break;
                            case R.id.tv_agent_area:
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
     * 验证条件
     *
     * @return
     */
    private boolean isValidateSuccessInfo() {
        // Returns true only for a non-empty commission that differs from the stored ratio and
        // matches the commission_info pattern. Example: with a stored 25, input "30" passes the
        // comparison and then depends on the pattern. Input "25" gives the change-first toast.
        // Input "abc" makes Integer.valueOf throw, which lands in the catch with the confirm-info
        // toast.
        boolean flag = false;
        try {
            if (!MTools.isEmptyOrNull(et_sale_money.getText().toString())) {
                sale_money = et_sale_money.getText().toString().trim();

                  // Integer.valueOf parses the trimmed text, and equals compares it with the
                  // reply's commissionRatio.
                  if (!Integer.valueOf(sale_money).equals(qcpifo.commissionRatio)) {
                    if (et_sale_money.getText().toString().matches(getString(R.string.commission_info))) {
                        flag = true;
                    } else {
                        Toast.makeText(this, "分配范围为1-100", Toast.LENGTH_SHORT).show();
                        return flag;
                    }
                } else {
                    Toast.makeText(this, "请更改后提交", Toast.LENGTH_SHORT).show();
                    return flag;
                }
            } else {
                Toast.makeText(this, "请填佣金分配", Toast.LENGTH_SHORT).show();
                return flag;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "请确认信息", Toast.LENGTH_SHORT).show();
            return flag;
        }
        return flag;

    }


    /**
     * 修改业务员佣金分配
     *
     * @param remote
     * @param accountId
     * @param id
     */
    public void updateChannelPersonCommission(RemoteServiceManager remote, Long accountId, Long id) {
        // Builds a one-entry map whose key is also the service name that callBackListener matches;
        // the loop sends each entry. Both ids go out as strings, and commissionRatio is the
        // sale_money stored by validation.
        Map<String, Object> map = new HashMap<String, Object>();
        UpdateChannelPersonCommissionIn udateChannelPersonCommissionIn = new UpdateChannelPersonCommissionIn();
        udateChannelPersonCommissionIn.accountId = String.valueOf(accountId);
        udateChannelPersonCommissionIn.id = String.valueOf(id);
        udateChannelPersonCommissionIn.commissionRatio = sale_money;
        Log.e(tag, "updateChannelPersonCommission.accountId   " + udateChannelPersonCommissionIn.accountId + "   udateChannelPersonCommissionIn.id   " + udateChannelPersonCommissionIn.id);
        map.put("updateChannelPersonCommission", udateChannelPersonCommissionIn);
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
     * 省市接口
     *
     * @param remote
     * @param parentId
     */
    public void areaServices(RemoteServiceManager remote, Long parentId) {
        // parentId 0 asks for top-level areas, a province id for its cities, and a city id for its
        // areas; the reply lands in the queryArea branch.
        Map<String, Object> map = new HashMap<String, Object>();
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
     * 查询业务员详情接口
     *
     * @param remote
     * @param accountId
     * @param id
     */
    public void queryChannelPersonInfo(RemoteServiceManager remote, Long accountId, Long id) {
        // Sent once from onCreate; the reply fills the form and sets qcpifo.
        Map<String, Object> map = new HashMap<String, Object>();
        QueryChannelPersonInfoIn queryChannelPersonInfoIn = new QueryChannelPersonInfoIn();
        queryChannelPersonInfoIn.accountId = accountId;
        queryChannelPersonInfoIn.id = id;
        Log.e(tag, "queryChannelPersonInfoIn.accountId   " + queryChannelPersonInfoIn.accountId + "   queryChannelPersonInfoIn.id   " + queryChannelPersonInfoIn.id);
        map.put("queryChannelPersonInfo", queryChannelPersonInfoIn);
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

    public Map<String, Object> getmodifyChannelPersonIn() {
        // Collects the form into a one-entry map keyed "modifyChannelPerson". When neither radio
        // button of a pair is checked, sex or state keeps the value taken from the query reply.
        Map<String, Object> map = new HashMap<String, Object>();
        if (rb_state_open.isChecked()) {
            state = 0;
        }
        if (rb_state_stop.isChecked()) {
            state = 1;
        }
        if (rb_sex_man.isChecked()) {
            sex = 0;
        }
        if (rb_sex_woman.isChecked()) {
            sex = 1;
        }
        ModifyChannelPersonIn modifyChannelPersonIn = new ModifyChannelPersonIn();
        modifyChannelPersonIn.accountId = accountId;
        modifyChannelPersonIn.id = personInfo_id;
        // Assigned after the line above, so the request carries Constant.AccountId rather than the
        // login's accountId.
        modifyChannelPersonIn.accountId = Constant.AccountId;
        modifyChannelPersonIn.name = et_sales_name.getText().toString();
        modifyChannelPersonIn.idCard = et_sales_id_card.getText().toString();
        modifyChannelPersonIn.gender = sex;
        modifyChannelPersonIn.email = et_sales_emails.getText().toString();
        modifyChannelPersonIn.birthday = et_sales_birthday.getText().toString();
        modifyChannelPersonIn.location = et_sales_location.getText().toString();
        modifyChannelPersonIn.hobby = et_sales_like.getText().toString();
        modifyChannelPersonIn.socialSecurityNumber = et_sale_number.getText().toString();
        // Sent as typed; the commission checks in isValidateSuccessInfo do not run on this path.
        modifyChannelPersonIn.commissionRatio = et_sale_money.getText().toString();
        modifyChannelPersonIn.driverLicenseNumber = et_sale_car_code.getText().toString();
        modifyChannelPersonIn.state = state;
        // These are the ids and URLs from the query reply unless an upload has replaced them.
        modifyChannelPersonIn.inchPictureId = InchId;
        modifyChannelPersonIn.inchPicture = InchPic;
        modifyChannelPersonIn.idCardFrontId = idCardId1;
        modifyChannelPersonIn.idCardFront = idCardPic1;
        modifyChannelPersonIn.idCardBackId = idCardId2;
        modifyChannelPersonIn.idCardBack = idCardPic2;
        // Null unless an area was picked since the screen opened.
        modifyChannelPersonIn.areaId = areaIde;
        Log.e(tag, "modifyChannelShopIn         " + gson.toJson(modifyChannelPersonIn));
        map.put("modifyChannelPerson", modifyChannelPersonIn);
        return map;
    }

    //修改个人信息
    public void modifyChannelPerson(RemoteServiceManager remote) {
        // The map from getmodifyChannelPersonIn is never null and holds one entry. Unlike the
        // commission path, this path does not disable the confirm button before sending.
        Map<String, Object> map = getmodifyChannelPersonIn();
        if (map != null) {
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
    }


    /**
     * 接口数据监听
     */
    public CallBackListener callBackListener = new CallBackListener() {
        // Replies are dispatched on service_name, which equals the map key each request method
        // used.
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ("queryChannelPersonInfo".equals(service_name)) {
                // Kept in qcpifo so isValidateSuccessInfo can compare against the stored
                // commission.
                qcpifo = gson.fromJson(message, QueryChannelPersonInfoOut.class);
                if (qcpifo != null) {
                    // retStatus "1" marks success; any other status shows retMsg and leaves the
                    // form as it was.
                    if ("1".equals(qcpifo.retStatus)) {
                        et_sales_user_name.setText(qcpifo.username);
                        et_sales_name.setText(qcpifo.name);
                        et_sales_id_card.setText(qcpifo.idCard);
                        et_sales_phone_number.setText(qcpifo.mobilePhone);
                        et_sales_birthday.setText(qcpifo.birthday);
                        et_sales_location.setText(qcpifo.location);
                        et_sales_like.setText(qcpifo.hobby);
                        et_urgent_person.setText(qcpifo.urgentContact);
                        et_urgent_person_number.setText(qcpifo.urgentContactPhone);
                        et_sale_number.setText(qcpifo.socialSecurityNumber);
                        et_sale_car_code.setText(qcpifo.driverLicenseNumber);
                        tv_text.setText(qcpifo.shopRatio);
                        // A null email shows a placeholder instead of an empty field.
                        if (qcpifo.email != null) {
                            et_sales_emails.setText(qcpifo.email);
                        } else {
                            et_sales_emails.setText("暂无");
                        }
                        // Stored for the photo viewers and sent back with modifyChannelPerson
                        // unless an upload replaces them.
                        InchId = qcpifo.inchPictureId;
                        InchPic = qcpifo.inchPicture;
                        idCardId1 = qcpifo.idCardFrontId;
                        idCardPic1 = qcpifo.idCardFront;
                        idCardId2 = qcpifo.idCardBackId;
                        idCardPic2 = qcpifo.idCardBack;
                        // Gender 0 checks male and 1 checks female; any other value checks neither
                        // and leaves sex as it was. State follows the same pattern, with 0 for
                        // open and 1 for stopped.
                        if (qcpifo.gender != null) {
                            if (qcpifo.gender==0){
                                rb_sex_man.setChecked(true);
                                sex=0;
                            }else if (qcpifo.gender==1){
                                rb_sex_woman.setChecked(true);
                                sex=1;
                            }
                        }
                        if (qcpifo.state!=null){
                            if (qcpifo.state==0){
                                rb_state_open.setChecked(true);
                                state=0;
                            }else if (qcpifo.state==1){
                                rb_state_stop.setChecked(true);
                                state=1;
                            }
                        }
                        // An absent ratio leaves the field empty, so validation answers with the
                        // fill-in toast.
                        if (qcpifo.commissionRatio != null) {
                            et_sale_money.setText(String.valueOf(qcpifo.commissionRatio));
                        } else {
                            et_sale_money.setText("");
                        }
                    } else if (!"1".equals(qcpifo.retStatus)) {
                        Toast.makeText(EmployeeDetailsActivity.this, qcpifo.retMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("queryArea".equals(service_name)) {
                // On success, a non-empty list replaces the adapter of the most recently created
                // popup; an empty list keeps whatever adapter that popup had. The loading view is
                // hidden either way, and a failed status dismisses the popup.
                QueryAreaOut qo = gson.fromJson(message, QueryAreaOut.class);
                if (qo != null) {
                    if ("1".equals(qo.retStatus)) {
                        list = qo.areaInfos;
                        if (list != null && list.size() > 0) {
                            popItemAdapter = new MyAdapter(EmployeeDetailsActivity.this, list);
                            popListView.setAdapter(popItemAdapter);
                        }
                        popLoadingView.setVisibility(View.GONE);
                    } else if (!"1".equals(qo.retStatus)) {
                        Toast.makeText(EmployeeDetailsActivity.this, qo.retMsg, Toast.LENGTH_SHORT).show();
                        popupWindow.dismiss();
                    }
                }
            } else if ("modifyChannelPerson".equals(service_name)) {
                // Success closes the screen; any other status only shows the server message.
                ModifyChannelPersonOut mcpo = gson.fromJson(message, ModifyChannelPersonOut.class);
                if (mcpo != null) {
                    if ("1".equals(mcpo.retStatus)) {//修改成功
                        Toast.makeText(EmployeeDetailsActivity.this, mcpo.retMsg, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(EmployeeDetailsActivity.this, mcpo.retMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("updateChannelPersonCommission".equals(service_name)) {
                UpdateChannelPersonCommissionOut ucpco = gson.fromJson(message, UpdateChannelPersonCommissionOut.class);
                if (ucpco != null) {
                    // Re-enabled for any parsed reply; "1" closes the screen, "2" shows the
                    // message, and other statuses change nothing else.
                    bt_sale_employee_yes.setEnabled(true);
                    if ("1".equals(ucpco.retStatus)) {//修改成功
                        Toast.makeText(EmployeeDetailsActivity.this, ucpco.retMsg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    if ("2".equals(ucpco.retStatus)) {//修改失败
                        Toast.makeText(EmployeeDetailsActivity.this, ucpco.retMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Every reply is logged, whatever its service.
            Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // Only the two write services re-enable the button and show the network toast. Failed
            // queries are only logged, so a failed area query leaves its popup showing the loading
            // view.
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
            if ("updateChannelPersonCommission".equals(service_name) || "modifyChannelPerson".equals(service_name)) {
                bt_sale_employee_yes.setEnabled(true);
                Toast.makeText(EmployeeDetailsActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * 区域列表适配器
     */
    class MyAdapter extends BaseAdapter {
        /**
         * Backs the area popup with the reply's list; getItem returns the AreaInfo whose name and
         * id the item click reads, and getItemId returns the position.
         */
        private Context context;
        private List<QueryAreaOut.AreaInfo> list;
        private LayoutInflater Inflater;

        MyAdapter(Context context, List<QueryAreaOut.AreaInfo> list) {
            this.context = context;
            this.list = list;
            Inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // The queryArea branch creates an adapter only for a list with entries, so the count
            // is never 0 at construction.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row inflates pop_item and creates its holder; a recycled row gets its holder
            // back from the tag, which is set again on every call.
            if (convertView == null) {
                convertView = Inflater.inflate(R.layout.pop_item, null);
                holder = new ViewHolder();
                holder.text_item = (TextView) convertView.findViewById(R.id.tv1);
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




    //从相册或者相机获取相应图片
    private String[] pickOnlyItems = {"手机相册中选择",};//业务员照片只能从相册选择
    /**
     * In both arrays, position 0 is the gallery and position 1 is the camera, matching the which
     * values handled in ShowPickDialog.
     */
    private String[] pickOrCameraItems = {"手机相册中选择", "拍照",};//身份证照片可从相册选择或拍照

    /**
     * 选择提示对话框
     */
    private void ShowPickDialog() {
        // mFlag "0" offers the gallery-only list and any other value the list with the camera, so
        // mFlag must already be set. Each choice first fixes the external-storage folder and a new
        // file name built from the millisecond clock, and stores both in the static imagePath and
        // imageName for the result handling.
        if (mFlag.equals("0")) {
            new AlertDialog.Builder(this).setItems(pickOnlyItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    imagePath = Environment.getExternalStorageDirectory().getPath() + "/qhb_image";
                    imageName = System.currentTimeMillis() + ".jpg";
                    File createPath = new File(imagePath);
                    // mkdir creates only the last folder level. A folder that already exists is
                    // used without a write check; a newly created one that cannot be written ends
                    // the pick with a toast.
                    if (!createPath.exists()) {
                        createPath.mkdir();
                        if (!createPath.canWrite()) {
                            Toast.makeText(EmployeeDetailsActivity.this, "没有找到SD卡或您的SD卡无法保存文件，请检查系统设置", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // With the one-entry list, only which 0 can occur.
                    switch (which) {
                        case 0:
                        /* 调用相册 */
                            try {
                                // Gallery picks return under code 20 with the chosen image's URI
                                // in the result data.
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                EmployeeDetailsActivity.this.startActivityForResult(intent, CAMERA_WITH_DATA_0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(EmployeeDetailsActivity.this, "调用系统相册功能失败", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            try {
                                // The camera writes its photo to imagePath/imageName and returns
                                // under code 21; the result carries no image, so onActivityResult
                                // reads the file instead.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath, imageName)));
                                // 指定调用相机拍照后照片的储存路径
                                EmployeeDetailsActivity.this.startActivityForResult(intent, CAMERA_WITH_DATA_1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(EmployeeDetailsActivity.this, "调用系统相机功能失败", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        } else {
            new AlertDialog.Builder(this).setItems(pickOrCameraItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    imagePath = Environment.getExternalStorageDirectory().getPath() + "/qhb_image";
                    imageName = System.currentTimeMillis() + ".jpg";
                    File createPath = new File(imagePath);
                    if (!createPath.exists()) {
                        createPath.mkdir();
                        if (!createPath.canWrite()) {
                            Toast.makeText(EmployeeDetailsActivity.this, "没有找到SD卡或您的SD卡无法保存文件，请检查系统设置", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    switch (which) {
                        case 0://进入手机相册
                        /* 调用相册 */
                            try {
                                // Same gallery request as the gallery-only dialog, also returning
                                // under code 20.
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                EmployeeDetailsActivity.this.startActivityForResult(intent, CAMERA_WITH_DATA_0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(EmployeeDetailsActivity.this, "调用系统相册功能失败", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                    /* 调用相机拍照 */
                            try {
                                // Same camera request as above: the file goes to
                                // imagePath/imageName and the result returns under code 21.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath, imageName)));
                                // 指定调用相机拍照后照片的储存路径
                                EmployeeDetailsActivity.this.startActivityForResult(intent, CAMERA_WITH_DATA_1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(EmployeeDetailsActivity.this, "调用系统相机功能失败", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        }
    }

    /**
     * 重写结果回调的方法
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches the three request codes: gallery and camera results go to the crop activity,
        // and the crop result goes to setPicToView.
        switch (requestCode) {
            case CAMERA_WITH_DATA_0://直接从相册中获取
                Log.i(tag, "onActivityResult 直接从相册获取");
                // A cancelled gallery pick returns null data, so nothing happens; resultCode is
                // not checked on this branch.
                if (data != null) {
                    try {
                        doCropPhoto(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case CAMERA_WITH_DATA_1:
                Log.i(tag, "onActivityResult 调用相机拍照");
                // A cancelled camera returns a code other than RESULT_OK, so the unwritten file is
                // not cropped.
                if (resultCode != RESULT_OK) {
                    break;
                }
                try {
                    // Rebuilt from the static path and name set in the pick dialog, which is where
                    // the camera wrote the photo.
                    File temp = new File(imagePath + "/" + imageName);
                    //调用系统裁剪功能
                    doCropPhoto(Uri.fromFile(temp));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case PHOTO_PICKED_WITH_DATA:
                Log.v(tag, "onActivityResult 取得裁剪后的图片");
                // A crop result with data goes on to be saved and uploaded.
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
     * 保存文件
     *
     * @param bmp
     * @param path
     */
    public boolean saveBitmap2file(Bitmap bmp, String path) {
        // Writes bmp as a quality-100 JPEG to path and returns true only when bmp is non-null and
        // compress succeeds. If the file cannot be opened, the stream stays null, compress throws,
        // the catch swallows the exception and the result is false. The stream is closed only
        // after a successful write.
        try {
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            int quality = 100;
            OutputStream stream = null;
            try {
                stream = new FileOutputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (bmp != null && bmp.compress(format, quality, stream)) {
                stream.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 上传图片至服务器
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {

        // The crop activity returns the bitmap under "data" because startPhotoZoom requested
        // return-data.
        final Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // Saved over imagePath/imageName, so a camera shot is replaced by its crop under the
            // same name.
            String url = imagePath + "/" + imageName;
            Log.v(tag, "upload local image = " + url);
            // The upload starts only after the JPEG was written; otherwise a crop-failed toast
            // asks the user to try again.
            if (saveBitmap2file(photo, url)) {//保存文件success
                try {
                    Log.d(tag, "Ready to upload");
                    uploadIconDialog(url);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "头像裁剪失败，请重新设置", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 上传进度dialog
     *
     * @throws Exception
     */
    public void uploadIconDialog(final String iconUrl) throws Exception {

        try {
            // A horizontal dialog starts at 0 of 100, and the upload thread later resets the
            // maximum to the file size in kilobytes. The back key dismisses it because it is
            // cancelable, but touches outside it do not.
            progressDialog = new ProgressDialog(EmployeeDetailsActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("文件操作");
            progressDialog.setMessage("正在上传，请稍后...");
            progressDialog.setCancelable(true);

            /* 指定当前进度 */
            progressDialog.setProgress(0);

            /* 指定进度条最大值 */
            progressDialog.setMax(100);
            /*指定次要进度 要注意：这个进度是指在进行条底下的那个进度 */
            progressDialog.setSecondaryProgress(0);

            /* 设置ProgressDialog是否为不明确类型 */
            progressDialog.setIndeterminate(false);

            // Pressing this button only dismisses the dialog; the upload thread keeps running, and
            // the handler still applies its result.
            progressDialog.setButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            progressDialog.setCanceledOnTouchOutside(false); //设置点击屏幕Dialog不消失
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created on the calling thread, which is the main thread when setPicToView runs from
        // onActivityResult, so handleMessage can touch views.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        try {
                            // what 0 is the failure signal from the upload thread; it closes the
                            // dialog and shows the failure toast.
                            progressDialog.dismiss();
                            Toast.makeText(EmployeeDetailsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 1:
                        try {
                            // For what 1, msg.obj is parsed as an int progress value against the
                            // maximum set by the upload thread.
                            progressDialog.setProgress(Integer.parseInt(msg.obj.toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 2:
                        try {
                            // For what 2, msg.obj is a ResultBean. Its URL and id go into the slot
                            // named by mFlag, and that slot's value label becomes visible so the
                            // new image can be viewed; shop_photo and id are static fields.
                            resultBean = (ResultBean) msg.obj;
                            if (resultBean != null) {
                                shop_photo = resultBean.getFileUrl();
                                id = resultBean.getFileId();

                                if (mFlag.equals("1")) {
                                    idCardPic1 = shop_photo;
                                    idCardId1 = id;
                                    tv_id_card_front_value.setVisibility(View.VISIBLE);
                                } else if (mFlag.equals("2")) {
                                    idCardPic2 = shop_photo;
                                    idCardId2 = id;
                                    tv_id_card_back_value.setVisibility(View.VISIBLE);
                                } else if (mFlag.equals("0")) {
                                    InchPic = shop_photo;
                                    InchId = id;
                                    tv_id_card_person_value.setVisibility(View.VISIBLE);
                                }
                                progressDialog.dismiss();
                                // An empty URL shows the failure toast instead of the success
                                // toast.
                                if (MTools.isEmptyOrNull(shop_photo)) {
                                    Toast.makeText(EmployeeDetailsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Log.e(tag, " shop_photo   =  " + shop_photo + "     id    =   " + id);

                                Toast.makeText(EmployeeDetailsActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    default:
                        break;
                }
            }
        };
        // The upload runs off the main thread and reports only through the handler; any exception
        // becomes a what 0 message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String httpUrl = "https://upload.example/api/fileManage/file/tempUpload";
                    Log.v(tag, "upload httpUrl = " + httpUrl);
                    if (!TextUtils.isEmpty(httpUrl)) {
                        // HttpPostUtil receives the fileType text field and the saved JPEG as
                        // "file", then uploadFile posts progress and the result to handler.
                        HttpPostUtil util = new HttpPostUtil(httpUrl);
                        //参数
                        util.addTextParameter("fileType", "1");
                        //文件
                        util.addFileParameter("file", new File(iconUrl));
                        //进度
                        try {
                            // Example: a 153,600-byte file gives 150.0 and a maximum of 150; a
                            // 300-byte file rounds to 0.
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
     * 裁剪图片方法实现
     *
     * @param uri
     */
    protected void doCropPhoto(Uri uri) {
        // 调用系统裁剪功能
        Intent intent = startPhotoZoom(uri);
        // The crop result returns under 101 and is handed to setPicToView.
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public Intent startPhotoZoom(Uri uri) {
        // Asks the system crop action for a 150 by 150 output returned inline as the "data" extra,
        // which is what setPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        return intent;
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration and binding done in onCreate before the activity is torn down.
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);

        }
        super.onDestroy();
    }

}
