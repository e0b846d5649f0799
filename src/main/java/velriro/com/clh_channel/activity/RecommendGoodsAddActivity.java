/*
 * Lets a signed-in user fill in a gift recommendation form, attach one photo and submit it to a
 * remote service. A photo is picked from the gallery or taken with the camera, cropped to 150x150
 * by the system crop activity, written to a JPEG under external storage and uploaded on a
 * background thread to a fixed upload endpoint. The upload result comes back through a Handler on
 * the main thread and stores the returned file URL and id. The submit button validates every field
 * plus that photo id, disables itself, sends a RecommendProductIn through RemoteServiceManager,
 * and re-enables once a reply is handled.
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

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.RecommendProductIn;
import com.dorbebex.shopex.app.dto.channel.RecommendProductOut;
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
import velriro.com.clh_channel.tool.HttpPostUtil;
import velriro.com.clh_channel.tool.MTools;
import velriro.com.clh_channel.tool.Tools;

public class RecommendGoodsAddActivity extends BaseFlingRightActivity {

    BitmapUtils bitmapUtils;
    LoginOut loginOut;
    RemoteServiceManager remote;
    private Gson gson;
    /**
     * Last upload result delivered by the handler's success message; its URL and id are copied
     * into the fields below.
     */
    private ResultBean resultBean;
    private EditText et_recommend_goods_name;
    private EditText et_recommend_goods_num;
    private EditText et_recommend_goods_price;
    private EditText et_recommend_goods_introduce;
    private EditText et_recommend_goods_manes;
    private EditText et_recommend_goods_id;
    private EditText et_recommend_goods_contact;
    private EditText et_recommend_goods_contact_way;
    private TextView tv_look_goods_pic;
    private TextView tv_recommend_goods_pic;
    private Button bt_goods_enter;//添加
    private ProgressDialog progressDialog;

    /**
     * Static, so the uploaded URL outlives this activity instance and can still be previewed or
     * submitted from a later instance before any new upload there.
     */
    private static String shop_photo;//图片的路径地址
    /**
     * Copy of shop_photo written on each successful upload.
     */
    private String goods_Pic;//图片的地址
    private static String shop_photo_http;
    /**
     * Static file id returned by the upload; it is what recommendProduct sends as imageId.
     */
    private static String id;
    /**
     * Instance copy of the uploaded file id; validation requires it, so a photo must be uploaded
     * within this activity instance before submitting.
     */
    private String goods_Pic_Id;//图片的id
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private Handler handler;
    private static final int PHOTO_PICKED_WITH_DATA = 101;// 裁剪结果
    private String[] pickItems = {"手机相册中选择", "拍照"};
    private static final int CAMERA_WITH_DATA_0 = 20;// 相册选择
    private static final int CAMERA_WITH_DATA_1 = 21;// 拍照

    /**
     * Directory and file name are chosen when a pick option is tapped and are read back after the
     * camera, crop and save steps, so all stages use the same file.
     */
    private static String imageName = null;
    private static String imagePath = null;
    /**
     * Stays 0 when no login result is stored at creation time.
     */
    long accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("添加礼品");
        setContentView(R.layout.recommend_goods_edit);
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        bindView();
        bindListener();
        bitmapUtils = MyApplication.bitmapUtils;
        // Falls back to building a BitmapUtils when the application has none cached, so the
        // preview dialog always gets one.
        if (bitmapUtils == null) {
            bitmapUtils = MyApplication.getBitmapUtils(getApplicationContext());
        }
        // Without a stored login, loginOut stays null and accountId keeps its default of 0.
        if (Tools.GetLoginOut() != null) {
            loginOut = Tools.GetLoginOut();
            accountId = loginOut.accountId;
        }
    }

    private void bindView() {
        et_recommend_goods_name = (EditText) findViewById(R.id.et_recommend_goods_name);
        et_recommend_goods_num = (EditText) findViewById(R.id.et_recommend_goods_num);
        et_recommend_goods_price = (EditText) findViewById(R.id.et_recommend_goods_price);
        et_recommend_goods_introduce = (EditText) findViewById(R.id.et_recommend_goods_introduce);
        et_recommend_goods_manes = (EditText) findViewById(R.id.et_recommend_goods_manes);
        et_recommend_goods_id = (EditText) findViewById(R.id.et_recommend_goods_id);
        et_recommend_goods_contact = (EditText) findViewById(R.id.et_recommend_goods_contact);
        et_recommend_goods_contact_way = (EditText) findViewById(R.id.et_recommend_goods_contact_way);
        tv_look_goods_pic = (TextView) findViewById(R.id.tv_look_goods_pic);
        tv_recommend_goods_pic = (TextView) findViewById(R.id.tv_recommend_goods_pic);
        bt_goods_enter = (Button) findViewById(R.id.bt_goods_enter);
    }

    private void bindListener() {
        // The preview only opens once an uploaded URL exists; with an empty shop_photo the click
        // does nothing.
        tv_look_goods_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(shop_photo)) {
                    MTools.showImageViewDialog(RecommendGoodsAddActivity.this, shop_photo, bitmapUtils);
                }
            }
        });
        tv_recommend_goods_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPickDialog();
            }
        });

        // The button is disabled before sending so repeated taps cannot submit twice; the callback
        // re-enables it.
        bt_goods_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidateSuccessInfo()) {
                    bt_goods_enter.setEnabled(false);
                    recommendProduct(remote);
                }
            }
        });
    }

    /**
     * Checks run top to bottom and stop at the first failure, which shows one toast and leaves
     * flag false; only when every check passes does it return true.
     */
    private boolean isValidateSuccessInfo() {
        boolean flag = false;
        try {
            if (!MTools.isEmptyOrNull(et_recommend_goods_name.getText().toString())) {
                if (!MTools.isEmptyOrNull(et_recommend_goods_num.getText().toString())) {
                    if (!MTools.isEmptyOrNull(et_recommend_goods_price.getText().toString())) {
                        // A non-empty price must also pass MTools.isDouble, otherwise the decimals
                        // message is shown.
                        if (MTools.isDouble(et_recommend_goods_price.getText().toString())) {
                            if (!MTools.isEmptyOrNull(et_recommend_goods_introduce.getText().toString())) {
                                if (!MTools.isEmptyOrNull(et_recommend_goods_manes.getText().toString())) {
                                    // Supplier name must be 2 to 30 characters, for example a
                                    // 4-character name passes while a 1-character name fails.
                                    if (et_recommend_goods_manes.getText().length() >= 2 && et_recommend_goods_manes.getText().length() <= 30) {
                                        if (!MTools.isEmptyOrNull(et_recommend_goods_id.getText().toString())) {
                                            // Only the character count is checked here: the
                                            // licence number must be exactly 15 characters long.
                                            if (et_recommend_goods_id.getText().length() == 15) {
                                                if (!MTools.isEmptyOrNull(et_recommend_goods_contact.getText().toString())) {
                                                    // Contact name is limited to 2 to 4 characters, so a
                                                    // 5-character name is rejected.
                                                    if (et_recommend_goods_contact.getText().length() >= 2 && et_recommend_goods_contact.getText().length() <= 4) {
                                                        if (!MTools.isEmptyOrNull(et_recommend_goods_contact_way.getText().toString())) {
                                                            // Phone entry must be exactly 11 characters, so 10
                                                            // or 12 characters show the phone-number message.
                                                            if (et_recommend_goods_contact_way.getText().length() == 11) {
                                                                // The photo check comes last and relies on
                                                                // goods_Pic_Id, which only a successful upload in
                                                                // this instance sets.
                                                                if (!MTools.isEmptyOrNull(goods_Pic_Id)) {
                                                                    flag = true;
                                                                } else {
                                                                    Toast.makeText(this, "请上传礼品照片", Toast.LENGTH_SHORT).show();
                                                                }

                                                            } else {
                                                                Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(this, "请输入联系方式", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Toast.makeText(this, "请输入两到四个汉字的联系人姓名", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(this, "请输入联系人", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(this, "请输入15位数字的执照编号", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(this, "请输入供应商营业执照编号", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(this, "供应商名称长度在2到30", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(this, "请输入供应商名称", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "请输入礼品介绍", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "小数点后最多输入两位小数", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请输入礼品价格", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请输入礼品编号", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "请输入礼品名称", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "请确认信息", Toast.LENGTH_SHORT).show();
        }

        return flag;
    }

    /**
     * 提交推荐礼品信息
     *
     * @param remote
     */
    public void recommendProduct(RemoteServiceManager remote) {
        // Each map entry becomes one request whose service name is the key; with the single entry
        // this sends exactly one recommendProduct request.
        Map<String, Object> map = new HashMap<String, Object>();
        RecommendProductIn ri = new RecommendProductIn();
        // accountId is sent as a string, so without a login it is sent as "0".
        ri.accountId = String.valueOf(accountId);
        ri.name = et_recommend_goods_name.getText().toString();
        ri.sn = et_recommend_goods_num.getText().toString();
        ri.price = et_recommend_goods_price.getText().toString();
        ri.introduction = et_recommend_goods_introduce.getText().toString();
        ri.companyName = et_recommend_goods_manes.getText().toString();
        ri.businessLicenseCode = et_recommend_goods_id.getText().toString();
        ri.contactName = et_recommend_goods_contact.getText().toString();
        ri.contactPhone = et_recommend_goods_contact_way.getText().toString();
        // Image URL and id come from the static upload fields, not from goods_Pic and
        // goods_Pic_Id.
        ri.image = shop_photo;
        ri.imageId = id;
        map.put("recommendProduct", ri);
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iter
                    .next();
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                // The reply arrives through callBackListener, matched by the same service name
                // used as the key here.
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
            // Replies for other service names are ignored apart from the log line below.
            if ("recommendProduct".equals(service_name)) {
                RecommendProductOut rO = gson.fromJson(message, RecommendProductOut.class);
                if (rO != null) {
                    bt_goods_enter.setEnabled(true);
                    // Status "1" shows the server message and closes the screen; "2" hands the
                    // message to MTools.retStatus; any other status only shows the message and
                    // keeps the form open for another try.
                    if ("1".equals(rO.retStatus)) {
                        Toast.makeText(RecommendGoodsAddActivity.this, rO.retMsg, Toast.LENGTH_LONG).show();
                        finish();
                    } else if ("2".equals(rO.retStatus)) {
                        MTools.retStatus(gson, rO.retMsg, RecommendGoodsAddActivity.this);
                    } else {
                        Toast.makeText(RecommendGoodsAddActivity.this, rO.retMsg, Toast.LENGTH_LONG).show();
                    }
                }

            }
            Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            Log.e(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
            bt_goods_enter.setEnabled(true);
            toastShort("网络异常，请稍后重试");
        }
    };


    /**
     * Option 0 opens the gallery and option 1 the camera, matching the order of pickItems.
     */
    private void ShowPickDialog() {
        new AlertDialog.Builder(this).setItems(pickItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                imagePath = Environment.getExternalStorageDirectory().getPath() + "/qhb_image";
                // A millisecond timestamp gives each pick its own file name inside the image
                // directory.
                imageName = System.currentTimeMillis() + ".jpg";
                // 创建图片目录
                File createPath = new File(imagePath);
                // Writability is only tested when the directory had to be created; a failed mkdir
                // then aborts before any picker is started.
                if (!createPath.exists()) {
                    createPath.mkdir();
                    if (!createPath.canWrite()) {
                        Toast.makeText(RecommendGoodsAddActivity.this, "没有找到SD卡或您的SD卡无法保存文件，请检查系统设置", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                switch (which) {
                    case 0: {
                        try {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, CAMERA_WITH_DATA_0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(RecommendGoodsAddActivity.this, "调用系统相册功能失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case 1: {
                        try {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // 下面这句指定调用相机拍照后的照片存储的路径
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath, imageName)));
                            startActivityForResult(intent, CAMERA_WITH_DATA_1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(RecommendGoodsAddActivity.this, "调用系统相机功能失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA_WITH_DATA_0: {
                Log.i(tag, "onActivityResult 直接从相册获取");
                // A cancelled gallery pick delivers null data, so nothing is cropped.
                if (data != null) {
                    try {
                        doCropPhoto(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RecommendGoodsAddActivity.this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case CAMERA_WITH_DATA_1: {
                Log.i(tag, "onActivityResult 调用相机拍照");
                try {
                    File temp = new File(imagePath + "/" + imageName);// 取出拍摄的图片的路径
                    // The camera file is only cropped when the capture succeeded, since a
                    // cancelled capture leaves no image at that path.
                    if (resultCode == RESULT_OK) {
                        doCropPhoto(Uri.fromFile(temp));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(RecommendGoodsAddActivity.this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case PHOTO_REQUEST_CUT: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        setPicToView(data);
                    }
                }
                break;
            }

            // This is the request code doCropPhoto uses, so cropped images arrive here.
            case PHOTO_PICKED_WITH_DATA: {
                Log.v(tag, "onActivityResult 取得裁剪后的图片");
                if (data != null) {
                    setPicToView(data);
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param bmp
     * @param path
     * @return 是否保存成功
     */
    public boolean saveBitmap2file(Bitmap bmp, String path) {
        try {
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            int quality = 100;
            OutputStream stream = null;
            // If the file cannot be opened, stream stays null, compress then throws, and the outer
            // catch makes the method return false.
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
     * Reads the cropped bitmap from the "data" extra that return-data asks the crop activity to
     * include, saves it over imagePath/imageName and starts the upload on success.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        // Without extras the crop result is ignored silently.
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // For a camera capture this path is the original photo file, so the 150x150 crop
            // replaces it before upload.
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
                Toast.makeText(this, "头像裁剪失败，请重新设置", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a progress dialog, builds a main-thread Handler, then uploads the file on a new
     * thread; results arrive as Handler messages 0 for failure, 1 for progress with the value in
     * obj, and 2 for a ResultBean.
     */
    public void uploadIconDialog(final String iconUrl) throws Exception {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("文件操作");
            progressDialog.setMessage("正在上传，请稍后...");
            progressDialog.setCancelable(true);
            progressDialog.setProgress(0);
            // The maximum of 100 is only a starting value; the worker thread resets it to the file
            // size in kilobytes before uploading.
            progressDialog.setMax(100);
            progressDialog.setSecondaryProgress(0);
            progressDialog.setIndeterminate(false);
            // The button listener does nothing itself; pressing it closes the dialog but does not
            // stop the upload thread.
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

        // Created on the main thread, so messages posted by the upload thread are handled there
        // and can update the dialog, views and toasts.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        try {
                            progressDialog.dismiss();
                            Toast.makeText(RecommendGoodsAddActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    case 1: {
                        try {
                            // Progress values arrive as text in msg.obj and are parsed to an int;
                            // a bad value is only logged.
                            progressDialog.setProgress(Integer.parseInt(msg.obj.toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    case 2: {
                        try {
                            // A null ResultBean leaves the dialog open and the fields unchanged.
                            resultBean = (ResultBean) msg.obj;
                            if (resultBean != null) {
                                shop_photo = resultBean.getFileUrl();
                                id = resultBean.getFileId();
                                goods_Pic = shop_photo;
                                goods_Pic_Id = id;
                                // The preview link becomes visible once any result arrives, even
                                // when the URL is empty and the failure toast is shown.
                                tv_look_goods_pic.setVisibility(View.VISIBLE);
                                progressDialog.dismiss();
                                if(!MTools.isEmptyOrNull(shop_photo)){
                                    Log.e(tag," shop_photo   =  " +shop_photo+ "     id    =   "+ id);

                                    Toast.makeText(RecommendGoodsAddActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(RecommendGoodsAddActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        };

        new Thread(new Runnable() {
            public void run() {
                try {
                    String httpUrl = "https://common.upload-service.example/api/fileManage/file/tempUpload";
                    Log.v(tag, "upload httpUrl = " + httpUrl);
                    if (!TextUtils.isEmpty(httpUrl)) {
                        HttpPostUtil util = new HttpPostUtil(httpUrl);

                        util.addTextParameter("fileType", "1");
                        util.addFileParameter("file", new File(iconUrl));
                        try {
                            // Sets the dialog maximum to the file size in kilobytes, rounded: a
                            // 3,500-byte file gives 3500/1024 = 3.42, so a maximum of 3.
                            progressDialog.setMax((int) Math.round(new File(iconUrl).length() / (double) 1024));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // uploadFile receives the handler so it can post the progress and result
                        // messages described above.
                        util.uploadFile(handler);
                    } else {
                        // Any failure before or during the upload posts message 0, which closes
                        // the dialog and shows the failure toast.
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
     * Starts the crop activity with PHOTO_PICKED_WITH_DATA, so its result is routed to
     * setPicToView.
     */
    protected void doCropPhoto(Uri uri) {
        Intent intent = startPhotoZoom(uri);
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);// 结果
    }

    /**
     * 构建一个打开图片裁剪页面的intent
     *
     * @param uri
     * @return
     */
    public Intent startPhotoZoom(Uri uri) {

        // Uses the "crop" action string with a 150x150 output and return-data true, so the cropped
        // bitmap comes back inside the result Intent rather than as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 才能出剪辑的小方框，不然没有剪辑功能，只能选取图片
        intent.putExtra("outputX", 150); // 裁剪后生成图片的宽，单位是PX
        intent.putExtra("outputY", 150); // 裁剪后生成图片的高，单位是PX
        intent.putExtra("return-data", true);
        return intent;
    }

    @Override
    protected void onDestroy() {
        // remote can be null only if onCreate did not get as far as obtaining it; the unbind and
        // unregister calls mirror the register and bind calls made there.
        if (remote != null) {
            remote.unBindService(this);
            remote.unRegisterRequestReceiver(this);

        }
        super.onDestroy();
    }

}
