/*
 * Returns the logged-in account's login reply and channel-company data, preferring the in-memory
 * CacheBean and falling back to JSON saved in preferences. Each getter returns null when neither
 * source has a value.
 */
package velriro.com.clh_channel.tool;

import android.content.Context;

import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.QueryMemberCompanyOut;
import com.google.gson.Gson;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.model.CacheBean;

/**
 * 登录信息：先取内存缓存，没有时取登录界面保存的 JSON
 */
public class Tools {

	/**
	 * 登录返回（偏好 MyLoginOut/LoginOut）
	 */
	public static LoginOut GetLoginOut() {
		CacheBean cache = MyApplication.getInstance().getCacheBean();
		if (cache.getLoginOut() != null) {
			return cache.getLoginOut();
		}
		return read("MyLoginOut", "LoginOut", LoginOut.class);
	}

	/**
	 * 渠道商信息（偏好 MyqueryMemberCompanyOut/queryMemberCompanyOut）
	 */
	public static QueryMemberCompanyOut getqueryMemberCompanyOut() {
		CacheBean cache = MyApplication.getInstance().getCacheBean();
		if (cache.getQueryMemberCompanyOut() != null) {
			return cache.getQueryMemberCompanyOut();
		}
		return read("MyqueryMemberCompanyOut", "queryMemberCompanyOut", QueryMemberCompanyOut.class);
	}

	private static <T> T read(String file, String key, Class<T> type) {
		// Each file name is its own preferences file, separate from clh_channel.
		String json = MyApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
		if (json == null || json.length() == 0) {
			return null;
		}
		// The JSON is parsed again on every fallback call; the result is not put back into the
		// cache.
		return new Gson().fromJson(json, type);
	}
}
