/*
 * Stores and reads single values in the clh_channel preferences file, the same file that
 * MainService.serverUrl reads.
 */
package velriro.com.clh_channel.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好存取（全部存在 clh_channel 文件里）
 */
public class MSharePrefsTools {

	public static final String PREFS_NAME = "clh_channel";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 按值的类型存入（Boolean、Integer、Long、Float，其余按字符串）
	 */
	public static void storePrefs(String key, Object value, Context context) {
		SharedPreferences.Editor editor = prefs(context).edit();
		// Any other type, Double included, is stored as its toString text, so 1.5d becomes the
		// string 1.5; a null value is put as a null string, which Android treats as removing the
		// key.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously, so the value is saved when this returns.
		editor.commit();
	}

	public static boolean getBooleanPrefs(String key, Context context, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}
}
