/*
 * Shows the download image for one of three client apps, picked with a radio group. onCreate
 * registers with the RemoteServiceManager, reads the login account id, wires the views and sends
 * one "culihuiDownload" request. The response is parsed into the field co, which imageShow reads.
 * imageShow draws the image for the current mFlag and makes only its layout visible. Radio changes
 * update mFlag and redraw, and onDestroy unregisters and unbinds what onCreate set up.
 */
package velriro.com.clh_channel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.common.CulihuiDownloadIn;
import com.dorbebex.shopex.app.dto.common.CulihuiDownloadOut;
import com.lidroid.xutils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Tools;

/**
 * @Des:下载应用
 */
public class DownAppsActivity extends BaseFlingRightActivity {
    public static final String tag = DownAppsActivity.class.getSimpleName();
    private ImageView iv_down_channel,iv_down_shop,iv_down_gateway;
    private RadioGroup rg;
    private RadioButton rb_down_channel,rb_down_shop,rb_down_gateway;
    private LinearLayout ll_down_channnel,ll_down_shop,ll_down_gateway;
    private Gson gson;
    LoginOut loginOut;
    long accountId;
    CulihuiDownloadOut co;
    BitmapUtils bitmapUtils;
    RemoteServiceManager remote;
    /**
     * Selected tab: 1 channel, 2 shop, 3 gateway. It starts at 1 to match the channel button that
     * bindView checks, because that initial check fires no listener.
     */
    int mFlag=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.down_apps_activity);
        getSupportActionBar().setTitle("客户端下载");

        // The receiver is registered and the service bound before culihuiDownloadV1 runs at the
        // end of onCreate, and onDestroy releases both.
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        bitmapUtils= MyApplication.bitmapUtils;
        if(bitmapUtils==null)
        {
            bitmapUtils=MyApplication.getBitmapUtils(getApplicationContext());
        }
        // A null login, or an exception from GetLoginOut, leaves accountId at its default 0, so
        // the request then carries the account id "0".
        try {
            loginOut = Tools.GetLoginOut();
            if (loginOut != null)
                accountId = loginOut.accountId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindView();
        bindListener();
        culihuiDownloadV1(remote);
    }
    private void bindView(){
        rg= (RadioGroup) findViewById(R.id.rg_down);
        rb_down_channel= (RadioButton) findViewById(R.id.rb_down_channel);
        rb_down_shop= (RadioButton) findViewById(R.id.rb_down_shop);
        rb_down_gateway= (RadioButton) findViewById(R.id.rb_down_gateway);

        ll_down_channnel= (LinearLayout) findViewById(R.id.ll_down_channnel);
        ll_down_shop= (LinearLayout) findViewById(R.id.ll_down_shop);
        ll_down_gateway= (LinearLayout) findViewById(R.id.ll_down_gateway);

        iv_down_channel= (ImageView) findViewById(R.id.iv_down_channel);
        iv_down_shop= (ImageView) findViewById(R.id.iv_down_shop);
        iv_down_gateway= (ImageView) findViewById(R.id.iv_down_gateway);
        // This runs before bindListener attaches the change listener, so it triggers no redraw;
        // mFlag's initial value of 1 already matches it.
        rb_down_channel.setChecked(true);
    }
    private void bindListener(){
        // Each button id sets mFlag and redraws. Before the download response arrives, imageShow
        // returns at once, so the tab chosen so far is only drawn when the callback calls
        // imageShow.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                case R.id.rb_down_channel:
                    mFlag=1;
                    imageShow();
                    break;
                case R.id.rb_down_shop:
                    mFlag=2;
                    imageShow();
                    break;
                case R.id.rb_down_gateway:
                    mFlag=3;
                    imageShow();
                    break;

            }
            }
        });
    }

    /**
     * Receives results for requests sent with this listener. Every success is logged whatever the
     * service; only "culihuiDownload" is parsed and shown, and failures are only logged.
     */
    public CallBackListener callBackListener = new CallBackListener() {

        @Override
        public void onRequestSuccess(String service_name, String token, String message) {

            if ("culihuiDownload".equals(service_name)){
                // co is replaced on each response. If parsing yields null, nothing is drawn and
                // later tab changes also draw nothing until a later response arrives.
                co = gson.fromJson(message, CulihuiDownloadOut.class);
                if(co!=null)
                {
                    // Only retStatus "1" counts as success; any other status shows the server's
                    // retMsg as a toast.
                    if("1".equals(co.retStatus))
                    {
                        imageShow();
                    }
                    else
                    {
                        Toast.makeText(DownAppsActivity.this, co.retMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);


        }

        @Override
        public void onRequestFailed(String service_name, String token,
                                    String resultMessage) {

            Log.e(tag, "onRequestFailed:" + service_name + ":" + resultMessage);

        }
    };

    /**
     * 请求客户端下载信息
     */
    public void culihuiDownloadV1(RemoteServiceManager remote) {
        // The map holds one entry, so the loop sends one request. The key doubles as the service
        // name that the callback compares against, and "1" is passed as the token.
        Map<String, Object> map = new HashMap<String, Object>();
        CulihuiDownloadIn ci = new CulihuiDownloadIn();
        ci.accountId=String.valueOf(accountId);
        map.put("culihuiDownload", ci);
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
     * Draws the image for the current mFlag and shows only that tab's layout, hiding the other
     * two. mFlag values other than 1 to 3 change nothing.
     */
    private void imageShow(){
        if (co == null) {
            return;
        }
        if(mFlag==1)
        {
            if(!TextUtils.isEmpty(co.channelUrl))
            {
                bitmapUtils.display(iv_down_channel, co.channelUrl);
            }
            else
            {
                bitmapUtils.display(iv_down_channel, "");
            }
            ll_down_shop.setVisibility(View.GONE);
            ll_down_gateway.setVisibility(View.GONE);
            ll_down_channnel.setVisibility(View.VISIBLE);
        }
        else if(mFlag==2)
        {
            if(!TextUtils.isEmpty(co.shopUrl))
            {
                bitmapUtils.display(iv_down_shop, co.shopUrl);
            }
            else
            {
                bitmapUtils.display(iv_down_shop, "");
            }
            ll_down_channnel.setVisibility(View.GONE);
            ll_down_gateway.setVisibility(View.GONE);
            ll_down_shop.setVisibility(View.VISIBLE);
        }
        else if(mFlag==3)
        {
            if(!TextUtils.isEmpty(co.portalUrl))
            {
                bitmapUtils.display(iv_down_gateway, co.portalUrl);
            }
            else
            {
                bitmapUtils.display(iv_down_gateway, "");
            }
            ll_down_channnel.setVisibility(View.GONE);
            ll_down_shop.setVisibility(View.GONE);
            ll_down_gateway.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate, so the receiver and service binding do not outlive the activity.
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
    }
}
