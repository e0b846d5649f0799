/*
 * Shows one channel shop's details fetched from a remote service, and lets the user edit them,
 * replace three document photos and submit the changes. onCreate binds the views in read-only mode
 * and sends a queryChannelShopInfo request; callBackListener fills the form from the JSON reply.
 * The action-bar item calls edit(), which enables the editable fields and swaps the photo view
 * buttons for upload buttons. A photo moves from ShowPickDialog to a gallery or camera result,
 * then a crop, then setPicToView, then uploadIconDialog, whose Handler stores the returned URL and
 * id in the slot chosen by mFlag. Confirming sends modifyChannelShop, and on success the form goes
 * back to read-only.
 */
package velriro.com.clh_channel.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.ModifyChannelShopIn;
import com.dorbebex.shopex.app.dto.channel.ModifyChannelShopOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopInfoIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopInfoOut;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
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
 * Relies on the inherited tag field and toastShort method for logging and short messages; the
 * remote receiver registered in onCreate is released in onDestroy.
 */
public class RecommendShopDetailsActivity extends BaseFlingRightActivity {

    /**
     * Filled from the login record in onCreate and sent as the account in the modify request; it
     * stays 0 when no login record exists. The query request uses Constant.AccountId instead.
     */
    long accountId;
    /**
     * Static, so every instance shares it. It is set on each pick-dialog choice, and the camera,
     * crop, save and upload steps all rebuild imagePath + "/" + imageName, so the pair must not
     * change between the choice and the crop result.
     */
    private static String imagePath;
    private static String imageName;
    /**
     * Request codes: onActivityResult uses them to tell a gallery pick, a camera shot and a
     * finished crop apart.
     */
    private static final int CAMERA_WITH_DATA_0 = 20;// 从相册中选取
    private static final int CAMERA_WITH_DATA_1 = 21;// 调用相机拍照
    private static final int PHOTO_PICKED_WITH_DATA = 101;// 得到选择本地图片，得到裁切后的图片
    /**
     * Image loader passed to MTools.showImageViewDialog when a stored photo URL is shown.
     */
    BitmapUtils bitmapUtils;
    private static String shop_photo_http;
    private Gson gson;
    /**
     * Used for the query and modify requests; registered and bound in onCreate, unregistered and
     * unbound in onDestroy.
     */
    RemoteServiceManager remote;
    /**
     * URL and server-id pairs for the licence and the two ID-card photos. The URL fields are
     * filled by the query reply and by uploads, but the id fields are set only by a successful
     * upload, so for a slot not re-uploaded they are sent as null.
     */
    public String businessLicensePhotoId;
    public String businessLicensePhoto;
    public String idCardFrontId;
    public String idCardFront;
    public String idCardBackId;
    public String idCardBack;
    /**
     * Static holders for the fileUrl and fileId of the most recent upload, copied into the slot
     * that mFlag picks.
     */
    private static String shop_photo;
    private static String id;
    private EditText et_recommend_shop_name;//商店名称
    private EditText et_recommend_shop_province;//商店地址
    private EditText et_recommend_shop_categroy;//商店类别
    private EditText et_recommend_shop_scope1;//经营范围
    private EditText et_recommend_shop_contact;//联系人
    private EditText et_recommend_shop_contact_telphone;//联系电话
    private EditText et_recommend_shop_email;//电子邮箱
    private EditText et_recommend_shop_license_number;//营业执照编号
    private EditText et_recommend_shop_legal_person;//企业法人
    private EditText et_recommend_shop_legal_number;//法人身份证号
    private TextView tv_recommend_shop_employee;//负责业务员
    private TextView tv_shop_details_stacks;//审核状态
    private TextView tv_recommend_shop_license_pic;//营业执照照片上传
    private TextView tv_recommend_shop_user_id_pic;//法人身份证照片上传
    private TextView tv_shop_details_id_pic1;//法人身份证照片1
    private TextView tv_recommend_shop_user_id_pic2;//法人身份证照片上传
    private TextView tv_shop_details_id_pic2;//法人身份证照片2
    private TextView tv_shop_details_license_pic;//营业执照照片
    private Button bt_recommend_shop_enter;//确认修改


    /**
     * Shop id taken from the "ShopInfo_id" intent extra; it identifies the shop in both the query
     * and the modify request.
     */
    Long shopInfo_id = null;
    /**
     * Upload progress dialog, rebuilt on each upload and driven by the Handler in
     * uploadIconDialog.
     */
    private ProgressDialog progressDialog;
    private Handler handler;
    private ResultBean resultBean;
    /**
     * Selects the photo slot for the next upload: "0" licence, "1" ID front, "2" ID back. It is
     * set by an upload button before the pick dialog opens and read in the Handler's success
     * branch, so it is still null until such a button is tapped.
     */
    private String mFlag = null;
    /**
     * Last query reply, kept after the form fields are filled from it.
     */
    QueryChannelShopInfoOut qcsifo = null;

    /**
     * Receives replies for both requests and dispatches on service_name, the same string used as
     * the map key when the request was sent.
     */
    public CallBackListener callBackListener = new CallBackListener() {

        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ("queryChannelShopInfo".equals(service_name)) {
                qcsifo = gson.fromJson(message, QueryChannelShopInfoOut.class);
                if (qcsifo != null) {
                    // Only retStatus "1" counts as success; any other value, null included, shows
                    // the server's retMsg and leaves the form unchanged.
                    if ("1".equals(qcsifo.retStatus)) {
                        et_recommend_shop_name.setText(qcsifo.companyName);
                        et_recommend_shop_province.setText(qcsifo.address);
                        et_recommend_shop_categroy.setText(qcsifo.scopeType);
                        et_recommend_shop_scope1.setText(qcsifo.scope);
                        et_recommend_shop_contact.setText(qcsifo.contactName);
                        et_recommend_shop_contact_telphone.setText(qcsifo.contactPhone);
                        et_recommend_shop_license_number.setText(qcsifo.businessLicenseCode);
                        et_recommend_shop_legal_number.setText(qcsifo.idCard);
                        tv_recommend_shop_employee.setText(qcsifo.personName);
                        tv_shop_details_stacks.setText(qcsifo.displayAuditFlag);

                        // A null name or email is shown as the text 暂无. Because this is real field
                        // text, submitting from edit mode without changing it passes validation
                        // and sends 暂无 as the value.
                        if (qcsifo.legalPersonName != null) {
                            et_recommend_shop_legal_person.setText(qcsifo.legalPersonName);
                        } else {
                            et_recommend_shop_legal_person.setText("暂无");
                        }
                        if (qcsifo.email != null) {
                            et_recommend_shop_email.setText(qcsifo.email);
                        } else {
                            et_recommend_shop_email.setText("暂无");
                        }

                        // Keeps the photo URLs so the view buttons can open them, and so unchanged
                        // photos satisfy validation and are resent without a new upload.
                        businessLicensePhoto = qcsifo.businessLicensePhoto;
                        idCardFront = qcsifo.idCardFront;
                        idCardBack = qcsifo.idCardBack;

                    } else if (!"1".equals(qcsifo.retStatus)) {
                        Toast.makeText(RecommendShopDetailsActivity.this, qcsifo.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("modifyChannelShop".equals(service_name)) {
                ModifyChannelShopOut mcso = gson.fromJson(message, ModifyChannelShopOut.class);
                if (mcso != null) {
                    // On success, details() puts the form back into read-only mode. The form is
                    // not queried again, so it keeps showing what the user typed.
                    if ("1".equals(mcso.retStatus)) {
                        details();
                        Toast.makeText(RecommendShopDetailsActivity.this, mcso.retMsg, Toast.LENGTH_LONG).show();
                    } else if (!"1".equals(mcso.retStatus)) {
                        Toast.makeText(RecommendShopDetailsActivity.this, mcso.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Logs every reply, including service names that neither branch handles.
            Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        // A failure is told to the user, and the form keeps whatever was loaded.
        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
            toastShort("网络异常，请稍后重试");
        }
    };
    LoginOut loginOut;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindView, because every findViewById in it depends on it.
        getSupportActionBar().setTitle(R.string.shop_details);
        setContentView(R.layout.recommend_shop_details);
        //json建对象
        gson = new Gson();
        // Reuses the application-wide BitmapUtils and builds one from the application context only
        // when none exists yet.
        bitmapUtils = MyApplication.bitmapUtils;
        if (bitmapUtils == null) {
            bitmapUtils = MyApplication.getBitmapUtils(getApplicationContext());
        }
        //远程服务初始化
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        //绑定视图
        bindView();
        // Any exception while reading the extra or sending the query is only printed, and onCreate
        // goes on to read the login record and bind listeners.
        try {
            shopInfo_id = getIntent().getLongExtra("ShopInfo_id", 0);
            // getLongExtra returns the primitive 0 when "ShopInfo_id" is absent, and autoboxing
            // never yields null here, so 0 is the real "no shop id passed" case. The screen closes
            // before any query is sent; super.onCreate is still called, as every onCreate must.
            if (shopInfo_id == null | shopInfo_id == 0) {
                toastShort("暂无商家详情");
                finish();
                super.onCreate(savedInstanceState);
                return;
            }
            // The query runs before accountId is read from the login record, so it uses
            // Constant.AccountId rather than that field.
            queryChannelShopInfo(remote, Constant.AccountId, shopInfo_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When no login record exists, accountId keeps its default of 0 and that value is later
        // sent in the modify request.
        if (Tools.GetLoginOut() != null) {
            loginOut = Tools.GetLoginOut();
            accountId = loginOut.accountId;
        }

        // Listeners are attached only after bindView has looked up every view they reference.
        bindListener();
        super.onCreate(savedInstanceState);
    }

    /**
     * details() has to come after all lookups, because it dereferences every bound view.
     */
    public void bindView() {
        //绑定视图
        et_recommend_shop_name = (EditText) findViewById(R.id.et_recommend_shop_name);
        et_recommend_shop_province = (EditText) findViewById(R.id.et_recommend_shop_province);
        et_recommend_shop_categroy = (EditText) findViewById(R.id.et_recommend_shop_categroy);
        et_recommend_shop_scope1 = (EditText) findViewById(R.id.et_recommend_shop_scope1);
        et_recommend_shop_contact = (EditText) findViewById(R.id.et_recommend_shop_contact);
        et_recommend_shop_contact_telphone = (EditText) findViewById(R.id.et_recommend_shop_contact_telphone);
        et_recommend_shop_email = (EditText) findViewById(R.id.et_recommend_shop_email);
        et_recommend_shop_license_number = (EditText) findViewById(R.id.et_recommend_shop_license_number);
        et_recommend_shop_legal_person = (EditText) findViewById(R.id.et_recommend_shop_legal_person);
        et_recommend_shop_legal_number = (EditText) findViewById(R.id.et_recommend_shop_legal_number);
        tv_recommend_shop_employee = (TextView) findViewById(R.id.tv_recommend_shop_employee);
        tv_shop_details_stacks = (TextView) findViewById(R.id.tv_shop_details_stacks);
        tv_recommend_shop_license_pic = (TextView) findViewById(R.id.tv_recommend_shop_license_pic);
        tv_recommend_shop_user_id_pic = (TextView) findViewById(R.id.tv_recommend_shop_user_id_pic);
        tv_recommend_shop_user_id_pic2 = (TextView) findViewById(R.id.tv_recommend_shop_user_id_pic2);
        tv_shop_details_license_pic = (TextView) findViewById(R.id.tv_shop_details_license_pic);
        tv_shop_details_id_pic1 = (TextView) findViewById(R.id.tv_shop_details_id_pic1);
        tv_shop_details_id_pic2 = (TextView) findViewById(R.id.tv_shop_details_id_pic2);

        bt_recommend_shop_enter = (Button) findViewById(R.id.bt_recommend_shop_enter);

        details();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is the only item added here, and onOptionsItemSelected does not check which item
        // was chosen.
        menu.add("修改").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    // The action bar's 修改 switches the form to edit mode.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        edit();
        return true;
    }

    /**
     * 可编辑
     */
    private void edit() {
        // Only these seven fields become editable; address, category, scope, salesperson and audit
        // status stay disabled, and none of those five are sent in the modify request.
        et_recommend_shop_name.setEnabled(true); //商店名称
        et_recommend_shop_contact.setEnabled(true); //联系人
        et_recommend_shop_contact_telphone.setEnabled(true); //联系方式
        et_recommend_shop_email.setEnabled(true);
        et_recommend_shop_license_number.setEnabled(true); //营业执照编号
        et_recommend_shop_legal_person.setEnabled(true); //法人
        et_recommend_shop_legal_number.setEnabled(true); //法人身份证号

        // Shows the confirm button and the three upload buttons in place of the view buttons.
        bt_recommend_shop_enter.setVisibility(View.VISIBLE); //确认修改
        tv_recommend_shop_license_pic.setVisibility(View.VISIBLE); //营业执照照片修改
        tv_recommend_shop_user_id_pic.setVisibility(View.VISIBLE); //身份证照片修改
        tv_recommend_shop_user_id_pic2.setVisibility(View.VISIBLE); //身份证照片修改

        // The view buttons are hidden here; a successful upload makes the view button for its slot
        // visible again.
        tv_shop_details_license_pic.setVisibility(View.GONE);
        tv_shop_details_id_pic1.setVisibility(View.GONE);
        tv_shop_details_id_pic2.setVisibility(View.GONE);
    }

    /**
     * 只能看
     */
    private void details() {
        // Disables every input and shows only the view buttons. It runs at startup through
        // bindView and after a successful modify.
        et_recommend_shop_name.setEnabled(false);//商店名称
        et_recommend_shop_province.setEnabled(false);//商店地址
        et_recommend_shop_categroy.setEnabled(false);//商店类别
        et_recommend_shop_scope1.setEnabled(false);//经营范围
        et_recommend_shop_contact.setEnabled(false);//联系人
        et_recommend_shop_contact_telphone.setEnabled(false);//联系电话
        et_recommend_shop_email.setEnabled(false);//电子邮箱
        et_recommend_shop_license_number.setEnabled(false);//营业执照编号
        et_recommend_shop_legal_person.setEnabled(false);//企业法人
        et_recommend_shop_legal_number.setEnabled(false);//法人身份证号
        tv_recommend_shop_employee.setEnabled(false);//负责业务员
        tv_shop_details_stacks.setEnabled(false);//审核状态

        bt_recommend_shop_enter.setVisibility(View.GONE);
        tv_recommend_shop_license_pic.setVisibility(View.GONE);
        tv_recommend_shop_user_id_pic.setVisibility(View.GONE);
        tv_recommend_shop_user_id_pic2.setVisibility(View.GONE);

        tv_shop_details_license_pic.setVisibility(View.VISIBLE);
        tv_shop_details_id_pic1.setVisibility(View.VISIBLE);
        tv_shop_details_id_pic2.setVisibility(View.VISIBLE);
    }

    /**
     * 绑定监听事件
     */
    private void bindListener() {

        /**
         * 营业执照照片查看
         */
        tv_shop_details_license_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty or null URL the tap does nothing and shows no message.
                if (!TextUtils.isEmpty(businessLicensePhoto)) {
                    MTools.showImageViewDialog(RecommendShopDetailsActivity.this, businessLicensePhoto, bitmapUtils);
                }
            }
        });
        //正面查看
        tv_shop_details_id_pic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(idCardFront)) {
                    MTools.showImageViewDialog(RecommendShopDetailsActivity.this, idCardFront, bitmapUtils);
                }
            }
        });
        //反面查看
        tv_shop_details_id_pic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(idCardBack)) {
                    MTools.showImageViewDialog(RecommendShopDetailsActivity.this, idCardBack, bitmapUtils);
                }
            }
        });
        /**
         * 营业执照照片上传
         */
        tv_recommend_shop_license_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mFlag must be set before the dialog opens, because the value has to survive the
                // gallery or camera, crop and upload round trip to pick the slot.
                mFlag = "0";
                ShowPickDialog();

            }
        });
        /**
         * 法人身份证照片上传(正面)
         */
        tv_recommend_shop_user_id_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFlag = "1";
                ShowPickDialog();

            }
        });
        /**
         * 法人身份证照片上传(反面)
         */
        tv_recommend_shop_user_id_pic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFlag = "2";
                ShowPickDialog();

            }
        });
        /**
         * 确认修改
         */
        bt_recommend_shop_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If validation fails, getShopDetailsMap returns an empty map and no request is
                // sent.
                modifyChannelShop(remote);
            }
        });

    }

    //信息校验
    private boolean isValidateLoginInfo() {

        // Checks run in a fixed order, and only the first failing item gets a toast. The method
        // returns true only when all ten checks pass. For example, a filled name with an empty
        // contact shows 请输入联系人 and returns false without looking at the later items. The photo
        // checks look at the URL fields, which the query reply already filled.
        boolean flag = false;
        try {
            if (!TextUtils.isEmpty(et_recommend_shop_name.getText())) {

                if (!TextUtils.isEmpty(et_recommend_shop_contact.getText())) {

                    if (!TextUtils.isEmpty(et_recommend_shop_contact_telphone.getText())) {

                        if (!TextUtils.isEmpty(et_recommend_shop_email.getText())) {

                            if (!TextUtils.isEmpty(et_recommend_shop_license_number.getText())) {

                                if (!MTools.isEmptyOrNull(businessLicensePhoto)) {

                                    if (!TextUtils.isEmpty(et_recommend_shop_legal_person.getText())) {

                                        if (!TextUtils.isEmpty(et_recommend_shop_legal_number.getText())) {

                                            if (!MTools.isEmptyOrNull(idCardFront)) {

                                                if (!MTools.isEmptyOrNull(idCardBack)) {
                                                    flag = true;
                                                } else {
                                                    Toast.makeText(RecommendShopDetailsActivity.this, "请上传身份证图片反面", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(RecommendShopDetailsActivity.this, "请上传身份证图片正面", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(RecommendShopDetailsActivity.this, "请输入法人身份证号", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(RecommendShopDetailsActivity.this, "请输入企业法人", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(RecommendShopDetailsActivity.this, "请上传营业执照照片", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(RecommendShopDetailsActivity.this, "请输入营业执照编号", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(RecommendShopDetailsActivity.this, "请输入电子邮箱", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RecommendShopDetailsActivity.this, "请输入联系方式", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RecommendShopDetailsActivity.this, "请输入联系人", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RecommendShopDetailsActivity.this, "请输入店铺名称", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception during the checks shows a generic prompt and leaves flag false.
            e.printStackTrace();
            Toast.makeText(RecommendShopDetailsActivity.this, "请确认您的信息", Toast.LENGTH_SHORT).show();
        }

        return flag;
    }

    /**
     * 获得详情
     */
    public Map<String, Object> getShopDetailsMap() {
        // Returns an empty map when validation fails, and otherwise one entry whose key,
        // "modifyChannelShop", is also the service name sent to the server and matched in
        // callBackListener.
        Map<String, Object> map = new HashMap<String, Object>();
        ModifyChannelShopIn modifyChannelShopIn = new ModifyChannelShopIn();

        //判断空
        if (isValidateLoginInfo()) {
            //基础赋值
            modifyChannelShopIn.accountId = accountId;
            // accountId comes from the login record and shopInfo_id from the intent, so together
            // they name the editing account and the shop.
            modifyChannelShopIn.id = shopInfo_id;
            modifyChannelShopIn.email = et_recommend_shop_email.getText().toString();
            modifyChannelShopIn.contactName = et_recommend_shop_contact.getText().toString();
            modifyChannelShopIn.contactPhone = et_recommend_shop_contact_telphone.getText().toString();
            modifyChannelShopIn.companyName = et_recommend_shop_name.getText().toString();
            modifyChannelShopIn.businessLicenseCode = et_recommend_shop_license_number.getText().toString();
            modifyChannelShopIn.legalPersonName = et_recommend_shop_legal_person.getText().toString();
            modifyChannelShopIn.idCard = et_recommend_shop_legal_number.getText().toString();
            // Each id field is null unless that slot was uploaded on this screen, while the
            // matching URL may still hold the photo loaded by the query.
            modifyChannelShopIn.businessLicensePhotoId = businessLicensePhotoId;
            modifyChannelShopIn.businessLicensePhoto = businessLicensePhoto;
            modifyChannelShopIn.idCardFrontId = idCardFrontId;
            modifyChannelShopIn.idCardFront = idCardFront;
            modifyChannelShopIn.idCardBackId = idCardBackId;
            modifyChannelShopIn.idCardBack = idCardBack;
            Log.e(tag, "modifyChannelShopIn         " + gson.toJson(modifyChannelShopIn));
            map.put("modifyChannelShop", modifyChannelShopIn);
        }
        return map;
    }

    //--------------------------------------------修改商店------------------------------------------------

    public void modifyChannelShop(RemoteServiceManager remote) {

        Map<String, Object> map = getShopDetailsMap();
        // getShopDetailsMap never returns null, so this check always passes; an empty map simply
        // makes the loop send nothing.
        if (null != map) {
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Object obj = map.get(key);
                try {
                    // Sends one request per entry, using the map key as the service name so the
                    // reply reaches the matching branch of callBackListener.
                    remote.requestService(RecommendShopDetailsActivity.this, key, "1", obj, callBackListener);
                } catch (UnsupportedEncodingException e) {
                    Log.d(tag, "UnsupportedEncodingException:" + key);
                    e.printStackTrace();
                }
            }
        }
    }

    //--------------------------------------------查看商店------------------------------------------------

    public void queryChannelShopInfo(RemoteServiceManager remote, Long accountId, Long id) {
        // Builds the same kind of one-entry map as the modify path, keyed "queryChannelShopInfo"
        // so the reply is routed to the branch that fills the form.
        Map<String, Object> map = new HashMap<String, Object>();
        QueryChannelShopInfoIn queryChannelShopInfoIn = new QueryChannelShopInfoIn();

        queryChannelShopInfoIn.accountId = accountId;
        queryChannelShopInfoIn.id = id;
        Log.e(tag, "queryChannelShopInfoIn.accountId   " + queryChannelShopInfoIn.accountId + "   queryChannelShopInfoIn.id   " + queryChannelShopInfoIn.id);
        map.put("queryChannelShopInfo", queryChannelShopInfoIn);
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object obj = map.get(key);
            try {
                remote.requestService(RecommendShopDetailsActivity.this, key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }

    }

    //-------------------------------------照片选择----------------------------------------------------

    /**
     * 多类型选择
     */
    private String[] pickOptions = {"手机相册中选择", "拍照"};

    /**
     * Every choice sets a new imagePath and a file name from the current time in milliseconds, so
     * each photo gets its own file in the same folder.
     */
    private void ShowPickDialog() {
        new AlertDialog.Builder(this).setItems(pickOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 保存在手机SD卡
                imagePath = Environment
                        .getExternalStorageDirectory().getPath() + "/qhb_image";
                // 照片命名
                imageName = System.currentTimeMillis() + ".jpg";
                // mkdir creates only the last folder level. Writability is checked only when the
                // folder did not exist yet, and if it cannot be written the dialog returns without
                // starting anything.
                File destDir = new File(imagePath);
                if (!destDir.exists()) {
                    destDir.mkdir();
                    if (!destDir.canWrite()) {
                        Toast.makeText(RecommendShopDetailsActivity.this,
                                "没有找到SD卡或您的SD卡无法保存文件，请检查系统设置", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                switch (which) {
                    case 0:
                        // 打开相册客户端
                        try {
                            // The picked image's content URI comes back as data.getData() under
                            // CAMERA_WITH_DATA_0.
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "image/*");
                            startActivityForResult(intent, CAMERA_WITH_DATA_0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(RecommendShopDetailsActivity.this, "调用系统相册功能失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        // 打开拍照客户端
                        try {
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes the full image to imagePath/imageName, so
                            // onActivityResult rebuilds that path instead of reading the returned
                            // intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(imagePath, imageName)));
                            startActivityForResult(intent, CAMERA_WITH_DATA_1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(RecommendShopDetailsActivity.this, "调用系统相机功能失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode 相册
        switch (requestCode) {
            case CAMERA_WITH_DATA_0:
                Log.i(tag, "onActivityResult 直接从相册获取");
                // The gallery branch tests only for non-null data and does not check resultCode.
                if (data != null) {
                    // 得到图片的全路径
                    try {
                        // If the crop intent cannot be started, the exception lands in the catch
                        // and the user sees a toast.
                        doCropPhoto(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RecommendShopDetailsActivity.this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            // requestCode 照相
            case CAMERA_WITH_DATA_1:
                Log.i(tag, "onActivityResult 调用相机拍照");
                try {
                    // A cancelled capture leaves no file, so the crop starts only on RESULT_OK.
                    File temp = new File(imagePath + "/" + imageName);
                    if (resultCode == RESULT_OK) {
                        doCropPhoto(Uri.fromFile(temp));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(RecommendShopDetailsActivity.this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
                }

                break;
            case PHOTO_PICKED_WITH_DATA:
                Log.v(tag, "onActivityResult 取得裁剪后的图片");
                // Cropped results without an intent are ignored; setPicToView also skips intents
                // that have no extras.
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
     * Writes the bitmap as a JPEG at quality 100 and returns the result of compress. It returns
     * false when bmp is null or when any exception is thrown, including a failed write.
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

    /**
     * 保存裁剪之后的图片数据
     */
    private void setPicToView(Intent picdata) {
        // Because the crop intent sets return-data, the cropped bitmap (150 by 150) comes back
        // under the "data" extra rather than as a file.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // The bitmap is saved over the same path the camera wrote, so that one file is what
            // gets uploaded.
            String url = imagePath + "/" + imageName;
            Log.v(tag, "upload local image = " + url);
            // The upload starts only when the JPEG was written; otherwise the user is asked to
            // crop again.
            if (saveBitmap2file(photo, url)) {
                // 上传服务器
                try {
                    Log.d(tag, "Ready to upload");
                    uploadIconDialog(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(RecommendShopDetailsActivity.this, "头像裁剪失败，请重新设置",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 上传进度
    public void uploadIconDialog(final String iconUrl) throws Exception {
        try {
            // The dialog is built and shown before the upload thread starts, because the thread
            // and the Handler both reach it through the progressDialog field.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("文件操作");
            progressDialog.setMessage("正在上传，请稍后...");
            progressDialog.setCancelable(true);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setSecondaryProgress(0);
            progressDialog.setIndeterminate(false);
            // The button's listener is empty; pressing it closes the dialog, but nothing stops the
            // upload thread, and a later success still updates the slot fields.
            progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created on the thread that calls uploadIconDialog, so its messages run there. It reads
        // what 1 as progress (obj holds the count as text), 0 as failure and 2 as success (obj
        // holds a ResultBean).
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            //进度更新
                            progressDialog.setProgress(Integer.parseInt(msg.obj.toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 0:
                        //失败
                        try {
                            progressDialog.dismiss();
                            Toast.makeText(RecommendShopDetailsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        //成功
                        try {
                            // A null ResultBean leaves the fields untouched and the dialog still
                            // showing.
                            resultBean = (ResultBean) msg.obj;
                            if (resultBean != null) {
                                shop_photo = resultBean.getFileUrl();
                                id = resultBean.getFileId();
                                if (mFlag.equals("0")) {
                                    businessLicensePhoto = shop_photo;
                                    businessLicensePhotoId = id;
                                    // Re-shows this slot's view button so the new photo can be
                                    // opened.
                                    tv_shop_details_license_pic.setVisibility(View.VISIBLE);
                                } else if (mFlag.equals("1")) {
                                    idCardFront = shop_photo;
                                    idCardFrontId = id;
                                    tv_shop_details_id_pic1.setVisibility(View.VISIBLE);
                                } else if (mFlag.equals("2")) {
                                    idCardBack = shop_photo;
                                    idCardBackId = id;
                                    tv_shop_details_id_pic2.setVisibility(View.VISIBLE);
                                }

                                // Success is shown only when the server returned a non-empty file
                                // URL. Otherwise the dialog is dismissed with a failure message,
                                // although the slot fields above were already overwritten.
                                progressDialog.dismiss();
                                if (!MTools.isEmptyOrNull(shop_photo)) {
                                    Log.e(tag, " shop_photo   =  " + shop_photo + "     id    =   " + id);
                                    Toast.makeText(RecommendShopDetailsActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(RecommendShopDetailsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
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

        // Does the upload off the calling thread and reports back only through the handler field.
        new Thread(new Runnable() {
            public void run() {
                String httpUrl;
                try {
                    httpUrl = "https://files.example/api/fileManage/file/tempUpload";
                    Log.v(tag, "upload httpUrl = " + httpUrl);
                    if (!TextUtils.isEmpty(httpUrl)) {
                        HttpPostUtil httpUtil = new HttpPostUtil(httpUrl);
                        // The request carries a text part fileType "1" and the cropped file as the
                        // "file" part.
                        httpUtil.addTextParameter("fileType", "1");// 常量
                        httpUtil.addFileParameter("file", new File(iconUrl));
                        try {
                            // Sets the maximum to the file size in kilobytes, rounded: a
                            // 5,120-byte file gives 5.0 and a maximum of 5. A file under 512 bytes
                            // rounds to a maximum of 0.
                            progressDialog.setMax((int) Math.round(new File(iconUrl).length() / 1024.0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // uploadFile is handed the Handler and reports progress and the final
                        // result through it.
                        httpUtil.uploadFile(handler);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    // 上传失败
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 裁剪图片方法实现
     */
    protected void doCropPhoto(Uri uri) {
        // 裁剪图片意图
        Intent intent = startPhotoZoom(uri);
        // 开启一个带有返回值的Activity，请求码为PHOTO_PICKED_WITH_DATA
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }


    /**
     * 图片裁切
     */
    public Intent startPhotoZoom(Uri uri) {
        // Uses the camera app's crop action string. On a device where no activity handles it,
        // startActivityForResult throws, and the catch blocks in onActivityResult turn that into a
        // toast.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        // Asks for a 150 by 150 output. return-data true makes the crop activity put the bitmap in
        // the result extras, where setPicToView reads it.
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        return intent;
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration and service binding made in onCreate before the
        // activity is torn down.
        if (remote != null) {
            // 解除广播接收
            remote.unRegisterRequestReceiver(this);
            // 解除服务绑定
            remote.unBindService(this);
        }
        super.onDestroy();
    }
}
