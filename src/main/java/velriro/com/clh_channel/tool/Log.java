/*
 * Writes debug and error lines to the Android log under the fixed clh_channel tag.
 */
package velriro.com.clh_channel.tool;

/**
 * 日志工具：以应用的 tag 写 Android 日志
 */
public class Log {

	public static final String TAG = "clh_channel";

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
