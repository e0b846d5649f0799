/*
 * Forces an app update. checkUpdate shows a dialog that cannot be dismissed, download fetches the
 * package on a worker thread behind a progress dialog, and install hands the file to the system
 * installer. A failed download shows a toast and then the same dialog again, so the user stays in
 * this loop until a download succeeds.
 */
package velriro.com.clh_channel.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.Toast;

import com.dorbebex.shopex.app.dto.common.CheckClientVersionOut;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import velriro.com.clh_channel.tool.Log;

/**
 * 版本更新：提示强制更新，下载安装包并交给系统安装器
 */
public class AutoUpdate {

	private static final AutoUpdate instance = new AutoUpdate();

	public static AutoUpdate getInstance() {
		return instance;
	}

	private AutoUpdate() {
	}

	/** 本应用的 versionName */
	public String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 提示强制更新，确定后下载；下载失败时再次提示 */
	public void checkUpdate(final Context context, final CheckClientVersionOut cv) {
		// Not cancelable and with only one button, so the back key and taps outside the dialog do
		// nothing.
		new AlertDialog.Builder(context)
				.setTitle("版本更新")
				.setMessage("发现新版本 " + cv.verCode + "，需要更新后才能继续使用。")
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(context, cv);
					}
				})
				.show();
	}

	private void download(final Context context, final CheckClientVersionOut cv) {
		// Indeterminate and not cancelable; only the result posted below dismisses it.
		final ProgressDialog progress = ProgressDialog.show(context, null, "正在下载新版本…", true, false);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = null;
				try {
					// The external cache can be unavailable, for example when storage is not
					// mounted; the internal cache is used then.
					File dir = context.getExternalCacheDir();
					if (dir == null) {
						dir = context.getCacheDir();
					}
					// A fixed name, so each download overwrites the previous package.
					file = new File(dir, "clh_channel.apk");
					HttpURLConnection conn = (HttpURLConnection) new URL(cv.downloadUrl).openConnection();
					// An HTTP error status makes getInputStream throw, which is handled as a
					// failed download.
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					conn.disconnect();
				} catch (Exception e) {
					Log.e("download failed: " + e);
					// Clearing the reference drops a partly written file, so only a complete
					// download reaches install.
					file = null;
				}
				final File apk = file;
				// Dialogs and toasts must be handled on the main thread, hence the post back to
				// the main looper.
				main.post(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						if (apk == null) {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
							checkUpdate(context, cv);
						} else {
							install(context, apk);
						}
					}
				});
			}
		}).start();
	}

	private void install(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// file:// 地址只在这里放行（support-v4 r7 没有 FileProvider）
		StrictMode.VmPolicy old = StrictMode.getVmPolicy();
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		context.startActivity(intent);
		StrictMode.setVmPolicy(old);
	}
}
