/*
 * Static helpers used across screens: format checks by regular expression, version lookup and
 * comparison, keyboard hiding, toast and dialog helpers, and launching another app. The dialog
 * helpers pass the user's confirmation back through RespCallback.onFinished, and their cancel
 * buttons call nothing.
 */
package velriro.com.clh_channel.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import velriro.com.clh_channel.callback.RespCallback;

/**
 * 常用工具：校验、对话框、键盘、版本、打开其他应用
 */
public class MTools {

	public static boolean isEmptyOrNull(String str) {
		return str == null || str.length() == 0;
	}

	/** 11 位、以 1 开头的手机号 */
	public static boolean isMobile(String str) {
		// matches needs the whole string to match, so a 1 followed by exactly ten digits passes,
		// and any other length fails.
		return str != null && str.matches("1\\d{10}");
	}

	/** 18 位身份证号：17 位数字加一位数字或 X */
	public static boolean isCard(String str) {
		// Checks only the length and the characters; a lowercase x is accepted too.
		return str != null && str.matches("\\d{17}[\\dXx]");
	}

	/** 数字，小数点后最多两位（调用处的提示“小数点后最多输入两位小数”） */
	public static boolean isDouble(String str) {
		// Accepts -3 and 3.25; rejects 3., .5 and 1.234.
		return str != null && str.matches("-?\\d+(\\.\\d{1,2})?");
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 按段比较版本号（1.10 大于 1.9，缺的段按 0）：a 小于、等于、大于 b 时返回负数、0、正数 */
	public static int compareVersion(String a, String b) {
		// a and b must be non-null and every segment must be an integer, or this throws; for
		// example, 1.2.beta throws NumberFormatException.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Segments compare as numbers: 1.10 against 1.9 compares 10 with 9 and returns a
			// positive value, and 1.0 against 1 pads the missing segment with 0 and returns 0.
			int d = Integer.compare(Integer.parseInt(i < x.length ? x[i] : "0"), Integer.parseInt(i < y.length ? y[i] : "0"));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	public static void closeKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * 显示服务器返回的提示
	 */
	public static void retStatus(Gson gson, String retMsg, Context context) {
		Toast.makeText(context, retMsg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 在对话框中显示网络图片，点击图片关闭
	 */
	public static void showImageViewDialog(Context context, String url, BitmapUtils bitmapUtils) {
		// Final so that the image's click listener can dismiss it.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Full width, with the height wrapped around the image, so that FIT_CENTER keeps the
		// picture's aspect ratio.
		dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		bitmapUtils.display(imageView, url);
		dialog.show();
	}

	/**
	 * 审核对话框：填写意见，确定后把意见交给 callback
	 */
	public static void showCheckDialog(Context context, String title, String content, final RespCallback callback) {
		final EditText editText = new EditText(context);
		editText.setHint("请输入审核意见");
		// Prefills the field with any earlier opinion; on OK the callback receives whatever text
		// is in the field, even an empty string.
		editText.setText(content);
		new AlertDialog.Builder(context)
				.setTitle(isEmptyOrNull(title) ? "审核意见" : title)
				.setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onFinished(editText.getText().toString());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 提示对话框，确定后调用 callback
	 */
	public static void showWarnAlertDialog(Context context, final String message, final RespCallback callback) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(isEmptyOrNull(message) ? "该功能暂未开放，敬请期待" : message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onFinished(message);
					}
				})
				.show();
	}

	/**
	 * 已安装则打开应用，否则用浏览器打开下载页
	 */
	public static void openApp(Context context, String packageName, String downloadUrl) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
		}
		// NEW_TASK allows starting an activity from a context that is not an activity, such as the
		// application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
