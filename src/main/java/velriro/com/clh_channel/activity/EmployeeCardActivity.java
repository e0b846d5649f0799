/*
 * Shows the logged-in person's work card. onCreate sends two remote requests: one for a QR code
 * payload and one for the card details. The QR payload is drawn locally with ZXing into a 200 by
 * 200 bitmap kept in code_bitmap. The card details fill the text views and photo and hide the
 * loading view. Tapping the small QR image shows code_bitmap enlarged in a dialog, so before the
 * QR response arrives the dialog has no bitmap to show.
 */
package velriro.com.clh_channel.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.GenerateEmpInfoQRCodeIn;
import com.dorbebex.shopex.app.dto.channel.GenerateEmpInfoQRCodeOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelPersonBusinessCardIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelPersonBusinessCardOut;
import com.lidroid.xutils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Constant;
import velriro.com.clh_channel.tool.Tools;

/**
 * @Description:工作证界面
 */
public class EmployeeCardActivity extends BaseFlingRightActivity {
    public static final String tag = EmployeeCardActivity.class.getSimpleName();
    private View rootView = null;
    // 加载动画
    private View employees_loading_view = null;
    private ImageView iv_icon,iv_s_iamge;
    private TextView tv_name,tv_number,tv_employee_position,tv_phone,tv_channelName,tv_channelAreaName;
    Gson gson;
    LoginOut loginOut;
    long accountId;
    BitmapUtils bitmapUtils;
    RemoteServiceManager remote;
    /**
     * Written only by createQRImage and read by the QR click listener; it stays null until a QR
     * response with status "1" and non-empty content is drawn.
     */
    private Bitmap code_bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; bindView relies only on the layout being set
        // first.
        setContentView(R.layout.employees_card_activity);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("我的工作证");
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        bitmapUtils= MyApplication.bitmapUtils;
        if(bitmapUtils==null)
        {
            bitmapUtils=MyApplication.getBitmapUtils(getApplicationContext());
        }
        // Without a login, accountId stays 0 and both requests send "0" as the account id.
        if (Tools.GetLoginOut() != null) {
            loginOut = Tools.GetLoginOut();
            accountId = loginOut.accountId;
        }
        // Both default images are set before any display call, so they apply to the photo that the
        // card response loads.
        bitmapUtils.configDefaultLoadingImage(R.mipmap.ic_launcher);
        bitmapUtils.configDefaultLoadFailedImage(R.mipmap.homepage_head_default);
        bindView();
        bindListener();
        // Both requests go out together, and the callback tells their responses apart by service
        // name, so they may arrive in either order.
        generateEmpInfoQRCode(remote);
        queryChannelPersonBusinessCard(remote);
    }
    private void bindView(){
        rootView = findViewById(R.id.rootView);
        employees_loading_view = findViewById(R.id.employees_loading_view);
        employees_loading_view.setVisibility(View.VISIBLE);
        iv_icon= (ImageView) findViewById(R.id.iv_icon);
        tv_name= (TextView) findViewById(R.id.tv_name);
        tv_number= (TextView) findViewById(R.id.tv_number);
        tv_employee_position= (TextView) findViewById(R.id.tv_employee_position);
        tv_phone= (TextView) findViewById(R.id.tv_phone);
        tv_channelName= (TextView) findViewById(R.id.tv_channelName);
        tv_channelAreaName= (TextView) findViewById(R.id.tv_channelAreaName);
        iv_s_iamge= (ImageView) findViewById(R.id.iv_s_iamge);
    }
   private void bindListener(){
       // Passes the bitmap held at click time, so a tap before the QR arrives opens the dialog
       // without an image.
       iv_s_iamge.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               showPopupWindow(code_bitmap);
           }
       });
   }
    public CallBackListener callBackListener = new CallBackListener() {

        @Override
        public void onRequestSuccess(String service_name, String token, String message) {

            // QR status "1" draws the code and "0" shows retMsg; other statuses and a null parse
            // do nothing, and a failed QR request is only logged.
            if ("generateEmpInfoQRCode".equals(service_name)) {

                GenerateEmpInfoQRCodeOut geqrc = gson.fromJson(message, GenerateEmpInfoQRCodeOut.class);
                if (geqrc != null) {
                    if ("1".equals(geqrc.retStatus)) {
                        Log.e(tag, geqrc.qrCode);
                        createQRImage(geqrc.qrCode, 200, 200, iv_s_iamge);
                    } else if ("0".equals(geqrc.retStatus)) {
                        Toast.makeText(EmployeeCardActivity.this, geqrc.retMsg, Toast.LENGTH_LONG).show();
                    }

                }

                Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
            }
            if ("queryChannelPersonBusinessCard".equals(service_name)) {

                QueryChannelPersonBusinessCardOut qo = gson.fromJson(message, QueryChannelPersonBusinessCardOut.class);
                if (qo != null) {
                    // The loading view is hidden for any parsed card response, including error
                    // statuses. A null parse leaves it showing, while onRequestFailed hides it for
                    // this service.
                    employees_loading_view.setVisibility(View.GONE);
                    if ("1".equals(qo.retStatus)) {
                        if (!TextUtils.isEmpty(qo.photo)) {
                            bitmapUtils.display(iv_icon, qo.photo);
                        } else {
                            bitmapUtils.display(iv_icon, "");
                        }
                        tv_name.setText(qo.name);
                        tv_number.setText(qo.memberPersonId);
                        tv_employee_position.setText(qo.position);
                        tv_phone.setText(qo.phone);
                        tv_channelName.setText(qo.channelName);
                        tv_channelAreaName.setText(qo.channelAreaName);
                    } else if ("0".equals(qo.retStatus)) {
                        Toast.makeText(EmployeeCardActivity.this, qo.retMsg, Toast.LENGTH_LONG).show();
                    }

                }

                Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
            }

        }

        @Override
        public void onRequestFailed(String service_name, String token,
                                    String resultMessage) {

            Log.e(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
            if ("queryChannelPersonBusinessCard".equals(service_name)) {
                employees_loading_view.setVisibility(View.GONE);
                Toast.makeText(EmployeeCardActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
            }

        }
    };

    /**
     * 二维码生成
     */
    public void generateEmpInfoQRCode(RemoteServiceManager remote) {
        Map<String, Object> map = new HashMap<String, Object>();
        GenerateEmpInfoQRCodeIn gi = new GenerateEmpInfoQRCodeIn();
        gi.accountId = String.valueOf(accountId);
        map.put("generateEmpInfoQRCode", gi);
        Log.e(tag, gi.accountId);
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
     * 查询渠道名片
     */
    private void queryChannelPersonBusinessCard(RemoteServiceManager remote) {
        Map<String, Object> map = new HashMap<String, Object>();
        QueryChannelPersonBusinessCardIn qi = new QueryChannelPersonBusinessCardIn();
        qi.accountId = String.valueOf(accountId);
        // Two ids are sent: accountId from the login and queryAccountId from Constant.AccountId.
        qi.queryAccountId = Constant.AccountId.toString();
        map.put("queryChannelPersonBusinessCard", qi);
        Log.e(tag, gson.toJson(qi));
        // The map holds one entry, so the loop sends one request whose key is the service name the
        // callback matches.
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

    // 生成二维码
    public void createQRImage(String url, final int QR_WIDTH, final int QR_HEIGHT, ImageView iv) {
        try {
            //判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint lets the encoder carry non-ASCII content in the code.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // One int per pixel in row-major order: with width 200, the module at x=3, y=2 lands
            // at index 2*200+3 = 403.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            //下面这里按照二维码的算法，逐个生成二维码的图片，
            //两个for循环是图片横列扫描的结果
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Set modules become opaque black and all others opaque white, with full
                        // alpha.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            //生成二维码图片的格式，使用ARGB_8888
            code_bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            code_bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            iv.setImageBitmap(code_bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private PopupWindow mPopWindow = null;

    /**
     * Builds a dialog from dialog_image with the given bitmap. After showing it, the dialog's
     * window is resized to the screen width minus 50 pixels and centred, so a 1080-pixel-wide
     * display gives 1030. Any exception is printed and no dialog is kept.
     */
    private void showPopupWindow(Bitmap bitmap) {
        try {
            int mwidth;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(
                    R.layout.dialog_image, null);
            ImageView iv_image = (ImageView) dialogView.findViewById(R.id.iv_image);
            iv_image.setImageBitmap(bitmap);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            dialog.show();
            Display display = getWindowManager().getDefaultDisplay();
            mwidth = display.getWidth();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  //获取对话框当前的参数值

            lp.width = mwidth - 50;
            // Height wraps the content, so the enlarged image keeps whatever height the layout
            // gives it at that width.
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The service and the receiver are released before super.onDestroy, undoing the setup done
        // in onCreate.
        if (remote != null) {
            remote.unBindService(this);
            remote.unRegisterRequestReceiver(this);
        }
        super.onDestroy();
    }
}
