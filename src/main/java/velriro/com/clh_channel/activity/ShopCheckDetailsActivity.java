/*
 * Shows one merchant's settlement application and lets the reviewer pass or reject it. onCreate
 * reads the shop id from the launching intent and sends a queryChannelShopInfo request through the
 * shared RemoteServiceManager. callBackListener fills the text views from the reply and keeps it
 * in qo, which the image taps read. The pass and reject buttons open a remark dialog, send its
 * result as an auditChannelShop request, and a successful reply closes the screen. Both requests
 * come back through the same listener and are told apart by service name; the receiver is
 * registered and the service bound from onCreate until onDestroy.
 */
package velriro.com.clh_channel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.AuditChannelShopIn;
import com.dorbebex.shopex.app.dto.channel.AuditChannelShopOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopInfoIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopInfoOut;
import com.lidroid.xutils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.R;
import velriro.com.clh_channel.callback.RespCallback;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Constant;
import velriro.com.clh_channel.tool.MTools;
import velriro.com.clh_channel.tool.Tools;

/**
 * 入驻商家详情
 */
public class ShopCheckDetailsActivity extends BaseFlingRightActivity {
    /**
     * Login data read once in onCreate. When no login is stored it stays null and accountId keeps
     * 0, and that 0 is what the detail query sends.
     */
    LoginOut loginOut;
    long accountId;
    Gson gson;
    RemoteServiceManager remote;

    private TextView tv_shop_check_name;//名称
    private TextView tv_shop_check_province;//所在地区
    private TextView tv_shop_check_scope;//经营类型
    private TextView tv_shop_check_scope1;//经营管类目
    private TextView tv_shop_check_contact;//联系人
    private TextView tv_shop_check_contact_telphone;//联系电话
    private TextView tv_shop_check_email;//电子邮箱
    private TextView tv_shop_check_stacks;//状态

    private TextView tv_shop_check_license_number;//营业执照编码
    private TextView tv_shop_check_legal_person;//法人姓名
    private TextView tv_shop_check_legal_number;//法人身份证号码
    private TextView tv_check_warn_employee;//提交人

    private TextView tv_shop_check_license_pic;//营业执照扫描件
    private TextView tv_shop_check_user_id_pic;//法人身份证件正面
    private TextView tv_shop_check_user_id_pic2;//法人身份证件反面

    private Button bt_shop_check_yes;//通过按钮
    private Button bt_shop_check_no;//不通过按钮
    /**
     * Last parsed detail reply, kept even when its status is not "1". It is null until the first
     * queryChannelShopInfo answer, so the image taps do nothing before then.
     */
    QueryChannelShopInfoOut qo;
    /**
     * Shop id taken from the intent, and passed unchanged to both the detail query and every audit
     * request.
     */
    Long shopInfo_id = null;
    BitmapUtils bitmapUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("待审核店铺详情");
        setContentView(R.layout.shop_checking_details);
        // Registered and bound here and released in onDestroy, so the pair spans the activity's
        // whole life. The detail request at the end of onCreate is sent only after both calls.
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        bindViews();
        bindListener();

        // Shared image loader from the application, created on demand when it has not been built
        // yet. The three image dialogs use it.
        bitmapUtils = MyApplication.bitmapUtils;
        if (bitmapUtils == null) {
            bitmapUtils = MyApplication.getBitmapUtils(getApplicationContext());
        }
        if(Tools.GetLoginOut() != null){
            loginOut = Tools.GetLoginOut();
            accountId = loginOut.accountId;
        }
        try {
            // getLongExtra falls back to 0 when the intent has no "id" extra, so a missing id and
            // an id of 0 both show a toast and close the screen without sending a request.
            shopInfo_id = getIntent().getLongExtra("id", 0);
            if(shopInfo_id == null |shopInfo_id == 0){
                toastShort("暂无商家详情");
                finish();
            }else {
                queryChannelShopInfo(remote,accountId,shopInfo_id);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void bindViews() {
        tv_shop_check_name = (TextView) findViewById(R.id.tv_shop_check_name);
        tv_shop_check_province = (TextView) findViewById(R.id.tv_shop_check_province);
        tv_shop_check_scope = (TextView) findViewById(R.id.tv_shop_check_scope);
        tv_shop_check_scope1 = (TextView) findViewById(R.id.tv_shop_check_scope1);
        tv_shop_check_contact = (TextView) findViewById(R.id.tv_shop_check_contact);
        tv_shop_check_contact_telphone = (TextView) findViewById(R.id.tv_shop_check_contact_telphone);
        tv_shop_check_email = (TextView) findViewById(R.id.tv_shop_check_email);
        tv_shop_check_stacks = (TextView) findViewById(R.id.tv_shop_check_stacks);
        tv_shop_check_license_number = (TextView) findViewById(R.id.tv_shop_check_license_number);
        tv_shop_check_legal_person = (TextView) findViewById(R.id.tv_shop_check_legal_person);
        tv_shop_check_legal_number = (TextView) findViewById(R.id.tv_shop_check_legal_number);
        tv_check_warn_employee = (TextView) findViewById(R.id.tv_check_warn_employee);
        tv_shop_check_license_pic = (TextView) findViewById(R.id.tv_shop_check_license_pic);
        tv_shop_check_user_id_pic = (TextView) findViewById(R.id.tv_shop_check_user_id_pic);
        tv_shop_check_user_id_pic2 = (TextView) findViewById(R.id.tv_shop_check_user_id_pic2);
        bt_shop_check_yes = (Button) findViewById(R.id.bt_shop_check_yes);
        bt_shop_check_no = (Button) findViewById(R.id.bt_shop_check_no);
    }

    private void bindListener() {

        // Each document label opens its image only once qo has arrived and holds a non-empty path
        // for that image. The three listeners differ only in which field they read.
        tv_shop_check_license_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(qo != null && !TextUtils.isEmpty(qo.businessLicensePhoto)){
                    MTools.showImageViewDialog(ShopCheckDetailsActivity.this, qo.businessLicensePhoto, bitmapUtils);
                }
            }
        });
        tv_shop_check_user_id_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(qo != null && !TextUtils.isEmpty(qo.idCardFront)){
                    MTools.showImageViewDialog(ShopCheckDetailsActivity.this, qo.idCardFront, bitmapUtils);
                }
            }
        });
        tv_shop_check_user_id_pic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(qo != null && !TextUtils.isEmpty(qo.idCardBack)){
                    MTools.showImageViewDialog(ShopCheckDetailsActivity.this, qo.idCardBack, bitmapUtils);
                }
            }
        });


        bt_shop_check_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pass sends audit 1, with the dialog result's toString() as the remark text. The
                // request uses Constant.AccountId, not the accountId read from the login data.
                MTools.showCheckDialog(ShopCheckDetailsActivity.this, "", "", new RespCallback() {
                    @Override
                    public void onFinished(Object object){
                        auditChannelShop(remote, Constant.AccountId, shopInfo_id, 1, object.toString());
                        Log.e("----------------------","object" + object.toString());
                    }
                });

            }
        });
        bt_shop_check_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the pass button, but with audit value 2.
                MTools.showCheckDialog(ShopCheckDetailsActivity.this, "", "", new RespCallback() {
                    @Override
                    public void onFinished(Object object) {
                        auditChannelShop(remote,Constant.AccountId,shopInfo_id, 2, object.toString());
                        Log.e("----------------------","object" + object.toString());
                    }
                });

            }
        });
    }


    /**
     * Handles the replies of both requests on this screen and picks the branch by service_name,
     * which is the map key the request methods used. A reply is acted on only when retStatus is
     * "1"; any other status shows retMsg.
     */
    public CallBackListener callBackListener = new CallBackListener() {

        public void onRequestSuccess(String service_name, String token, String message) {
            if("queryChannelShopInfo".equals(service_name)){
                qo = gson.fromJson(message, QueryChannelShopInfoOut.class);
                if(qo != null){
                    if ("1".equals(qo.retStatus)) {
                        tv_shop_check_name.setText(qo.companyName);
                        tv_shop_check_province.setText(qo.address);
                        tv_shop_check_scope.setText(qo.scopeType);
                        tv_shop_check_scope1.setText(qo.scope);
                        tv_shop_check_contact.setText(qo.contactName);
                        tv_shop_check_contact_telphone.setText(qo.contactPhone);
                        tv_shop_check_email.setText(qo.email);
                        // With no display flag in the reply, the status label keeps the text it
                        // already has from the layout.
                        if(qo.displayAuditFlag != null){
                            tv_shop_check_stacks.setText(qo.displayAuditFlag);
                        }
                        // Once the shop is already passed or rejected (compared after trimming),
                        // both audit buttons are hidden so no decision can be sent again from
                        // here. Any other status leaves them visible.
                        if(qo.displayAuditFlag != null && (qo.displayAuditFlag.trim().equals("审核未通过") || qo.displayAuditFlag.trim().equals("审核通过"))){
                            bt_shop_check_yes.setVisibility(View.GONE);
                            bt_shop_check_no.setVisibility(View.GONE);
                        }
                        tv_check_warn_employee.setText(qo.personName);
                        tv_shop_check_license_number.setText(qo.businessLicenseCode);
                        tv_shop_check_legal_person.setText(qo.legalPersonName);
                        tv_shop_check_legal_number.setText(qo.idCard);
                    }else if (!"1".equals(qo.retStatus)) {
                        Toast.makeText(ShopCheckDetailsActivity.this, qo.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            if("auditChannelShop".equals(service_name)){
                AuditChannelShopOut auditChannelShopOut = gson.fromJson(message, AuditChannelShopOut.class);
                if(auditChannelShopOut != null){
                    if ("1".equals(auditChannelShopOut.retStatus)) {
                        // A successful audit closes the screen. When this screen was opened from
                        // the pending list, that screen's onResume then fetches the list again
                        // from page 1.
                        Toast.makeText(ShopCheckDetailsActivity.this, "审核成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }else if (!"1".equals(auditChannelShopOut.retStatus)) {
                        Toast.makeText(ShopCheckDetailsActivity.this, auditChannelShopOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                }

            }
            Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        // A transport failure on either request only logs and shows a generic toast. The buttons
        // stay usable, so the action can be repeated.
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
            toastShort("网络异常，请稍后重试");
        }
    };


    /**
     *查询商家详情
     * @param remote （管理启动服务的工具类   网络请求）
     * @param accountId (账号id)
     * @param id (商家id)
     */

    public void queryChannelShopInfo(RemoteServiceManager remote, Long accountId, Long id) {
        // The map holds one entry keyed by the service name, so the loop sends a single request.
        // That key comes back as service_name in callBackListener.
        Map<String, Object> map = new HashMap<String, Object>();
        QueryChannelShopInfoIn queryChannelShopInfoIn = new QueryChannelShopInfoIn();
        queryChannelShopInfoIn.accountId = accountId;
        queryChannelShopInfoIn.id = id;
        map.put("queryChannelShopInfo", queryChannelShopInfoIn);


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
     *审核商家
     * @param remote  （管理启动服务的工具类   网络请求）
     * @param accountId  账号id
     * @param id 商家id
     * @param audit 状态   1 通过 2不通过
     * @param auditText 备注信息
     */
    public void auditChannelShop(RemoteServiceManager remote, Long accountId, Long id, Integer audit, String auditText){
        // Builds the same one-entry map as queryChannelShopInfo, keyed "auditChannelShop" so the
        // reply reaches the audit branch of callBackListener.
        Map<String, Object> map = new HashMap<String, Object>();
        AuditChannelShopIn auditChannelShopIn = new AuditChannelShopIn();
        auditChannelShopIn.accountId = accountId;
        auditChannelShopIn.id = id;
        auditChannelShopIn.audit = audit;
        auditChannelShopIn.auditText = auditText;
        map.put("auditChannelShop", auditChannelShopIn);
        Log.e("********auditChannelShop****************","audit" + audit + "accountId" + accountId + "id" + id + "auditText" + auditText);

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



    @Override
    protected void onDestroy() {
        // Releases the receiver and the bound service taken in onCreate before the activity is
        // torn down.
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }

        super.onDestroy();
    }

}
