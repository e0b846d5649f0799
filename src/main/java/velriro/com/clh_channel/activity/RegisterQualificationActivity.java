/*
 * Collects a company's qualification details and three images, uploads each image, and then
 * submits the registration. The RegisterIn received under "basic" is completed from four text
 * fields plus the file URL and id returned for each uploaded image. It is then sent as the
 * "register" service through RemoteServiceManager. Each image passes through a chain of activity
 * results: a gallery pick or camera capture, then the system crop, then the cropped bitmap is
 * saved to imagePath/imageName and uploaded on a worker thread. mFlag is set by whichever image
 * was tapped and decides which pair of image fields the upload result fills, and a reply with
 * status "1" opens RegisterWaitingActivity.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.RegisterIn;
import com.dorbebex.shopex.app.dto.account.RegisterOut;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.model.ResultBean;
import velriro.com.clh_channel.tool.HttpPostUtil;
import velriro.com.clh_channel.tool.MTools;

/**
 * 注册资质信息填写
 */
public class RegisterQualificationActivity extends BaseFlingRightActivity {
	/**
	 * Request codes that onActivityResult routes on: the gallery pick uses 20, the camera capture
	 * 21, and the cropped image 101.
	 */
	private static final int CAMERA_WITH_DATA_0 = 20;
	private static final int CAMERA_WITH_DATA_1 = 21;
	private static final int PHOTO_PICKED_WITH_DATA = 101;
	/**
	 * Static directory and file name, chosen again on each pick-dialog choice; the camera output,
	 * the saved crop and the upload all use this one path, so it must stay the same from the pick
	 * until the upload starts.
	 */
	private static String imageName;
	private static String imagePath; // sdcard
	public static final String tag = RegisterQualificationActivity.class.getSimpleName();
	private ImageView iv_qualification_add_pic;
	private ImageView iv_qualification_add_pic1;
	private ImageView iv_qualification_add_pic2;
	private EditText et_qualification_company_name;
	private EditText et_qualification_number;
	private EditText et_qualification_company_user;
	private EditText et_qualification_id_card;
	private Button bt_next;
	/**
	 * 上传进度对话框
	 */
	private ProgressDialog progressDialog;
	private Handler handler; // handler用于接收消息
	private ResultBean resultBean; // 上传图片返回信息存放对象
	private static String id;
	private static String shop_photo_http;
	private static String shop_photo;
	/**
	 * Image slot of the current upload: "0" fills licPic/licId, "1" fills idCardPic1/idCardId1,
	 * "2" fills idCardPic2/idCardId2, as routed in the upload handler.
	 */
	private String mFlag=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.register_qualification_information_activity);
		// Registration object from the previous step; registerService writes its remaining fields,
		// so the launching intent must carry it.
		registerIn= (RegisterIn) getIntent().getSerializableExtra("basic");
		remote=RemoteServiceManager.getInstance();
		// Registered and bound here and released again in onDestroy.
		remote.registerRequestReceiver(this);
		remote.bindService(this);
		gson=new Gson();
		bindView();
		bindListener();
	}
	private void bindView() {
		et_qualification_company_name= (EditText) findViewById(R.id.et_qualification_company_name);
		et_qualification_number= (EditText) findViewById(R.id.et_qualification_number);
		et_qualification_company_user= (EditText) findViewById(R.id.et_qualification_company_user);
		et_qualification_id_card= (EditText) findViewById(R.id.et_qualification_id_card);
		iv_qualification_add_pic= (ImageView) findViewById(R.id.iv_qualification_add_pic);
		iv_qualification_add_pic1= (ImageView) findViewById(R.id.iv_qualification_add_pic1);
		iv_qualification_add_pic2= (ImageView) findViewById(R.id.iv_qualification_add_pic2);
		bt_next= (Button) findViewById(R.id.bt_next);
	}

	private void bindListener(){
		iv_qualification_add_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPickDialog();
				// The dialog does not block, so mFlag is already set before the user picks a
				// source; tapping another image changes it for the next upload.
				mFlag="0";
			}
		});
		iv_qualification_add_pic1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPickDialog();
				mFlag="1";
			}
		});
		iv_qualification_add_pic2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPickDialog();
				mFlag="2";
			}
		});
		bt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submits only when all four text fields are non-empty.
				if (isValidateLoginInfo()) {
					registerService(remote);
				}
			}
		});
	}
	/**
	 * Copies the four text fields and the six image results into registerIn and sends it; image
	 * fields whose upload has not finished are still null. The map holds a single entry, so
	 * exactly one request named "register" is made, and an encoding failure is only logged.
	 */
	public void registerService(RemoteServiceManager remote) {
		Map<String, Object> map = new HashMap<String, Object>();
		/**
		 * registerIn  注册Model
		 */
		registerIn.companyName=et_qualification_company_name.getText().toString();
		registerIn.businessLicenseCode=et_qualification_number.getText().toString();
		registerIn.legalPersonName=et_qualification_company_user.getText().toString();
		registerIn.idCard=et_qualification_id_card.getText().toString();
		registerIn.businessLicensePhotoId=licId;
		registerIn.businessLicensePhoto=licPic;
		registerIn.idCardFrontId=idCardId1;
		registerIn.idCardBackId=idCardId2;
		registerIn.idCardFront=idCardPic1;
		registerIn.idCardBack=idCardPic2;
		map.put("register", registerIn);

		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String serviceName = entry.getKey();
			Object entity = entry.getValue();
			try {
				remote.requestService(this, serviceName, "1", entity, callBackListener);
			} catch (UnsupportedEncodingException e) {
				Log.d(tag, "UnsupportedEncodingException:" + serviceName);
				e.printStackTrace();
			}
		}
	}
	RegisterIn registerIn;
	RemoteServiceManager remote;
	/**
	 * Handles the register reply. The message is parsed as RegisterOut: retStatus "1" opens the
	 * waiting screen with retMsg as its text, any other status shows retMsg in a toast, and a null
	 * parse result only reaches the log line. A failed request shows a network-error toast.
	 */
	public CallBackListener callBackListener = new CallBackListener() {
		@Override
		public void onRequestSuccess(String service_name, String token,String message) {
			RegisterOut ro= gson.fromJson(message, RegisterOut.class);
			if (ro != null) {
				if ("1".equals(ro.retStatus)) {
					Intent in = new Intent(RegisterQualificationActivity.this, RegisterWaitingActivity.class).setPackage("velriro.com.clh_channel");
					// RegisterWaitingActivity finishes itself at once if this text is null or
					// empty.
					in.putExtra("content", ro.retMsg);
					startActivity(in);
				}
				else if(!"1".equals(ro.retStatus)){
					Toast.makeText(RegisterQualificationActivity.this,ro.retMsg,Toast.LENGTH_LONG).show();
				}
			}
			Log.d(tag, "onRequestSuccess:"+service_name+":"+message);

		}

		@Override
		public void onRequestFailed(String service_name, String token,String resultMessage) {
			Log.d(tag, "onRequestFailed:"+service_name+":"+resultMessage);
			Toast.makeText(RegisterQualificationActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	};
	private Gson gson;
	/**
	 * Set by the upload handler according to mFlag; each stays null until its image has uploaded.
	 */
	private String licPic;
	private String licId;
	private String idCardPic1;
	private String idCardId1;
	private String idCardPic2;
	private String idCardId2;

	/**
	 * 判断信息
	 * @return 结果
	 */
	private boolean isValidateLoginInfo() {
		// Fields are checked in this order: name, licence number, legal person, identity card. The
		// first empty field shows its own toast and stops the checks, so at most one message
		// appears. Any exception gives a generic toast and false.
		boolean flag=false;
		try {
			if (!MTools.isEmptyOrNull(et_qualification_company_name.getText().toString())) {
				if (!MTools.isEmptyOrNull(et_qualification_number.getText().toString())) {
					if (!MTools.isEmptyOrNull(et_qualification_company_user.getText().toString())) {
						if (!MTools.isEmptyOrNull(et_qualification_id_card.getText().toString())) {
							flag=true;
						}else{
							Toast.makeText(this,"请填写企业法人身份证",Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(this,"请填写企业法人",Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this,"请填写营业执照编号",Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this,"请填写公司名称",Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请确认信息", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		if (remote != null) {
			remote.unRegisterRequestReceiver(this);
			remote.unBindService(this);
		}
		super.onDestroy();
	}
	/**
	 * Index 0 opens the gallery and 1 the camera, matching the switch in ShowPickDialog.
	 */
	private String[] pickItems = { "手机相册中选择", "拍照" };

	/**
	 * 显示点击上传图片对话框
	 **/
	private void ShowPickDialog() {
		new AlertDialog.Builder(this).setItems(pickItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Each choice picks a fresh name: the current millisecond count plus ".jpg" inside
				// the fixed directory under external storage.
				imagePath = Environment.getExternalStorageDirectory().getPath() + "/qhb_image";
				imageName = System.currentTimeMillis() + ".jpg";
				File createPath = new File(imagePath);
				// When the directory has to be created here and cannot be written, the dialog
				// returns before any picker starts.
				if (!createPath.exists()) {
					createPath.mkdir();
					if (!createPath.canWrite()) { // 如果该目录不可以写入文件
						Toast.makeText(RegisterQualificationActivity.this, "没有找到SD卡或您的SD卡无法保存文件，请检查系统设置", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				switch (which) {
					case 0:
						try {
							// SD卡可用的情况下，开启系统相册功能
							Intent picture = new Intent(Intent.ACTION_PICK, null);
							picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(picture, CAMERA_WITH_DATA_0);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(RegisterQualificationActivity.this, "调用系统相册功能失败", Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						try {
							// SD卡可用的情况下，开启系统相机功能
							Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full photo to imagePath/imageName, and
							// onActivityResult reads that file back instead of the result intent.
							mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath, imageName)));
							startActivityForResult(mIntent, CAMERA_WITH_DATA_1);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(RegisterQualificationActivity.this, "调用系统相机功能失败", Toast.LENGTH_SHORT).show();
						}
						break;
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CAMERA_WITH_DATA_0:
				Log.i(tag, "onActivityResult " + "直接从相册获取");
				// The gallery returns the picked image URI in data; on cancel data is null and
				// nothing happens.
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
				Log.i(tag, "onActivityResult " + "调用相机拍照");
				// A camera cancel is detected by result code, because the photo lands in the file
				// and not in the intent.
				if (resultCode != RESULT_OK) {
					break;
				}
				try {
					File temp = new File(imagePath + "/" + imageName);
					doCropPhoto(Uri.fromFile(temp));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case PHOTO_PICKED_WITH_DATA:
				Log.v(tag, "onActivityResult " + "取得裁剪后的图片");
				if (data != null) {
					// Crop result; setPicToView reads the bitmap from its extras.
					setPicToView(data);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 把bitmap图像保存为文件 (注意使用完后释放bitmap 对象)
	 * 
	 * @param bmp
	 *            要保存的图的bitmap对象
	 * @param path
	 *            保存到本地的路径
	 * @return 文件存储成功返回是, 否则返回否
	 */
	public boolean saveBitmap2file(Bitmap bmp, String path) {
		// Writes bmp as JPEG at quality 100 to path, overwriting any file there, then closes the
		// stream. Returns the compress result, or false when bmp is null or any exception is
		// thrown.
		boolean isOk = false;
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
				isOk = bmp.compress(format, quality, stream);
			}
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOk;
	}

	/**
	 * 头像裁剪完成后 的回调处理
	 * 
	 * @param picdata
	 *            照片data
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// Same path as the camera photo, so for a camera image the 150×150 crop replaces the
			// full photo file.
			String url = imagePath + "/" + imageName;
			Log.v(tag, "upload local image = " + url);
			boolean isOk = saveBitmap2file(photo, url);
			if (isOk) {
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
	 * 显示上传进度对话框并上传图片
	 **/
	public void uploadIconDialog(final String iconUrl) throws Exception {
		try {
			// The dialog starts with a range of 0 to 100; the worker thread later resets the
			// maximum to the file size in KiB.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("文件操作");
			progressDialog.setMessage("正在上传，请稍后...");
			progressDialog.setCancelable(true);
			progressDialog.setProgress(0);
			progressDialog.setMax(100);
			progressDialog.setSecondaryProgress(0);
			progressDialog.setIndeterminate(false);
			// Empty listener: the button only closes the dialog, while the upload thread keeps
			// running and its messages still reach the handler.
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

		// Built on the calling thread, which is the main thread when reached from
		// onActivityResult, so handleMessage may touch the dialog and toasts. Code 0 means
		// failure, 1 carries progress as text in msg.obj, and 2 carries the ResultBean. A new
		// handler replaces the old one on every upload.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						try {
							progressDialog.dismiss();
							Toast.makeText(RegisterQualificationActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1:
						try {
							progressDialog.setProgress(Integer.parseInt(msg.obj.toString()));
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
								// Stores the result in the slot chosen when the image was tapped;
								// any other flag value leaves all six fields unchanged.
								if (mFlag.equals("0")){
									licPic =shop_photo;
									licId=id;
								}else if (mFlag.equals("1")){
									idCardPic1 = shop_photo;
									idCardId1=id;
								}else if (mFlag.equals("2")){
									idCardPic2=shop_photo;
									idCardId2=id;
								}
								// The dialog is closed and success shown only when the URL is
								// non-empty; otherwise the dialog stays open.
								if (!MTools.isEmptyOrNull(shop_photo)) {
									progressDialog.dismiss();
									Log.e(tag, " shop_photo   =  " + shop_photo + "     id    =   " + id);
									Toast.makeText(RegisterQualificationActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
			}

		};
		/**
		 * 开启线程进行文件上传操作
		 */
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String httpUrl = "http://files.example/api/fileManage/file/tempUpload";
					Log.v(tag, "upload httpUrl = " + httpUrl);
					if (!TextUtils.isEmpty(httpUrl)) {
						HttpPostUtil mPostUtil = new HttpPostUtil(httpUrl);
						// Multipart form with text field fileType set to "1" and the saved image
						// under "file".
						mPostUtil.addTextParameter("fileType", "1");
						mPostUtil.addFileParameter("file", new File(iconUrl));
						try {
							// Maximum in KiB, rounded; e.g. 51,712 bytes gives 51712 / 1024.0 =
							// 50.5, and Math.round yields 51.
							progressDialog.setMax((int) Math.round(new File(iconUrl).length() / 1024.0));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The handler is handed to the upload call, and handleMessage reacts to
						// codes 0, 1 and 2. Any exception in this thread sends 0, which closes the
						// dialog with a failure toast.
						mPostUtil.uploadFile(handler);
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
	 * 启动系统裁剪
	 */
	protected void doCropPhoto(android.net.Uri uri) {
		// The crop result returns under PHOTO_PICKED_WITH_DATA and is handled by setPicToView.
		android.content.Intent intent = startPhotoZoom(uri);
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * 裁剪图片的Intent
	 * 
	 * @param uri
	 *            图片uri
	 * @return 裁剪Intent
	 */
	public Intent startPhotoZoom(Uri uri) {

		// System crop action with a 150×150 output; return-data asks for the bitmap in extras
		// under "data", where setPicToView reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		// 设置输出宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);

		intent.putExtra("return-data", true);
		return intent;
	}

	
}
