/*
 * Shows one recommended gift's details, fetched from a remote service, and lets the user submit a
 * personal commission for it. onCreate reads goodsId and displayAuditFlag from the launching
 * intent, takes accountId from the stored login and sends a recommendProductInfo request. The
 * shared callBackListener parses the JSON reply, fills the views and chooses which rows are
 * visible from the reply's role and the intent's flag. The confirm button checks the edited
 * commission and sends setProductBrokerage through the same listener, which tells the two replies
 * apart by service name. The remote manager is registered and bound in onCreate and released in
 * onDestroy.
 */
package velriro.com.clh_channel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.RecommendProductInfoIn;
import com.dorbebex.shopex.app.dto.channel.RecommendProductInfoOut;
import com.dorbebex.shopex.app.dto.channel.SetProductBrokerageIn;
import com.dorbebex.shopex.app.dto.channel.SetProductBrokerageOut;
import com.lidroid.xutils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.MTools;
import velriro.com.clh_channel.tool.Tools;

/***
 * 推荐商品详情
 */
public class RecommendGoodsDetailsActivity extends BaseFlingRightActivity {

    private LinearLayout ll_goods,ll_goods_money,ll_bt;
    private TextView tv_recommend_goods_name,tv_recommend_goods_price,tv_recommend_goods_num,tv_recommend_goods_status,tv_recommend_goods_manes,
            tv_recommend_goods_id,tv_recommend_goods_contact,tv_recommend_goods_contact_way,tv_recommend_goods_introduce,tv_recommend_goods_percent,tv_recommend_goods_pic;
    private Button bt_goods_check_yes;
    private EditText et_recommend_goods_person_percent;
    /**
     * v and v_line are divider views whose visibility is always set opposite to each other by the
     * reply handler.
     */
    private View v_line,v;

    /**
     * goodsId is sent as the id of both requests; displayAuditFlag is only compared with "2" to
     * decide whether role "1" users see the commission row and button.
     */
    private String goodsId, displayAuditFlag;

    private Gson gson;

    /**
     * Holds the last parsed product reply, so the picture click can read its image after loading;
     * it stays null until the first reply arrives.
     */
    RecommendProductInfoOut productInfo;
    /**
     * Stays 0 when no login is stored, in which case both requests carry the account id "0".
     */
    long accountId;
    LoginOut loginOut;

    RemoteServiceManager remote;
    BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("推荐礼品详情");
        setContentView(R.layout.recommend_goods_details);
        remote = RemoteServiceManager.getInstance();
        // Registration and binding here are undone in onDestroy, so the two must stay paired.
        remote.registerRequestReceiver(this);
        remote.bindService(this);

        gson = new Gson();
        goodsId = getIntent().getStringExtra("goodsId");
        displayAuditFlag = getIntent().getStringExtra("displayAuditFlag");
        loginOut = Tools.GetLoginOut();
        if (loginOut != null) {

            // Copied once here; both request builders read this field rather than the login
            // object.
            accountId = loginOut.accountId;

        }
        recommendProductInfo(remote);
        bindView();
        bindListener();
        // Falls back to asking MyApplication to build the loader when the shared static one has
        // not been created yet.
        bitmapUtils=MyApplication.bitmapUtils;
        if (bitmapUtils==null){
            bitmapUtils=MyApplication.getBitmapUtils(getApplicationContext());
        }
    }


    private void bindView() {
        ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
        ll_goods_money= (LinearLayout) findViewById(R.id.ll_goods_money);
        ll_bt=(LinearLayout) findViewById(R.id.ll_bt);

        v_line=findViewById(R.id.v_line);
        v=findViewById(R.id.v);
        tv_recommend_goods_name = (TextView) findViewById(R.id.tv_recommend_goods_name);
        tv_recommend_goods_num = (TextView) findViewById(R.id.tv_recommend_goods_num);
        tv_recommend_goods_price = (TextView) findViewById(R.id.tv_recommend_goods_price);
        tv_recommend_goods_introduce = (TextView) findViewById(R.id.tv_recommend_goods_introduce);
        tv_recommend_goods_manes = (TextView) findViewById(R.id.tv_recommend_goods_manes);
        tv_recommend_goods_id = (TextView) findViewById(R.id.tv_recommend_goods_id);
        tv_recommend_goods_contact = (TextView) findViewById(R.id.tv_recommend_goods_contact);
        tv_recommend_goods_contact_way = (TextView) findViewById(R.id.tv_recommend_goods_contact_way);
        tv_recommend_goods_status = (TextView) findViewById(R.id.tv_recommend_goods_status);
        tv_recommend_goods_percent = (TextView) findViewById(R.id.tv_recommend_goods_percent);
        tv_recommend_goods_pic = (TextView) findViewById(R.id.tv_recommend_goods_pic);
        et_recommend_goods_person_percent = (EditText) findViewById(R.id.et_recommend_goods_person_percent);
        bt_goods_check_yes = (Button) findViewById(R.id.bt_goods_check_yes);
    }

    private void bindListener() {
        bt_goods_check_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole text must match the pattern held in the commission_info string
                // resource; only then is the request sent, otherwise a short toast is shown and
                // nothing is sent.
                if (et_recommend_goods_person_percent.getText().toString().matches(getString(R.string.commission_info))){
                    setProductBrokerage(remote);
                }else{
                    toastShort("分配范围为1-100");

                }

            }
        });
        tv_recommend_goods_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the detail reply has arrived, or when it has no image, tapping does
                // nothing.
                if (productInfo != null && !TextUtils.isEmpty(productInfo.image)){
                     MTools.showImageViewDialog(RecommendGoodsDetailsActivity.this,productInfo.image,bitmapUtils);
                }

            }
        });
    }

    /**
     * Sends the personal commission exactly as typed, as a string, together with the account and
     * goods id; the reply is handled by the setProductBrokerage branch of callBackListener.
     */
    public void setProductBrokerage(RemoteServiceManager remote) {
        Map<String, Object> map = new HashMap<String, Object>();
        SetProductBrokerageIn setBrokerageIn = new SetProductBrokerageIn();
        setBrokerageIn.accountId = String.valueOf(accountId);
        setBrokerageIn.id = goodsId;
        setBrokerageIn.personBrokerage = et_recommend_goods_person_percent.getText().toString();
        Log.e(tag, "recommendProductListIn.accountId    " + setBrokerageIn.accountId + "recommendProductInfoIn.id    " + setBrokerageIn.id);
        map.put("setProductBrokerage", setBrokerageIn);

        // The map holds a single entry, so this loop sends exactly one request, using the map key
        // as the service name.
        Iterator<Entry<String, Object>> i = map.entrySet().iterator();
        while (i.hasNext()) {
            String key;
            Object value;
            Entry<String, Object> entry = i.next();
            key = entry.getKey();
            value = entry.getValue();
            try {
                remote.requestService(this, key, "1", value, this.callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the product details; the reply fills the screen in callBackListener, which matches
     * on the same key string used here.
     */
    public void recommendProductInfo(RemoteServiceManager remote) {
        Map<String, Object> map = new HashMap<String, Object>();
        RecommendProductInfoIn recommendProductInfoIn = new RecommendProductInfoIn();
        recommendProductInfoIn.accountId = String.valueOf(accountId);
        recommendProductInfoIn.id = goodsId;
        Log.e(tag, "recommendProductListIn.accountId    " + recommendProductInfoIn.accountId + "recommendProductInfoIn.id    " + recommendProductInfoIn.id);
        map.put("recommendProductInfo", recommendProductInfoIn);

        Iterator<Entry<String, Object>> i = map.entrySet().iterator();
        while (i.hasNext()) {
            String key;
            Object value;
            Entry<String, Object> entry = i.next();
            key = entry.getKey();
            value = entry.getValue();
            try {
                remote.requestService(this, key, "1", value, this.callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }

        }

    }

    /**
     * Handles replies to both requests made by this screen; any service name other than the two
     * below is only logged.
     */
    public CallBackListener callBackListener = new CallBackListener() {

        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ("recommendProductInfo".equals(service_name)) {
                // A retStatus other than "1" or "0" leaves the screen unchanged without a message.
                productInfo = gson.fromJson(message, RecommendProductInfoOut.class);
                    if (productInfo != null) {
                        if ("1".equals(productInfo.retStatus)) {

                        tv_recommend_goods_name.setText(productInfo.name);
                        tv_recommend_goods_num.setText(productInfo.sn);
                        tv_recommend_goods_price.setText(productInfo.price);
                        tv_recommend_goods_introduce.setText(productInfo.introduction);
                        tv_recommend_goods_manes.setText(productInfo.companyName);
                        tv_recommend_goods_id.setText(productInfo.businessLicenseCode);
                        tv_recommend_goods_contact.setText(productInfo.contactName);
                        tv_recommend_goods_contact_way.setText(productInfo.contactPhone);
                        tv_recommend_goods_status.setText(productInfo.auditFlag);
                        tv_recommend_goods_percent.setText(productInfo.channelBrokerage);
                        et_recommend_goods_person_percent.setText(productInfo.personBrokerage);

                        // For example role "1" with displayAuditFlag "2" shows the goods block,
                        // commission row and button; role "1" with any other flag hides the
                        // commission row and button; any other or empty role hides the goods block
                        // and button and shows the commission read-only.
                        if (!TextUtils.isEmpty(productInfo.role)) {

                            if (productInfo.role.equals("1")){

                                ll_goods.setVisibility(View.VISIBLE);
                                v_line.setVisibility(View.GONE);
                                v.setVisibility(View.VISIBLE);

                                    if ("2".equals(displayAuditFlag)){

                                        ll_goods_money.setVisibility(View.VISIBLE);
                                        ll_bt.setVisibility(View.VISIBLE);
                                    }else {
                                        ll_goods_money.setVisibility(View.GONE);
                                        ll_bt.setVisibility(View.GONE);

                                    }
                            }else{
                                ll_goods.setVisibility(View.GONE);
                                ll_bt.setVisibility(View.GONE);
                                ll_goods_money.setVisibility(View.VISIBLE);
                                // Disabling the field makes the personal commission display-only
                                // for non-"1" roles.
                                et_recommend_goods_person_percent.setEnabled(false);
                                v_line.setVisibility(View.VISIBLE);
                                v.setVisibility(View.GONE);

                            }
                        }else{
                            ll_goods.setVisibility(View.GONE);
                            ll_bt.setVisibility(View.GONE);
                            ll_goods_money.setVisibility(View.VISIBLE);
                            et_recommend_goods_person_percent.setEnabled(false);
                            v_line.setVisibility(View.VISIBLE);
                            v.setVisibility(View.GONE);
                        }

                    } else if ("0".equals(productInfo.retStatus)) {
                        // A failed lookup only shows the server message; the views keep their
                        // layout defaults.
                        Toast.makeText(RecommendGoodsDetailsActivity.this, productInfo.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("setProductBrokerage".equals(service_name)) {

                // Both success and failure show the server's message; other statuses or a null
                // parse give no feedback.
                SetProductBrokerageOut setBrokerageOut = gson.fromJson(message, SetProductBrokerageOut.class);
                if (setBrokerageOut != null) {
                    if ("1".equals(setBrokerageOut.retStatus)) {

                        Toast.makeText(RecommendGoodsDetailsActivity.this, setBrokerageOut.retMsg, Toast.LENGTH_LONG).show();
                    } else if ("0".equals(setBrokerageOut.retStatus)) {
                        Toast.makeText(RecommendGoodsDetailsActivity.this, setBrokerageOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Logged for every successful reply, whichever branch ran.
            Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);

        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // Failures are only logged; the user sees no message and the views are not changed.
            Log.e(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }

    };

    @Override
    protected void onDestroy() {
        // Unbinds and unregisters before super.onDestroy, mirroring the setup order in onCreate.
        if (remote != null) {
            remote.unBindService(this);
            remote.unRegisterRequestReceiver(this);
        }
        super.onDestroy();
    }

}
