package orcode.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.activity.BaseFlingRightActivity;
import velriro.com.clh_channel.webbrowser.Browser;

/**
 * 扫一扫：用系统相机拍摄（或从相册选择）二维码图片，识别其中的内容。
 * 网址在浏览器中打开，其他内容用对话框显示。
 */
public class CaptureActivity extends BaseFlingRightActivity {

	public static final String tag = CaptureActivity.class.getSimpleName();

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	private static final String STATE_PHOTO_URI = "STATE_PHOTO_URI";
	/** 识别前图片缩小到的最大边长 **/
	private static final int MAX_SIZE = 1024;

	/** 相机照片的保存位置 **/
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("扫一扫");
		setContentView(R.layout.capture_activity);

		findViewById(R.id.bt_capture_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		findViewById(R.id.bt_capture_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhoto();
			}
		});

		if (savedInstanceState == null) {
			// 进入界面即打开相机
			takePhoto();
		} else {
			photoUri = savedInstanceState.getParcelable(STATE_PHOTO_URI);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_PHOTO_URI, photoUri);
	}

	/**
	 * 调用系统相机拍照，照片写入媒体库中新建的一条记录
	 */
	private void takePhoto() {
		// 清单中声明了相机权限，Android 6.0起须先获得授权才能调用系统相机
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			return;
		}
		photoUri = null;
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "qrcode_" + System.currentTimeMillis() + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			// 不能写媒体库时，相机只返回缩略图
			e.printStackTrace();
		}
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (photoUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			}
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
			deletePhoto();
			toastShort("调用系统相机功能失败");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePhoto();
			} else {
				toastShort("没有相机权限，无法拍照");
			}
		}
	}

	/**
	 * 从相册选择图片
	 */
	private void pickPhoto() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_ALBUM);
		} catch (Exception e) {
			e.printStackTrace();
			toastShort("调用系统相册功能失败");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA) {
			Bitmap bitmap = null;
			if (resultCode == RESULT_OK) {
				if (photoUri != null) {
					bitmap = loadBitmap(photoUri);
				}
				// 没有指定保存位置时相机在"data"中返回缩略图
				if (bitmap == null && data != null && data.getExtras() != null
						&& data.getExtras().get("data") instanceof Bitmap) {
					bitmap = (Bitmap) data.getExtras().get("data");
				}
			}
			// 照片只用于识别，读出后删除媒体库中的记录
			deletePhoto();
			if (resultCode == RESULT_OK) {
				handleResult(bitmap == null ? null : decode(bitmap));
			}
		} else if (requestCode == REQUEST_ALBUM) {
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				Bitmap bitmap = loadBitmap(data.getData());
				handleResult(bitmap == null ? null : decode(bitmap));
			}
		}
	}

	private void deletePhoto() {
		if (photoUri != null) {
			try {
				getContentResolver().delete(photoUri, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			photoUri = null;
		}
	}

	/**
	 * 读取图片，缩小到最大边长不超过MAX_SIZE
	 * @return 图片，读取失败返回null
	 */
	private Bitmap loadBitmap(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int sampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			Log.e(tag, "loadBitmap " + uri + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 识别图片中的二维码
	 * @return 二维码的内容，没有识别到返回null
	 */
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeReader().decode(binaryBitmap, hints).getText();
		} catch (ReaderException e) {
			Log.i(tag, "decode: " + e);
			return null;
		}
	}

	/**
	 * 处理识别结果：网址在浏览器中打开，其他内容用对话框显示
	 */
	private void handleResult(String result) {
		if (result == null || result.length() == 0) {
			toastShort("未识别到二维码，请重新拍摄");
			return;
		}
		String lower = result.trim().toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			Intent intent = new Intent(this, Browser.class).setPackage("velriro.com.clh_channel");
			intent.putExtra("url", result.trim());
			startActivity(intent);
			finish();
		} else {
			new AlertDialog.Builder(this)
					.setTitle("扫描结果")
					.setMessage(result)
					.setPositiveButton("确定", null)
					.show();
		}
	}
}
