/*
 * Process-wide Application that, in onCreate, stores itself as a static singleton, creates the
 * activity set and the CacheBean, then sets up Universal Image Loader, the Baidu map SDK and the
 * shared xUtils BitmapUtils. Other classes reach the cache through getInstance().getCacheBean(),
 * and isLoginSuccess reads the login record from it. The static fields act as global state for the
 * whole app process.
 */
package velriro.com.clh_channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashSet;
import java.util.Set;

import velriro.com.clh_channel.model.CacheBean;

public class MyApplication extends Application {

	private final static String TAG = MyApplication.class.getSimpleName();
	public static int BACK_TAG = 0;
	/**
	 * Null until onCreate runs, where it is set to an empty HashSet.
	 */
	public static Set<Activity> setActivities;
	/**
	 * Set in onCreate, so getInstance returns null for any code that runs before the Application
	 * is created.
	 */
	private static MyApplication instance;
	public static String session = "";
	public static String xmpp_code = "";
	public static boolean Connect = false;

	public static MyApplication getInstance() {
		return instance;
	}

	public static String getXmpp_code() {
		return xmpp_code;
	}

	public static void setXmpp_code(String xmpp_code) {
		MyApplication.xmpp_code = xmpp_code;
	}

	public CacheBean getCacheBean() {
		return cacheBean;
	}

	public void setCacheBean(CacheBean cacheBean) {
		this.cacheBean = cacheBean;
	}

	private CacheBean cacheBean;

	public static BitmapUtils bitmapUtils;

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		// The instance is stored before the CacheBean and the libraries are set up, so code they
		// call can already use getInstance.
		instance = this;
		setActivities = new HashSet<Activity>();
		cacheBean = new CacheBean(this);

		initImageLoader();
		InitBaiduSDK();
		initXUtilsBitmap();

	}

	/** 百度地图 */
	private void InitBaiduSDK() {
		// A failure in the map SDK setup is only printed, so the image loaders below are still set
		// up.
		try {
			SDKInitializer.initialize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断是否登陆成功
	 * 
	 * @return boolean
	 */
	public boolean isLoginSuccess() {
		try {
			// Login counts as successful only when a CacheBean exists and holds a LoginOut; the
			// check goes through the static singleton, so it needs onCreate to have run first.
			if (MyApplication.getInstance().getCacheBean() != null && MyApplication.getInstance().getCacheBean().getLoginOut() != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Application运行提前加载ImageLoader
	 */
	private void initImageLoader() {

		// Shared default options: images are cached in memory and on disc, scaled exactly to the
		// target size, and decoded as RGB_565, which uses 2 bytes per pixel instead of 4 for
		// ARGB_8888.
		DisplayImageOptions DisOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).displayer(new SimpleBitmapDisplayer()).build();

		ImageLoaderConfiguration ImageLoaderConfig = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).defaultDisplayImageOptions(DisOptions).build();

		// ImageLoader must be initialised once before any displayImage call; this runs at
		// application start for that reason.
		ImageLoader.getInstance().init(ImageLoaderConfig);
	}

	private String DefaultTypefaceName = "Microsoft_at";// 默认微软雅黑
	public static Typeface typeface;

	/**
	 * Creates the BitmapUtils on the first call with the context given; later calls return that
	 * same instance, whatever context they pass.
	 */
	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
		}
		return bitmapUtils;
	}

	private void initXUtilsBitmap() {
		bitmapUtils = getBitmapUtils(this);
		// The launcher icon serves as the placeholder both while a bitmap loads and after loading
		// fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	public static String PUSHTOKEN;

	private String currentLocationStreet = null;

}
