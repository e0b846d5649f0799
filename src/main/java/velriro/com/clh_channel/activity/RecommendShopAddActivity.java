/*
 * Builds a form for registering a new shop and sends it through RemoteServiceManager as an
 * addChannelShop request. Each picker (region, business scope, shop category, points ratio) opens
 * a PopupWindow. Its list is filled either locally or when a callBackListener reply arrives, and
 * its item click writes the chosen id into a field such as areaId or scopeId2. Each of the three
 * photo slots runs a chain: pick or capture, crop, save to file, multipart upload. The upload
 * handler then stores the returned URL and id in the slot selected by mFlag. On submit,
 * isValidateLoginInfo runs first, then the form is copied into an AddChannelShopV2In; onCreate
 * registers and binds the remote service that every request needs, and onDestroy undoes both.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.AddChannelShopOut;
import com.dorbebex.shopex.app.dto.channel.AddChannelShopV2In;
import com.dorbebex.shopex.app.dto.channel.QueryChannelAgentAreaIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelAgentAreaOut;
import com.dorbebex.shopex.app.dto.common.QueryAreaIn;
import com.dorbebex.shopex.app.dto.common.QueryAreaOut;
import com.dorbebex.shopex.app.dto.common.QueryScopeIn;
import com.dorbebex.shopex.app.dto.common.QueryScopeOut;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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
 * RecommendShopAddActivity Description  添加推荐商家
 */

public class RecommendShopAddActivity extends BaseFlingRightActivity{

    /**
     * Login record from Tools.GetLoginOut(). When onCreate finds none, this stays null, accountId
     * stays 0 and role stays null, which sends the form down the agent-area branch in bindView.
     */
    LoginOut loginOut;
    private TextView tv_recommend_shop_province;//省+市
    private TextView tv_recommend_shop_scope;   //经营范围
    private EditText et_recommend_shop_user_name;//联盟商家用户名
    private EditText et_recommend_shop_password1;//密码
    private EditText et_recommend_shop_password2;//确认密码
    private EditText et_recommend_shop_email;//邮箱
    private EditText et_recommend_shop_contact;//联系人
    private EditText et_recommend_shop_address;//详细地址
    private EditText et_recommend_shop_phone;//营业场所电话
    private EditText et_recommend_shop_telephone;//营业场所电话2
    private EditText et_recommend_shop_name;//营业名称
    private EditText et_recommend_shop_legal_number;//法人代表身份证号码
    private EditText et_recommend_shop_license_number;//营业执照号码
    private EditText et_recommend_shop_legal_person;//法人代表姓名
    private EditText et_recommend_shop_contact_telphone;//法人代表或联系人手机
    /**
     * Tapping any of these three labels opens the pick dialog and sets mFlag to "0", "1" or "2",
     * which decides where the next upload result is stored.
     */
    private TextView tv_recommend_shop_license_pic,tv_recommend_shop_user_id_pic,tv_recommend_shop_user_id_pic2;//营业执照证照扫描电子版（图片格式）
    /**
     * Opens the points ratio list in showPopupWindow4; the chosen label sets ratio and replaces
     * this view's text.
     */
    private TextView tv_recommend_shop_send;
    /**
     * Disabled just before addChannelShopIn is called. It is re-enabled in onRequestSuccess once
     * an addChannelShop reply parses to a non-null object, or in onRequestFailed for that service.
     */
    private Button bt_recommend_shop_enter;

    /**
     * Holds the legal person radio group. The rg_1 listener shows it only while the enterprise
     * "yes" button is checked.
     */
    private LinearLayout ll_recommend_shop_isMaster;
    /**
     * Row for the channel agent area list. bindView shows it for any role other than "11",
     * including a null role.
     */
    private LinearLayout ll_choose_a_address;
    /**
     * Row for the cascading province, city and district pickers. bindView shows it only when role
     * equals "11".
     */
    private LinearLayout ll_choose_address;
    /**
     * ll_phone and ll_telephone are the two business phone rows. The rg_phone listener keeps
     * exactly one of them visible.
     */
    private LinearLayout ll_phone;
    private LinearLayout ll_telephone;

    /**
     * Image loader passed to MTools.showImageViewDialog for the three previews. onCreate takes the
     * static MyApplication.bitmapUtils, or builds one from the application context when that
     * static is null.
     */
    BitmapUtils bitmapUtils;

    private RadioButton rb_phone, rb_telephone;
    private RadioGroup rg_phone;

    /**
     * Hidden until an upload for their slot returns a result; the handler in uploadIconDialog
     * makes the matching one visible. Tapping one previews the stored URL.
     */
    private TextView tv_recommend_shop_license_pic_value,tv_recommend_shop_user_id_pic_value,tv_recommend_shop_user_id_pic2_value;//身份证正反面（图片格式）
    /**
     * These three labels drive the province, city and district cascade in showPopupWindow2. A new
     * choice at one level resets the labels and ids of the levels below it.
     */
    private TextView tv_emlpoyee_province; //所在城市
    private TextView tv_emlpoyee_city; //所在城市
    private TextView tv_emlpoyee_area; //所在区域
    private RadioGroup rg_1,rg_2;
    private RadioButton rb_recommend_shop_yes,rb_recommend_shop_no;
    private RadioButton rb_recommend_shop_isMaster_yes,rb_recommend_shop_isMaster_no;
    /**
     * Sent as accountId in both the agent area query and the shop request; it stays 0 when no
     * login record was found.
     */
    long accountId;
    /**
     * Compared only with "11" in bindView to pick which address row is shown.
     */
    String role;

    /**
     * Region id that validation requires and addChannelShopIn sends. Either the agent area list or
     * the district list sets it. Opening the agent area picker clears it, and choosing a new
     * province or city also clears it, so a region from an earlier branch cannot be submitted.
     */
    private Long areaId=null;
    /**
     * provinceIde and cityIde gate the city and district pickers. They are also the parent ids for
     * the queryArea requests that fill those lists.
     */
    private Long provinceIde = null;
    private Long cityIde = null;
    /**
     * scopeId1 is only the parent id for the second-level scope query; addChannelShopIn sends
     * scopeId2 as scopeId. Validation needs both to be non-null.
     */
    private Long scopeId1 =null;
    private Long scopeId2 = null;
    /**
     * Set to "0" for the enterprise label or "1" for the individual shop label in
     * showPopupWindow3, and sent as scopeType. While it is null, validation stops with the
     * business scope toast.
     */
    private String categroy = null;
    /**
     * Starts at "1", so validation passes even when the ratio list is never opened.
     * showPopupWindow4 maps a label "1:n" to "n".
     */
    private String ratio="1";
    private TextView tv_recommend_shop_scope1,tv_recommend_shop_scope2;//一级二级之间的联动菜单
    /**
     * Set by the three photo label click handlers and read by the upload handler's what=2 branch.
     * "0" routes the result to the licence slot, "1" to the ID front slot and "2" to the ID back
     * slot.
     */
    private String   mFlag = null;
    private String pFlag = "0";//0：营业场所电话，1：营业场所电话2
    private String enterpriseType="0";//是否为企业“0”不是；“1”是企业
    private String isMaster="0";//是否为法人（“0”不是；“1”是法人）

    /**
     * Parses every callBackListener reply into its Out type.
     */
    private Gson gson;
    /**
     * Singleton from RemoteServiceManager.getInstance(). All lookups and the shop submit go
     * through its requestService, with callBackListener receiving the replies.
     */
    RemoteServiceManager remote;

    /**
     * Recreated for each upload in uploadIconDialog; the what=0 and what=2 handler branches
     * dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Replaced on each upload. It is built in uploadIconDialog, which runs from onActivityResult
     * on the main thread, so messages from the upload thread are handled on the UI thread.
     */
    private Handler handler;
    /**
     * Request codes that route onActivityResult: 20 is a gallery pick, 21 is a camera capture and
     * 101 is the crop result. Each must stay distinct.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 101;// 图片裁剪
    private static final int CAMERA_WITH_DATA_0 = 20;
    private static final int CAMERA_WITH_DATA_1 = 21;
    /**
     * Directory and file name set when a pick option is tapped. The camera writes there, the
     * camera branch of onActivityResult rebuilds the path from them, and setPicToView saves the
     * cropped bitmap to the same path before uploading it.
     */
    private static String imagePath = null; // 最终图片路径
    private static String imageName = null; // 最终图片名称

    /**
     * URL and id from the most recent upload reply. The handler copies them into the slot chosen
     * by mFlag.
     */
    private static String shop_photo = null;
    private static String id = null;//后台图片服务器图片id
    private static String shop_photo_http = null;

    /**
     * Last ResultBean received with what=2 from the upload.
     */
    private ResultBean resultBean;

    /**
     * Set on submit from whichever phone field pFlag selects, then passed to addChannelShopIn as
     * contactPhone.
     */
    private String phoneNumber = null;//联系电话

    private String licPic;//营业执照图片路径

    private String idCardPic1;//身份证正面

    private String idCardPic2;//身份证反面

    /**
     * Sent with the shop request next to the matching URL. Each stays null if its slot was never
     * uploaded.
     */
    private String licId;//营业执照图片id
    private String idCardId1;//身份证1图片id
    private String idCardId2;//身份证2图片id


    /**
     * Index 0 is the gallery and index 1 is the camera; the order must match the switch on which
     * in ShowPickDialog.
     */
    private String[] pickOptions = new String[]{"手机相册中选择", "拍照"};

    /**
     * 上传头像对话框，根据手机拍照和本地相册获取头像并更新
     */
    private void ShowPickDialog() {
        // The dialog lists pickOptions. The tapped index chooses between a gallery pick and a
        // camera capture, both started for a result.
        new AlertDialog.Builder(this)
                .setItems(pickOptions,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The path and a timestamp file name are prepared before either
                                // choice runs, because the camera writes there and setPicToView
                                // later saves the crop output to the same place. For example,
                                // currentTimeMillis 1234 gives the name 1234.jpg.
                                imagePath = Environment
                                        .getExternalStorageDirectory().getPath()
                                        + "/qhb_image";
                                imageName = System.currentTimeMillis() + ".jpg";
                                File createPath = new File(imagePath);
                                // The directory is checked only when it did not exist. It is
                                // created, and if it still cannot be written a toast is shown and
                                // nothing is launched. An existing directory skips the check.
                                if (!createPath.exists()) {
                                    // ( path 已存在路径名则忽略命令 )
                                    createPath.mkdir();
                                    if (!createPath.canWrite()) {
                                        Toast.makeText(
                                                RecommendShopAddActivity.this,
                                                "没有找到SD卡或您的SD卡无法保存文件，请检查系统设置",
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                Intent intent;
                                switch (which) {
                                    case 0:
                                        try {
                                            // ACTION_PICK on the external images URI returns the
                                            // chosen image as a content Uri in the result intent,
                                            // under request code 20.
                                            intent = new Intent(Intent.ACTION_PICK, null);
                                            intent.setDataAndType(
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    "image/*");
                                            startActivityForResult(intent, CAMERA_WITH_DATA_0);
                                        }catch(Exception ex){
                                            ex.printStackTrace();
                                            Toast.makeText(
                                                    RecommendShopAddActivity.this,
                                                    "调用系统相册功能失败",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case 1:
                                        try {
                                            // EXTRA_OUTPUT points the camera at
                                            // imagePath/imageName. The result for request code 21
                                            // is then read from that file instead of from the
                                            // returned intent.
                                            intent = new Intent(
                                                    MediaStore.ACTION_IMAGE_CAPTURE);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                                                    .fromFile(new File(imagePath,
                                                            imageName)));
                                            startActivityForResult(intent, CAMERA_WITH_DATA_1);
                                        }catch(Exception ex){
                                            ex.printStackTrace();
                                            Toast.makeText(
                                                    RecommendShopAddActivity.this,
                                                    "调用系统相机功能失败",
                                                    Toast.LENGTH_SHORT).show();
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
        // Three-stage chain: a gallery (20) or camera (21) result is handed to doCropPhoto, which
        // starts the crop with request code 101; the crop result (101) is saved and uploaded by
        // setPicToView. Exceptions from starting the crop are caught here and shown as a toast.
        switch(requestCode){
            case CAMERA_WITH_DATA_0: //直接从相册获取
                Log.i(tag, "onActivityResult 直接从相册获取");
                // A gallery result is used whenever data is non-null; resultCode is not checked on
                // this branch.
                if(data != null){
                    try{
                        doCropPhoto(data.getData());
                    }catch(Exception ex){
                        ex.printStackTrace();
                        Toast.makeText(
                                RecommendShopAddActivity.this,
                                "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case CAMERA_WITH_DATA_1: //调用相机拍照
                Log.i(tag, "onActivityResult 调用相机拍照");
                try{
                    // The camera writes to the file named in EXTRA_OUTPUT and returns no data, so
                    // the path is rebuilt from the static imagePath and imageName set when the
                    // picker choice was made. It is used only when the capture was not cancelled.
                    File temp = new File(imagePath + "/" + imageName);
                    if (resultCode == RESULT_OK) {
                        doCropPhoto(Uri.fromFile(temp));
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    Toast.makeText(
                            RecommendShopAddActivity.this,
                            "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case PHOTO_PICKED_WITH_DATA: //取得裁剪后的图片
                Log.v(tag, "onActivityResult 取得裁剪后的图片");
                // The crop result carries the bitmap in its extras because startPhotoZoom sets
                // return-data.
                if (data != null){
                    setPicToView(data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 以JPEG格式保存图片到指定路径
     *
     * @param bmp Bitmap
     * @param filename String
     * @return boolean
     */
    public boolean saveBitmap2file(Bitmap bmp, String filename){
        // Writes bmp as JPEG at quality 100 to filename and returns the result of compress. Both a
        // null bmp and any exception give false, and setPicToView then shows a crop-failed toast.
        try{
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            int quality = 100;
            OutputStream stream = null;
            try{
                stream = new FileOutputStream(filename);
            } catch(FileNotFoundException e) {
                e.printStackTrace();
            }
            // With a null bitmap nothing is written and the method falls through to return false.
            if(bmp != null){
             boolean saved = bmp.compress(format, quality, stream);
             stream.close();
             return saved;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    private void setPicToView(Intent picdata) {
        // When the crop returns no extras, the method returns silently without a toast.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // The crop output, requested as 150x150 in startPhotoZoom, overwrites the file the
            // camera wrote, or creates the file for a gallery pick. The upload therefore sends the
            // cropped image.
            String fileName = imagePath + "/" + imageName;
            Log.v(tag, "upload local image = " + fileName);
            if(saveBitmap2file(photo, fileName)){
                try{
                    Log.d(tag, "Ready to upload");
                    // Reached only after the save succeeded. Exceptions thrown from
                    // uploadIconDialog are logged and dropped.
                    uploadIconDialog(fileName);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }else{
                Toast.makeText(RecommendShopAddActivity.this, "头像裁剪失败，请重新设置", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     *图片上传，显示上传进度条
     */
    public void uploadIconDialog(final String fileName) throws Exception{
        try{
            // Shows a horizontal progress dialog, then installs a new handler and starts a
            // background thread. That thread sends the multipart request and reports through
            // handler.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("文件操作");
            progressDialog.setMessage("正在上传，请稍后...");
            progressDialog.setCancelable(true);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setSecondaryProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setButton("取消", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Message codes form the contract with HttpPostUtil.uploadFile and the thread below: what
        // 0 is failure, 1 carries a progress value in obj, and 2 carries a ResultBean in obj.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        try{
                            progressDialog.dismiss();
                            Toast.makeText(RecommendShopAddActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 1:
                        try{
                            // The progress value is parsed from the text form of obj and shown
                            // against the max set in the upload thread. A value that does not
                            // parse is logged and skipped.
                            progressDialog.setProgress(Integer.parseInt(msg.obj.toString()));
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 2:
                        try{
                            // The URL and id go first into shop_photo and id, then into the slot
                            // chosen by mFlag. A null bean falls through with the dialog left
                            // open.
                            resultBean=(ResultBean)msg.obj;
                            if (resultBean!=null){
                                 shop_photo = resultBean.getFileUrl();
                                 id = resultBean.getFileId();
                                // Worked case: tapping the ID front label set mFlag to "1", so
                                // this reply's URL goes to idCardPic1, its id to idCardId1, and
                                // the ID front value label appears.
                                if(mFlag.equals("0")){
                                    licPic = shop_photo;
                                    licId = id;
                                    tv_recommend_shop_license_pic_value.setVisibility(View.VISIBLE);
                                }else if(mFlag.equals("1")){
                                    idCardPic1 = shop_photo;
                                    idCardId1 = id;
                                    tv_recommend_shop_user_id_pic_value.setVisibility(View.VISIBLE);
                                }else if(mFlag.equals("2")){
                                    idCardPic2 = shop_photo;
                                    idCardId2 = id;
                                    tv_recommend_shop_user_id_pic2_value.setVisibility(View.VISIBLE);
                                }

                                // The dialog is dismissed in both cases; success is reported only
                                // when the returned URL is non-empty. With an empty URL the slot
                                // fields are still overwritten and the value label is still shown,
                                // and the upload is reported as failed.
                                progressDialog.dismiss();
                                if(!MTools.isEmptyOrNull(shop_photo)){
                                    Log.e(tag," shop_photo   =  "+shop_photo+"     id    =   "+id);
                                    Toast.makeText(RecommendShopAddActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(RecommendShopAddActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String httpUrl = "https://upload.example/api/fileManage/file/tempUpload";
                    Log.v(tag, "upload httpUrl = " + httpUrl);
                    if(!TextUtils.isEmpty(httpUrl)){
                        HttpPostUtil httpUtil = new HttpPostUtil(httpUrl);
                        // The multipart body has a text part fileType="1" and a file part named
                        // file holding the cropped JPEG.
                        httpUtil.addTextParameter("fileType", "1");
                        httpUtil.addFileParameter("file", new File(fileName));
                        try{
                            // The max is the file size in kilobytes, rounded. For example, a
                            // 153600-byte file gives 153600/1024.0 = 150.0, so the max is 150.
                            progressDialog.setMax((int) Math.round(new File(fileName).length() / 1024.0));
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        // The upload blocks this background thread and posts its progress and
                        // result messages to handler.
                        httpUtil.uploadFile(handler);
                    }else{
                        handler.sendEmptyMessage(0);
                    }
                }catch(Exception ex){
                    // Any exception while building or sending the request becomes a what=0
                    // message, which dismisses the dialog and shows the failure toast on the UI
                    // thread.
                    handler.sendEmptyMessage(0);
                    ex.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 对选择图片进行裁剪
     * @param uri
     */
    protected void doCropPhoto(Uri uri) {
        // 调用系统裁剪功能
        Intent intent = startPhotoZoom(uri);
        // The crop output returns through onActivityResult under PHOTO_PICKED_WITH_DATA, where
        // setPicToView reads it.
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }
    /**
     * 调用图片系统裁剪
     */
    public Intent startPhotoZoom(Uri uri) {

        // Builds the intent for the com.android.camera.action.CROP action on the given image Uri.
        // The caller starts it, and a failure to start is caught in onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // return-data asks the crop activity to put the bitmap in the result extras; setPicToView
        // reads it under the key "data".
        intent.putExtra("return-data", true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.add_shop);
        setContentView(R.layout.recommend_shop_add);
        gson = new Gson();
        // The service is registered and bound before any picker can be used, because every lookup
        // and the submit call remote.requestService with this activity; onDestroy unregisters and
        // unbinds.
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        // Prefers the application-wide loader and builds one from the application context only
        // when the static is null.
        bitmapUtils = MyApplication.bitmapUtils;
        if(bitmapUtils == null){
            bitmapUtils = MyApplication.getBitmapUtils(getApplicationContext());
        }
        // Without a login record, accountId stays 0 and role stays null.
        if (Tools.GetLoginOut() != null){
            loginOut = Tools.GetLoginOut();
            accountId  = loginOut.accountId;
            role = loginOut.roleId;
        }
        // bindView must run first, because bindListener dereferences the views it finds.
        bindView();
        bindListener();
    }

    public void bindView(){
        ll_recommend_shop_isMaster = (LinearLayout) findViewById(R.id.ll_recommend_shop_isMaster);
        ll_choose_a_address = (LinearLayout) findViewById(R.id.ll_choose_a_address);
        ll_choose_address = (LinearLayout) findViewById(R.id.ll_choose_address);
        ll_phone = (LinearLayout)findViewById(R.id.ll_phone);
        ll_telephone = (LinearLayout)findViewById(R.id.ll_telephone);

        tv_recommend_shop_province = (TextView) findViewById(R.id.tv_recommend_shop_province);
        tv_recommend_shop_scope = (TextView) findViewById(R.id.tv_recommend_shop_scope);
        tv_recommend_shop_scope1 = (TextView) findViewById(R.id.tv_recommend_shop_scope1);
        tv_recommend_shop_scope2= (TextView) findViewById(R.id.tv_recommend_shop_scope2);
        et_recommend_shop_user_name = (EditText) findViewById(R.id.et_recommend_shop_user_name);
        et_recommend_shop_password1 = (EditText) findViewById(R.id.et_recommend_shop_password1);
        et_recommend_shop_password2 = (EditText) findViewById(R.id.et_recommend_shop_password2);
        et_recommend_shop_email = (EditText) findViewById(R.id.et_recommend_shop_email);
        et_recommend_shop_contact = (EditText) findViewById(R.id.et_recommend_shop_contact);
        et_recommend_shop_address = (EditText) findViewById(R.id.et_recommend_shop_address);
        et_recommend_shop_phone = (EditText) findViewById(R.id.et_recommend_shop_phone);
        et_recommend_shop_telephone = (EditText) findViewById(R.id.et_recommend_shop_telephone);
        et_recommend_shop_name = (EditText) findViewById(R.id.et_recommend_shop_name);
        et_recommend_shop_legal_number = (EditText) findViewById(R.id.et_recommend_shop_legal_number );
        et_recommend_shop_license_number  = (EditText) findViewById(R.id.et_recommend_shop_license_number);
        et_recommend_shop_legal_person  = (EditText) findViewById(R.id.et_recommend_shop_legal_person);
        et_recommend_shop_contact_telphone = (EditText) findViewById(R.id.et_recommend_shop_contact_telphone);
        tv_recommend_shop_license_pic = (TextView) findViewById(R.id.tv_recommend_shop_license_pic);
        tv_recommend_shop_user_id_pic = (TextView) findViewById(R.id.tv_recommend_shop_user_id_pic);
        tv_recommend_shop_user_id_pic2 = (TextView) findViewById(R.id.tv_recommend_shop_user_id_pic2);
        tv_recommend_shop_send = (TextView) findViewById(R.id.tv_recommend_shop_send);
        tv_recommend_shop_license_pic_value = (TextView) findViewById(R.id.tv_recommend_shop_license_pic_value);
        tv_recommend_shop_user_id_pic_value = (TextView) findViewById(R.id.tv_recommend_shop_user_id_pic_value);
        tv_recommend_shop_user_id_pic2_value = (TextView) findViewById(R.id.tv_recommend_shop_user_id_pic2_value);
        tv_emlpoyee_province = (TextView) findViewById(R.id.tv_emlpoyee_province);
        tv_emlpoyee_city = (TextView) findViewById(R.id.tv_emlpoyee_city);
        tv_emlpoyee_area = (TextView) findViewById(R.id.tv_emlpoyee_area);
        bt_recommend_shop_enter =(Button) findViewById(R.id.bt_recommend_shop_enter);

        rg_1= (RadioGroup) findViewById(R.id.rg_1);
        rg_2= (RadioGroup) findViewById(R.id.rg_2);
        rg_phone = (RadioGroup) findViewById(R.id.rg_phone);

        rb_recommend_shop_yes = (RadioButton) findViewById(R.id.rb_recommend_shop_yes);///*是否是企业“0”不是；“1”是企业*/
        rb_recommend_shop_no = (RadioButton) findViewById(R.id.rb_recommend_shop_no);

         rb_recommend_shop_isMaster_yes = (RadioButton) findViewById(R.id.rb_recommend_shop_isMaster_yes);/*是否为法人（“0”不是；“1”是法人）*/
         rb_recommend_shop_isMaster_no = (RadioButton) findViewById(R.id.rb_recommend_shop_isMaster_no);

        rb_phone = (RadioButton) findViewById(R.id.rb_phone);
        rb_telephone = (RadioButton) findViewById(R.id.rb_telephone);


        // These defaults match the initial values of enterpriseType, isMaster and pFlag. They run
        // before bindListener installs the group listeners, so the listeners do not fire for them.
        rb_recommend_shop_no.setChecked(true);
        rb_recommend_shop_isMaster_no.setChecked(true);

        rb_phone.setChecked(true);


        // role comes from the login record in onCreate and is null if no login was found. Role
        // "11" gets the province/city/district picker. Every other role, and no role, gets the
        // channel agent area list.
        if("11".equals(role)){
            ll_choose_a_address.setVisibility(View.GONE);
            ll_choose_address.setVisibility(View.VISIBLE);

        }else{
            ll_choose_address.setVisibility(View.GONE);
            ll_choose_a_address.setVisibility(View.VISIBLE);
        }

    }

    private void bindListener() {
        // Shows the legal person row and sets enterpriseType to "1" only for the "yes" button; the
        // "no" button hides the row and sets it back to "0".
        rg_1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {// 是否企业单选按钮监听器
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_recommend_shop_yes:
                        ll_recommend_shop_isMaster.setVisibility(View.VISIBLE);
                        enterpriseType = "1";/*是否是企业“0”不是；“1”是企业*/
                        break;

                    case R.id.rb_recommend_shop_no:
                        ll_recommend_shop_isMaster.setVisibility(View.GONE);
                        enterpriseType = "0";/*是否是企业“0”不是；“1”是企业*/
                        break;

                    default:
                        break;
                }
            }
        });
        // Sets isMaster to "1" or "0". The value is read only when the shop request is built.
        rg_2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {// 是否法人单选按钮监听器
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rb_recommend_shop_isMaster_yes:
                                isMaster = "1";/*是否为法人（“0”不是；“1”是法人）*/
                                break;

                            case R.id.rb_recommend_shop_isMaster_no:
                                isMaster = "0";/*是否为法人（“0”不是；“1”是法人）*/
                                break;

                            default:
                                break;
                        }
                    }
                });
        // Switching phone type clears the field that is now hidden, so the phone checks in
        // isValidateLoginInfo and the value read on submit see only the visible field.
        rg_phone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {// 电话类型单选按钮监听器
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_phone:
                        pFlag = "0";
                        ll_phone.setVisibility(View.VISIBLE);
                        ll_telephone.setVisibility(View.GONE);
                        et_recommend_shop_telephone.setText("");
                        break;
                    case R.id.rb_telephone:
                        pFlag = "1";
                        ll_phone.setVisibility(View.GONE);
                        ll_telephone.setVisibility(View.VISIBLE);
                        et_recommend_shop_phone.setText("");
                        break;

                    default:
                        break;
                }
            }
        });

        // The popup opens first with its loading view showing. Parent id 0 asks queryArea for the
        // top level, and the reply fills the list.
        tv_emlpoyee_province.setOnClickListener(new View.OnClickListener() {//选择所在省
            @Override
            public void onClick(View v) {
                showPopupWindow2(tv_emlpoyee_province);
                employeeAreaServices(remote, 0l);
            }
        });
        tv_emlpoyee_city.setOnClickListener(new View.OnClickListener() {//选择所在市
            @Override
            public void onClick(View v) {
                // The city list needs a province id as its parent. Without one, only a toast is
                // shown and no request is sent.
                if (provinceIde != null) {
                    employeeAreaServices(remote, provinceIde);
                    showPopupWindow2(tv_emlpoyee_city);
                } else {
                    Toast.makeText(RecommendShopAddActivity.this, "请先选择代理省", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_emlpoyee_area.setOnClickListener(new View.OnClickListener() {//选择所在区
            @Override
            public void onClick(View v) {
                // The district list needs a province and a city to have been chosen. The missing
                // level is named in the toast, with the province checked first.
                if (provinceIde != null) {
                    if (cityIde != null) {
                        employeeAreaServices(remote, cityIde);
                        showPopupWindow2(tv_emlpoyee_area);
                    } else {
                        Toast.makeText(RecommendShopAddActivity.this, "请先选择代理市", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RecommendShopAddActivity.this, "请先选择代理省", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_recommend_shop_province.setOnClickListener(new View.OnClickListener() {//选择地址
            @Override
            public void onClick(View v) {
                // areaId is cleared before the agent area list opens. Closing the list without a
                // choice leaves the region unset, and validation then fails with the region toast.
                areaId=null;
                showPopupWindow1(tv_recommend_shop_province);
                queryChannelAgentArea(remote);
            }
        });

        tv_recommend_shop_scope.setOnClickListener(new View.OnClickListener() {//选择经营类目
            @Override
            public void onClick(View v) {
                // The category list is built locally in showPopupWindow3, so no request is sent.
                showPopupWindow3(tv_recommend_shop_scope);
            }
        });

        tv_recommend_shop_send.setOnClickListener(new View.OnClickListener() {//选择返现比列
            @Override
            public void onClick(View v) {
                showPopupWindow4(tv_recommend_shop_send);
            }
        });

        tv_recommend_shop_scope1.setOnClickListener(new View.OnClickListener() {//选择经营项
            @Override
            public void onClick(View v) {
                // Reopening the first-level scope clears both ids, so a second-level id cannot
                // outlive a changed parent. Parent 0 requests the top-level scopes.
                scopeId1=null;
                scopeId2=null;
                showPopupWindow(tv_recommend_shop_scope1);
                queryScopeIn(remote, 0l);
            }
        });
        tv_recommend_shop_scope2.setOnClickListener(new View.OnClickListener() {//选择经营子项
            @Override
            public void onClick(View v) {
                // scopeId2 is cleared on every tap, but the list opens only when a first-level
                // scope exists; otherwise nothing else happens.
                scopeId2=null;
                if (scopeId1 != null) {
                    showPopupWindow(tv_recommend_shop_scope2);
                    queryScopeIn(remote, scopeId1);
                }


            }
        });

        tv_recommend_shop_license_pic.setOnClickListener(new View.OnClickListener() {// 上传营业执照电子版
            @Override
            public void onClick(View v) {
                // show() returns at once, so mFlag is set before the user picks an option and long
                // before the upload reply reads it.
                ShowPickDialog();
                mFlag = "0";
            }
        });

        tv_recommend_shop_user_id_pic.setOnClickListener(new View.OnClickListener() {// 上传个人身份证正面
            @Override
            public void onClick(View v) {
                ShowPickDialog();
                mFlag = "1";
            }
        });
        tv_recommend_shop_user_id_pic2.setOnClickListener(new View.OnClickListener() {// 上传个人身份证反面
            @Override
            public void onClick(View v) {
                ShowPickDialog();
                mFlag =  "2";

            }
        });
        tv_recommend_shop_license_pic_value.setOnClickListener(new View.OnClickListener() {// 营业执照图片预览
            @Override
            public void onClick(View v) {
                // The preview opens only once an upload has stored a non-empty URL for this slot.
                if (!TextUtils.isEmpty(licPic)) {
                    MTools.showImageViewDialog(RecommendShopAddActivity.this, licPic, bitmapUtils);
                }
            }
        });
        tv_recommend_shop_user_id_pic_value.setOnClickListener(new View.OnClickListener() {/// 身份证正面图片预览
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(idCardPic1)) {
                    MTools.showImageViewDialog(RecommendShopAddActivity.this, idCardPic1, bitmapUtils);
                }
            }
        });
        tv_recommend_shop_user_id_pic2_value.setOnClickListener(new View.OnClickListener() {/// 身份证反面图片预览
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(idCardPic2)) {
                    MTools.showImageViewDialog(RecommendShopAddActivity.this, idCardPic2, bitmapUtils);
                }
            }
        });

        bt_recommend_shop_enter.setOnClickListener(new View.OnClickListener() {// 提交，调用添加商家接口
            @Override
            public void onClick(View v) {
                if(isValidateLoginInfo()) {
                    // pFlag follows the visible phone field, so the submitted contact phone is the
                    // field the user could see.
                    if(pFlag.equals("0")){
                        phoneNumber = et_recommend_shop_phone.getText().toString().trim();
                    }else{
                       phoneNumber = et_recommend_shop_telephone.getText().toString().trim();
                    }
                    // The button stays disabled until an addChannelShop reply is parsed or the
                    // request fails.
                    bt_recommend_shop_enter.setEnabled(false);
                    addChannelShopIn(remote, phoneNumber);
                }
            }
        });
    }
    /**
     * isValidateLoginInfo..... 验证用户输入
     */
    private boolean isValidateLoginInfo() {
        // Checks run in a fixed order and stop at the first failure with its own toast; the method
        // returns true only when every check passes. They cover the region, address, category,
        // both scope ids, username, business phone, contact mobile, shop name and ratio.
        boolean flag = false;
        try {
            if (areaId != null) {
                if (!MTools.isEmptyOrNull(et_recommend_shop_address.getText().toString())) {
                    if (categroy != null) {
                        if (scopeId1 != null) {
                            if (scopeId2 != null) {
                                if (!MTools.isEmptyOrNull(et_recommend_shop_user_name.getText().toString())) {
                                    // Counts characters of the untrimmed text. Lengths 4 and 20
                                    // pass; 3 and 21 fail with the length toast.
                                    if (et_recommend_shop_user_name.getText().length() >= 4 && et_recommend_shop_user_name.getText().length() <= 20) {
                                        // At least one of the two business phone fields must be
                                        // non-empty. Because of the rg_phone listener, the hidden
                                        // one has been cleared.
                                        if (!MTools.isEmptyOrNull(et_recommend_shop_phone.getText().toString()) || !MTools.isEmptyOrNull(et_recommend_shop_telephone.getText().toString())) {
                                            // Passes when the first field has exactly 11
                                            // characters, or the second has 9 to 14. For example,
                                            // 10 characters in the second field pass (10 < 15 and
                                            // 10 > 8), while 8 characters fail.
                                            if (et_recommend_shop_phone.getText().length() == 11 || (et_recommend_shop_telephone.getText().length() < 15 && et_recommend_shop_telephone.getText().length() > 8)) {
                                                if (!MTools.isEmptyOrNull(et_recommend_shop_contact_telphone.getText().toString())) {
                                                    // The contact mobile must be exactly 11 characters;
                                                    // 10 or 12 fail with the "correct number" toast.
                                                    if (et_recommend_shop_contact_telphone.getText().length() == 11) {
                                                        if (!MTools.isEmptyOrNull(et_recommend_shop_name.getText().toString())) {
                                                            // ratio starts at "1" and is only ever assigned
                                                            // non-null labels, so this branch always passes.
                                                            if (ratio != null) {
                                                                flag = true;
                                                            } else {
                                                                Toast.makeText(RecommendShopAddActivity.this, "请选择赠积分比例", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(RecommendShopAddActivity.this, "请填写联盟商家名称", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Toast.makeText(RecommendShopAddActivity.this, "请填写正确联盟商家联系电话", Toast.LENGTH_SHORT).show();
                                                    }

                                                } else {
                                                    Toast.makeText(RecommendShopAddActivity.this, "请填写联盟商家联系电话", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(RecommendShopAddActivity.this, "请填写正确经营场所电话", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(RecommendShopAddActivity.this, "请填写经营场所电话", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(RecommendShopAddActivity.this, "用户名长度为4-20之间", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(RecommendShopAddActivity.this, "请填写用户名", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(RecommendShopAddActivity.this, "请选择经营品类", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(RecommendShopAddActivity.this, "请选择经营品类", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RecommendShopAddActivity.this, "请选择经营范围", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RecommendShopAddActivity.this, "请填写详细地址", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RecommendShopAddActivity.this, "请选择所在区域", Toast.LENGTH_SHORT).show();
            }
        }catch(Exception ex){
            ex.printStackTrace();
            Toast.makeText(RecommendShopAddActivity.this, "请确认商家信息", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * Lists from the latest queryScope and queryChannelAgentArea replies; the adapters built in
     * callBackListener hold them.
     */
    List<QueryScopeOut.ScopeInfo> listScopeInfo;
    List<QueryChannelAgentAreaOut.AgentAreaInfo> listAgentAreaInfo;
    MyAdapter popItemAdapter;
    MyAdapter2 popItemAdapter2;
    MyAdapter3 popItemAdapter3;
    AreaAdapter areaAdapter;
    private List<QueryAreaOut.AreaInfo> list;
    /**
     * All five pickers share these fields, and each showPopupWindow call replaces them. The
     * callbacks always fill the most recently opened popup's list.
     */
    private PopupWindow popupWindow;
    private ListView popListView;
    private View popLoadingView;

    /**
     * 功能:显示PopupWindow
     */
    private void showPopupWindow(final TextView textView) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_window_list, null);
            // The width matches the anchor view. The background drawable is set together with
            // setOutsideTouchable and setFocusable so that a tap outside closes the popup.
            popupWindow = new PopupWindow(view, textView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popListView = (ListView) view.findViewById(R.id.list_view);
            popLoadingView = view.findViewById(R.id.include_loading);
            // The loading view stays visible until the queryScope reply, or a failure callback,
            // hides it.
            popLoadingView.setVisibility(View.VISIBLE);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(textView);
            if (popListView != null) {
                popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        // popItemAdapter comes from the queryScope reply. The tapped row's
                        // scopeName becomes the anchor label's text.
                        textView.setText(popItemAdapter.getItem(position).scopeName);
                        switch (textView.getId()) {
                            case R.id.tv_recommend_shop_scope1:// 一级经营项
                                // Choosing a first-level scope resets the second-level label and
                                // id. The earlier second-level choice cannot remain paired with a
                                // new parent.
                                scopeId1 = popItemAdapter.getItem(position).scopeId;
                                tv_recommend_shop_scope2.setText("请选择...");
                                scopeId2=null;
                                break;
                            case R.id.tv_recommend_shop_scope2:// 二级经营项
                                scopeId2 = popItemAdapter.getItem(position).scopeId;
                                break;
                        }
                    }
                });

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * 功能:显示PopupWindow
     */
    private void showPopupWindow1(final TextView textView) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_window_list, null);
            popupWindow = new PopupWindow(view, textView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popListView = (ListView) view.findViewById(R.id.list_view);
            popLoadingView = view.findViewById(R.id.include_loading);
            // The loading view is hidden by the queryChannelAgentArea reply or by a failed
            // request.
            popLoadingView.setVisibility(View.VISIBLE);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(textView);

            if (popListView != null) {
                popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        // areaAdapter comes from the queryChannelAgentArea reply. The row's
                        // fullName is shown and its id becomes areaId.
                        textView.setText(areaAdapter.getItem(position).fullName);
                        switch (textView.getId()) {
                            case R.id.tv_recommend_shop_province:// 地点
                                areaId = areaAdapter.getItem(position).id;
                                break;
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 功能:显示PopupWindow地址选择框
     */
    private void showPopupWindow2(final TextView rtextView) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_window_list, null);
            popupWindow = new PopupWindow(view, rtextView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popListView = (ListView) view.findViewById(R.id.list_view);
            popLoadingView = view.findViewById(R.id.include_loading);
            popLoadingView.setVisibility(View.VISIBLE);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(rtextView);
            if (popListView != null) {
                popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        // popItemAdapter2 comes from the latest queryArea reply. The anchor's id
                        // decides which level the chosen id fills.
                        rtextView.setText(popItemAdapter2.getItem(position).name);
                        switch (rtextView.getId()) {
                            case R.id.tv_emlpoyee_province:// 省
                                // Choosing a new province clears city, district and areaId, and
                                // resets their labels. Choosing a new city clears only the
                                // district and areaId.
                                provinceIde = popItemAdapter2.getItem(position).id;
                                tv_emlpoyee_city.setText("请选择...");
                                tv_emlpoyee_area.setText("请选择...");
                                cityIde = null;
                                areaId = null;
                                break;
                            case R.id.tv_emlpoyee_city:// 市
                                cityIde = popItemAdapter2.getItem(position).id;
                                tv_emlpoyee_area.setText("请选择...");
                                areaId = null;
                                break;
                            case R.id.tv_emlpoyee_area:// 区
                                areaId = popItemAdapter2.getItem(position).id;
                                break;
                        }
                    }
                });

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 功能:显示PopupWindow是否是联盟企业单位
     */
    private void showPopupWindow3(final TextView rtextView) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_window_list, null);
            popupWindow = new PopupWindow(view, rtextView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popListView = (ListView) view.findViewById(R.id.list_view);
            popLoadingView = view.findViewById(R.id.include_loading);
            // This list is built locally, so the loading view is hidden at once.
            popLoadingView.setVisibility(View.GONE);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(rtextView);

            List<String> list3 = new ArrayList<>();
            list3.add("企业单位");
            list3.add("个体店面");
            popItemAdapter3 = new MyAdapter3(this, list3);
            popListView.setAdapter(popItemAdapter3);
            if (popListView != null) {
                popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        rtextView.setText(popItemAdapter3.getItem(position));
                        // The category is matched by label text: "企业单位" sets categroy to "0" and
                        // "个体店面" sets it to "1". A changed label must be changed in both places.
                        if ("企业单位".equals(popItemAdapter3.getItem(position))) {
                            categroy = "0";
                        } else if ("个体店面".equals(popItemAdapter3.getItem(position))) {
                            categroy = "1";
                        }
                        Log.e("categroy", "categroy" + categroy);

                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * 功能:显示PopupWindow返现比列
     */
    private void showPopupWindow4(final TextView rtextView) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_window_list, null);
            popupWindow = new PopupWindow(view, rtextView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popListView = (ListView) view.findViewById(R.id.list_view);
            popLoadingView = view.findViewById(R.id.include_loading);
            popLoadingView.setVisibility(View.GONE);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(rtextView);
            // The ratio labels are built locally and reuse MyAdapter3 and popItemAdapter3. The
            // reference is replaced, so the category popup's adapter is no longer held here.
            List<String> list4 = new ArrayList<>();
            list4.add("1:1");
            list4.add("1:2");
            list4.add("1:3");
            list4.add("1:4");
            list4.add("1:5");
            popItemAdapter3 = new MyAdapter3(this, list4);
            popListView.setAdapter(popItemAdapter3);
            if (popListView != null) {
                popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        rtextView.setText(popItemAdapter3.getItem(position));
                        // The "1:n" label becomes the string "n". For example, choosing "1:3" sets
                        // ratio to "3", which addChannelShopIn sends as pointsRatio.
                        if ("1:1".equals(popItemAdapter3.getItem(position))) {
                            ratio = "1";
                        } else if ("1:2".equals(popItemAdapter3.getItem(position))) {
                            ratio = "2";
                        }else if ("1:3".equals(popItemAdapter3.getItem(position))) {
                            ratio = "3";
                        }else if ("1:4".equals(popItemAdapter3.getItem(position))) {
                            ratio = "4";
                        }
                        else if ("1:5".equals(popItemAdapter3.getItem(position))) {
                            ratio = "5";
                        }
                        Log.e("ratio", "ratio" + ratio);
                    }
                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void queryChannelAgentArea(RemoteServiceManager remote) {

        // Each request goes out as a one-entry map keyed by the service name. The same name comes
        // back as service_name in callBackListener, which uses it to pick the reply branch.
        Map<String, Object> map = new HashMap<String, Object>();
        QueryChannelAgentAreaIn InParameter = new QueryChannelAgentAreaIn();
        InParameter.accountId = accountId;
        map.put("queryChannelAgentArea", InParameter);
        for (Map.Entry<String,Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                // The query methods pass "1" as the third argument; addChannelShopIn passes "2".
                remote.requestService(this, key, "1", value, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }
            /*
             * 添加商家信息 * @param remote
             */
    public void addChannelShopIn(RemoteServiceManager remote,String phone) {

        // Reads the form fields when called. The phone argument is the business phone already
        // chosen by pFlag on submit.
        Map<String, Object> map = new HashMap<String, Object>();
        AddChannelShopV2In InParameter = new AddChannelShopV2In();
        InParameter.accountId = accountId;
        InParameter.areaId = areaId;//地区ID
        InParameter.scopeType = categroy;//经营范围类型0：企业类目，1：个体店面类目
        // Only the second-level scope is sent; the first-level id serves only to load the second
        // list.
        InParameter.scopeId = scopeId2;//企业经营范围ID，传二级经营品类
        InParameter.pointsRatio = ratio;
        InParameter.address = et_recommend_shop_address.getText().toString().trim();//详细地址
        // Username, email, mobile, contact name and password are sent as typed. Address, company
        // name, licence number, legal person and ID card are trimmed.
        InParameter.username = et_recommend_shop_user_name.getText().toString();//用户名
        InParameter.email = et_recommend_shop_email.getText().toString();//邮箱
        InParameter.mobilePhone = et_recommend_shop_contact_telphone.getText().toString();//商家电话
        InParameter.contactName = et_recommend_shop_contact.getText().toString();//联系人
        InParameter.contactPhone = phone; //联系电话
        InParameter.companyName=et_recommend_shop_name.getText().toString().trim();

        InParameter.enterpriseType= enterpriseType;/*是否是企业“0”不是；“1”是企业*/

        InParameter.isMaster=isMaster;/*是否为法人（“0”不是；“1”是法人）*/
        InParameter.password = et_recommend_shop_password1.getText().toString();
        InParameter.businessLicenseCode = et_recommend_shop_license_number.getText().toString().trim();
        InParameter.legalPersonName = et_recommend_shop_legal_person.getText().toString().trim();
        InParameter.idCard = et_recommend_shop_legal_number.getText().toString().trim();
        // The photo ids and URLs come from the upload handler. They are null for any slot that was
        // never uploaded.
        InParameter.businessLicensePhotoId = licId;
        InParameter.businessLicensePhoto = licPic;
        InParameter.idCardFrontId = idCardId1;
        InParameter.idCardFront = idCardPic1;
        InParameter.idCardBackId = idCardId2;
        InParameter.idCardBack = idCardPic2;

        map.put("addChannelShop", InParameter);
        for (Map.Entry<String,Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                remote.requestService(this, key, "2", value, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

    public void queryScopeIn(RemoteServiceManager remote,Long scopeId) {
        Map<String, Object> map = new HashMap<String, Object>();
        QueryScopeIn InParameter = new QueryScopeIn();
        // Parent id 0 asks for top-level scopes; a first-level scopeId asks for its children.
        InParameter.scopeId=scopeId;
        Log.e(tag, "queryScopeIn.scopeId   "+InParameter.scopeId);
        map.put("queryScope", InParameter);
        for (Map.Entry<String,Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                remote.requestService(this, key, "1", value, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

            /*
             * 查询地区
             * @param remote
             */
    public void employeeAreaServices(RemoteServiceManager remote,Long parentId) {
        Map<String, Object> map = new HashMap<String, Object>();
        QueryAreaIn InParameter = new QueryAreaIn();
        // Parent 0 lists provinces, a province id lists its cities, and a city id lists its
        // districts.
        InParameter.parentId = parentId;//列表Id
        map.put("queryArea", InParameter);
        for (Map.Entry<String,Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                remote.requestService(this, key, "1", value, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }
                /*
                 * 回调剥离
                 */
    public CallBackListener callBackListener = new CallBackListener() {

        // Dispatches on service_name. Each branch parses message with Gson into its Out type and
        // treats retStatus "1" as success.
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ("queryScope".equals(service_name)) {
                // The loading view is hidden before the status is examined, so it disappears on
                // both success and error replies.
                QueryScopeOut qso = gson.fromJson(message, QueryScopeOut.class);
                if(popLoadingView != null){
                    popLoadingView.setVisibility(View.GONE);
                }
                if (qso != null) {
                    if ("1".equals(qso.retStatus)) {
                        listScopeInfo = qso.scopeInfos;
                        if (listScopeInfo != null) {
                            // A null or empty scope list leaves the popup open with no adapter
                            // set.
                            if (listScopeInfo.size() > 0) {
                                popItemAdapter = new MyAdapter(RecommendShopAddActivity.this, listScopeInfo);
                                popListView.setAdapter(popItemAdapter);
                            }
                        }
                    } else {
                        // For any status other than "1", retMsg is shown and the current popup is
                        // closed.
                        Toast.makeText(RecommendShopAddActivity.this, qso.retMsg, Toast.LENGTH_LONG).show();
                        popupWindow.dismiss();
                    }
                }
                Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
            }

            if ("addChannelShop".equals(service_name)) {

                AddChannelShopOut ao = gson.fromJson(message, AddChannelShopOut.class);
                if (ao != null) {
                    // The button is re-enabled for any non-null reply, whatever its status.
                    bt_recommend_shop_enter.setEnabled(true);
                    // Status "1" shows a toast and finishes the activity. Status "2" hands retMsg
                    // to MTools.retStatus, and any other status shows retMsg.
                    if ("1".equals(ao.retStatus)) {

                        Toast.makeText(RecommendShopAddActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if ("2".equals(ao.retStatus)) {
                        MTools.retStatus(gson, ao.retMsg, RecommendShopAddActivity.this);
                    } else {
                        Toast.makeText(RecommendShopAddActivity.this, ao.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
            }
            /*
             * 按省查询渠道商代理城市的接口  queryChannelAgentArea
             */
            if ("queryChannelAgentArea".equals(service_name)) {
                // Fills the agent area list read by showPopupWindow1; success and error handling
                // match the queryScope branch.
                QueryChannelAgentAreaOut queryChannelAgentAreaOut = gson.fromJson(message, QueryChannelAgentAreaOut.class);
                if (popLoadingView != null) {
                    popLoadingView.setVisibility(View.GONE);
                }
                if (queryChannelAgentAreaOut != null) {
                    if ("1".equals(queryChannelAgentAreaOut.retStatus)) {
                        listAgentAreaInfo=queryChannelAgentAreaOut.agentAreaInfos;
                        if (listAgentAreaInfo != null) {
                            if (listAgentAreaInfo.size() > 0) {
                                areaAdapter = new AreaAdapter(RecommendShopAddActivity.this, listAgentAreaInfo);
                                popListView.setAdapter(areaAdapter);
                            }
                        }
                    } else {
                        Toast.makeText(RecommendShopAddActivity.this, queryChannelAgentAreaOut.retMsg, Toast.LENGTH_LONG).show();
                        popupWindow.dismiss();
                    }
                }
                Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
            }

            /*
             * 查询地址
             */
            if ("queryArea".equals(service_name)) {
                // Unlike the other lookup branches, this one hides the loading view only on the
                // success path.
                QueryAreaOut qo = gson.fromJson(message, QueryAreaOut.class);
                if (qo != null) {
                    if ("1".equals(qo.retStatus)) {
                        list = qo.areaInfos;
                        if (list != null) {
                            if (list.size() > 0) {
                                popItemAdapter2 = new MyAdapter2(RecommendShopAddActivity.this, list);
                                popListView.setAdapter(popItemAdapter2);
                            }
                        }
                        // This runs even when the list is empty; the popup stays open without
                        // rows.
                        popLoadingView.setVisibility(View.GONE);

                    } else {
                        Toast.makeText(RecommendShopAddActivity.this, qo.retMsg, Toast.LENGTH_LONG).show();
                        popupWindow.dismiss();
                    }
                }
            }
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // A failed shop submit re-enables the button, while a failed lookup hides the current
            // popup's loading view. Both show the same network toast.
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
            if ("addChannelShop".equals(service_name)) {
                bt_recommend_shop_enter.setEnabled(true);
            } else if (popLoadingView != null) {
                popLoadingView.setVisibility(View.GONE);
            }
            toastShort("网络异常，请稍后重试");
        }
    };
    /**
     * 地址选择
     */
    class AreaAdapter extends BaseAdapter {//地点的选择
        /**
         * Rows for the agent area list, each showing fullName. The list is held by reference and
         * is never null, because the callback builds the adapter only for a non-empty list.
         */
        private List<QueryChannelAgentAreaOut.AgentAreaInfo> list;
        private Context context;
        private LayoutInflater Inflater;

        AreaAdapter(Context context, List<QueryChannelAgentAreaOut.AgentAreaInfo> list) {
            this.context = context;
            this.list = list;
            Inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public QueryChannelAgentAreaOut.AgentAreaInfo getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position; the agent area id is read through getItem instead.
            return position;
        }

        /**
         * Standard holder pattern: a newly inflated row gets a ViewHolder stored as its tag, and a
         * recycled row reuses that tag. Only the text is rebound per position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = Inflater.inflate(R.layout.pop_item,null);
                holder = new ViewHolder();
                holder.text_item1 = (TextView)convertView.findViewById(R.id.tv1);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text_item1.setText(list.get(position).fullName);
            convertView.setTag(holder);
            return convertView;
        }
        class ViewHolder {
            private TextView text_item1;
        }
    }

    /**
     * Rows for the business scope lists, showing scopeName. One instance backs whichever scope
     * level was queried last.
     */
    class MyAdapter extends BaseAdapter {//经营项的选择
        private List<QueryScopeOut.ScopeInfo> list;
        private Context context;
        private LayoutInflater Inflater;

        MyAdapter(Context context, List<QueryScopeOut.ScopeInfo> list) {
            this.context = context;
            this.list = list;
            Inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public QueryScopeOut.ScopeInfo getItem(int item) {
            return list.get(item);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = Inflater.inflate(R.layout.pop_item,null);
                holder = new ViewHolder();
                holder.text_item = (TextView)convertView.findViewById(R.id.tv1);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text_item.setText(list.get(position).scopeName);
            convertView.setTag(holder);
            return convertView;
        }
        class ViewHolder {
            private TextView text_item;
        }
    }

    /**
     * Rows for the province, city and district lists, showing name. The same adapter type serves
     * all three levels of showPopupWindow2.
     */
    class MyAdapter2 extends BaseAdapter {//省市区的选择
        private List<QueryAreaOut.AreaInfo> list;
        private Context context;
        private LayoutInflater Inflater;

        MyAdapter2(Context context, List<QueryAreaOut.AreaInfo> list) {
            this.context = context;
            this.list = list;
            Inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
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
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = Inflater.inflate(R.layout.pop_item,null);
                holder = new ViewHolder();
                holder.text_item = (TextView)convertView.findViewById(R.id.tv1);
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

    /**
     * Plain string rows, used for both the category list and the ratio list.
     */
    class MyAdapter3 extends BaseAdapter {//是否是企业单位,个体店面的选择
        private List<String> list;
        private Context context;
        private LayoutInflater Inflater;

        MyAdapter3(Context context, List<String> list) {
            this.context = context;
            this.list = list;

            Inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int item) {
            return list.get(item);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = Inflater.inflate(R.layout.pop_item,null);
                holder = new ViewHolder();
                holder.text_item = (TextView)convertView.findViewById(R.id.tv1);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text_item.setText(list.get(position));
            convertView.setTag(holder);
            return convertView;
        }
        class ViewHolder {
            private TextView text_item;
        }

    }
    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Reverses the register and bind done in onCreate before the activity is torn down.
        if(remote != null){
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        super.onDestroy();
    }
}
