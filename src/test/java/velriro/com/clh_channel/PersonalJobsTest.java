/*
 * Exercises the personal-centre side of the app with Robolectric against a BusinessServer started
 * before and stopped after each test. It covers paged messages and their read state, account and
 * password settings, company data, version and feedback, downloads, the find tab's store link and
 * QR scanning, and the learn tab's articles. Most tests enter through main(), which logs in, opens
 * MainSlidingActivity and picks a tab, then follow each click with next(), which checks and builds
 * the activity that the click started. pull() feeds touch events to a pull-to-refresh list, and
 * scan() answers CaptureActivity's camera request with a PNG made by qrCode() or png().
 */
package velriro.com.clh_channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.account.LoginIn;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import businessserver.BusinessServer;
import orcode.activity.CaptureActivity;
import velriro.com.clh_channel.activity.AboutUsActivity;
import velriro.com.clh_channel.activity.AccountSettingActivity;
import velriro.com.clh_channel.activity.AdviceFeedBackActivity;
import velriro.com.clh_channel.activity.DataSettingActivity;
import velriro.com.clh_channel.activity.DownAppsActivity;
import velriro.com.clh_channel.activity.DownDataActivity;
import velriro.com.clh_channel.activity.MainSlidingActivity;
import velriro.com.clh_channel.activity.MessageActivity;
import velriro.com.clh_channel.activity.MessageDetailsActivity;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.fragment.HomeLearnFragment;
import velriro.com.clh_channel.webbrowser.Browser;

/** Issue 10: messages, the personal centre, the find and learn tabs, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalJobsTest {

	private BusinessServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void messagesArePagedAndTheReadOneIsMarkedAfterRefresh() {
		// Twenty extra messages for account 1001, the manager's; the first page shows 20 rows and
		// pulling up brings the total to 23, so 3 more lie on a later page.
		for (int i = 0; i < 20; i++) {
			JsonObject m = new JsonObject();
			m.addProperty("accountId", 1001);
			m.addProperty("title", "通知" + i);
			m.addProperty("state", "1");
			server.store().insert("messages", "id", m);
		}
		// Tab 0 leaves the main screen on the tab it opens with, where ll_homepage5 opens the
		// messages.
		click(main("manager", "manager123", 0), R.id.ll_homepage5);
		MessageActivity list = next(MessageActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.lv_message);
		assertTrue(AppHost.waitFor(() -> rows(lv) == 20, 10000));
		// tv_read shows on row 0 but is gone on row 2; row 0 is the one opened and marked read
		// below.
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_read).getVisibility());
		assertEquals(View.GONE, row(lv, 2).findViewById(R.id.tv_read).getVisibility());

		pull(lv, false);
		assertTrue(AppHost.waitFor(() -> rows(lv) == 23, 10000));
		pull(lv, false);
		// With every page loaded, a further pull-up only shows the end-of-list toast, so it is
		// read without waiting.
		assertEquals("已加载到底部", ShadowToast.getTextOfLatestToast());

		// List position 1, after the header view, opens row 0; opening it sends the read call
		// whose toast is awaited.
		lv.getRefreshableView().performItemClick(null, 1, 0);
		MessageDetailsActivity details = next(MessageDetailsActivity.class);
		assertTrue(AppHost.waitFor(() -> "消息已读".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("系统升级通知", text(details, R.id.tv_msg_details_title));
		assertEquals("2026-07-20 09:00", text(details, R.id.tv_msg_details_time));

		// A pull-down reloads the first page; only then does row 0 show as read, while row 1 stays
		// unread.
		pull(lv, true);
		assertTrue(AppHost.waitFor(() -> rows(lv) == 20
				&& row(lv, 0).findViewById(R.id.tv_read).getVisibility() == View.GONE, 10000));
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.tv_read).getVisibility());
	}

	@Test
	public void accountSettingShowsTheAccountAndChangesThePassword() {
		click(main("manager", "manager123", R.id.tv_main_tab_person), R.id.ll_account);
		AccountSettingActivity screen = next(AccountSettingActivity.class);
		assertTrue(AppHost.waitFor(() -> "manager".equals(text(screen, R.id.tv_login_name)), 10000));
		assertEquals("13800000001", text(screen, R.id.tv_phone_numbers));
		assertEquals("manager@example.com", text(screen, R.id.tv_email));

		// The arguments are the current, new and confirm passwords; a matching pair of 6 to 16
		// characters is accepted and the screen finishes.
		passwords(screen, "manager123", "newpass88", "newpass88");
		assertTrue(AppHost.waitFor(screen::isFinishing, 10000));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Checked straight at the server: the new password logs in and the old one is refused.
		assertTrue(AppHost.request("login", login("manager", "newpass88")).contains("\"retStatus\":\"1\""));
		assertTrue(AppHost.request("login", login("manager", "manager123")).contains("用户名或密码错误"));
	}

	@Test
	public void dataSettingOpensForAManager() {
		click(main("manager", "manager123", R.id.tv_main_tab_person), R.id.ll_channnel);
		DataSettingActivity screen = next(DataSettingActivity.class);
		assertEquals("华东渠道示例有限公司", text(screen, R.id.tv_channel_data_company));
		assertEquals("manager", text(screen, R.id.tv_channel_data_account));
	}

	@Test
	public void aboutUsShowsTheVersionAndFeedbackIsStored() {
		click(main("salesman", "sales123", R.id.tv_main_tab_person), R.id.ll_aboutus);
		AboutUsActivity about = next(AboutUsActivity.class);
		assertEquals("1.0", text(about, R.id.tv_check_version_value));
		click(about, R.id.help_and_feedback);
		AdviceFeedBackActivity feedback = next(AdviceFeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.feedback_1)).setText("列表希望能按时间筛选");
		click(feedback, R.id.option_btn);
		assertTrue(AppHost.waitFor(feedback::isFinishing, 10000));
		assertEquals("提交反馈成功", ShadowToast.getTextOfLatestToast());
		JsonObject stored = server.store().find("feedback", "content", "列表希望能按时间筛选");
		// The feedback row records who sent it: the salesman's username and account 1003.
		assertEquals("salesman", stored.get("username").getAsString());
		assertEquals("1003", stored.get("userId").getAsString());
	}

	@Test
	public void downloadsShowTheThreeImagesOfTheStandIn() {
		MainSlidingActivity main = main("manager", "manager123", R.id.tv_main_tab_person);
		click(main, R.id.ll_down);
		DownAppsActivity screen = next(DownAppsActivity.class);
		// 0 marks the first image, which shows without a click; the other two are reached through
		// their radio buttons.
		int[] radios = { 0, R.id.rb_down_shop, R.id.rb_down_gateway };
		String[] names = { "down_channel.png", "down_shop.png", "down_portal.png" };
		for (int i = 0; i < 3; i++) {
			if (radios[i] != 0) {
				click(screen, radios[i]);
			}
			String url = server.url() + "/files/" + names[i];
			// An image counts as loaded once Universal Image Loader's memory cache holds a bitmap
			// for its URL under /files/.
			assertTrue(url, AppHost.waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(url,
					ImageLoader.getInstance().getMemoryCache()).isEmpty(), 10000));
		}
		// On the last radio the gateway block shows and the channel block is hidden.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_down_gateway).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_down_channnel).getVisibility());

		click(main, R.id.rl_data_down);
		assertEquals("物料管理", next(DownDataActivity.class).getSupportActionBar().getTitle());
	}

	@Test
	public void findTabScansAQrCodeAndOpensTheStore() throws Exception {
		MainSlidingActivity main = main("salesman", "sales123", R.id.tv_main_tab_find);
		click(main, R.id.rl_box);
		// These two entries are not open yet and only show a toast.
		assertEquals("功能即将开放，敬请期待！", ShadowToast.getTextOfLatestToast());
		// Reset so that the second, identical toast really comes from the second click.
		ShadowToast.reset();
		click(main, R.id.rl_active);
		assertEquals("功能即将开放，敬请期待！", ShadowToast.getTextOfLatestToast());

		click(main, R.id.CLH_Store);
		// Without the store app installed, the click opens its download page by URL.
		assertEquals("http://downloads.example/appdown/shop/index.html", nextIntent().getDataString());
		String store = "velriro.com.clh_hypostatic_store";
		PackageInfo info = new PackageInfo();
		info.packageName = store;
		PackageManager pm = main.getPackageManager();
		// Installing the package and a launcher activity with MAIN and LAUNCHER in the shadow
		// PackageManager makes the second click start that activity instead.
		shadowOf(pm).installPackage(info);
		ComponentName launcher = new ComponentName(store, store + ".Main");
		shadowOf(pm).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(launcher, filter);
		click(main, R.id.CLH_Store);
		assertEquals(launcher, nextIntent().getComponent());

		click(main, R.id.rl_RichScan);
		// The scanned text is a web address, which opens the in-app Browser with the address as
		// the url extra.
		Intent browser = scan(qrCode("https://m.example/shop/8"));
		assertEquals(Browser.class.getName(), browser.getComponent().getClassName());
		assertEquals("https://m.example/shop/8", browser.getStringExtra("url"));
	}

	@Test
	public void learnTabListsTheArticlesAndOpensOneInTheBrowser() {
		MainSlidingActivity main = main("salesman", "sales123", R.id.tv_main_tab_learn);
		PullToRefreshListView lv = (PullToRefreshListView) main.findViewById(R.id.lv_learn);
		assertTrue(AppHost.waitFor(() -> rows(lv) == 3, 10000));
		assertEquals("店铺积分规则说明", ((TextView) row(lv, 1).findViewById(R.id.tv_learn_title)).getText().toString());
		// List position 2, after the header view, is row 1, the article checked above, whose page
		// the Browser loads.
		lv.getRefreshableView().performItemClick(null, 2, 0);
		WebView page = (WebView) next(Browser.class).findViewById(R.id.wv_browser);
		assertEquals("https://learn.example/articles/2.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aFailedListLeavesMessagesAndTheLearnTabUsable() {
		// Emptying the learning table makes the first leave run against an empty list.
		server.store().all("learning").clear();
		MainSlidingActivity main = main("manager", "manager123", 0);
		leaveLearnTabBeforeItsReply(main); // an empty list

		for (String service : new String[] { "queryChannelMessage", "queryLearningFieldList" }) {
			// Both list services now throw, so every reload below fails.
			server.register(service, (in, token) -> { throw new RuntimeException("down"); });
		}
		click(main, R.id.tv_main_tab_home);
		click(main, R.id.ll_homepage5);
		MessageActivity messages = next(MessageActivity.class);
		click(main, R.id.tv_main_tab_learn);
		// Each pair is a list and the loading view that must disappear once its failed reload
		// ends.
		int[][] screens = { { R.id.lv_message, R.id.mes_loading_view }, { R.id.lv_learn, R.id.learn_loading_view } };
		for (int[] screen : screens) {
			// The messages list lives in its own activity; the learn list lives in the main
			// screen.
			Activity activity = screen[0] == R.id.lv_message ? messages : main;
			PullToRefreshListView lv = (PullToRefreshListView) activity.findViewById(screen[0]);
			pull(lv, true);
			assertTrue(AppHost.waitFor(() -> !lv.isRefreshing() && activity.findViewById(screen[1]).getVisibility() == View.GONE, 10000));
			assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
			pull(lv, false); // no page count yet
			assertEquals("已加载到底部", ShadowToast.getTextOfLatestToast());
		}
		// Leaving the learn tab again now checks the same early leave against a failing request.
		leaveLearnTabBeforeItsReply(main); // a failure
	}

	// --- refusals

	@Test
	public void accountSettingRefusesBadPasswordsShowsAWrongCurrentOneAndAFailedRequest() {
		click(main("salesman", "sales123", R.id.tv_main_tab_person), R.id.ll_account);
		AccountSettingActivity screen = next(AccountSettingActivity.class);
		// Five characters is under the 6-to-16 range, so the first refusal is about length.
		passwords(screen, "sales123", "12345", "12345");
		assertEquals("密码长度为6-16之间", ShadowToast.getTextOfLatestToast());
		passwords(screen, "sales123", "newpass88", "newpass89");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		// These refusals happen before any request, and the button stays enabled.
		assertTrue(screen.findViewById(R.id.bt_up).isEnabled());

		passwords(screen, "wrong123", "newpass88", "newpass88");
		assertTrue(AppHost.waitFor(() -> "当前密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(screen.isFinishing());
		// A wrong current password leaves the stored one as it was.
		assertTrue(AppHost.request("login", login("salesman", "sales123")).contains("\"retStatus\":\"1\""));

		server.register("changePassword", (in, token) -> { throw new RuntimeException("down"); });
		passwords(screen, "sales123", "newpass88", "newpass88");
		assertTrue(AppHost.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After a failed request the button is enabled again for another try.
		assertTrue(screen.findViewById(R.id.bt_up).isEnabled());
	}

	@Test
	public void emptyFeedbackAndAPictureWithoutCodeAreRefused() throws Exception {
		click(main("salesman", "sales123", R.id.tv_main_tab_person), R.id.ll_aboutus);
		click(next(AboutUsActivity.class), R.id.help_and_feedback);
		AdviceFeedBackActivity feedback = next(AdviceFeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.feedback_1)).setText("   ");
		click(feedback, R.id.option_btn);
		// Text made only of spaces counts as empty.
		assertEquals("请输入意见反馈", ShadowToast.getTextOfLatestToast());
		// The feedback table still holds 1 entry, so the blank text was not stored.
		assertEquals(1, server.store().all("feedback").size());

		click(main("salesman", "sales123", R.id.tv_main_tab_find), R.id.rl_RichScan);
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// A plain white picture holds no code; scan returns null because nothing is started.
		blank.eraseColor(0xFFFFFFFF);
		assertNull(scan(png(blank)));
		assertEquals("未识别到二维码，请重新拍摄", ShadowToast.getTextOfLatestToast());
	}

	// --- helpers

	private static MainSlidingActivity main(String username, String password, int tab) {
		AppHost.logIn(username, password);
		MainSlidingActivity main = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		// 0 means stay on the tab the main screen opens with.
		if (tab != 0) {
			click(main, tab);
		}
		return main;
	}

	/** Opens the learn tab, leaves it for the person tab before its list request goes out, then awaits the reply. */
	private static void leaveLearnTabBeforeItsReply(MainSlidingActivity main) {
		main.findViewById(R.id.tv_main_tab_home).performClick();
		main.findViewById(R.id.tv_main_tab_learn).performClick();
		// Idling attaches the learn fragment, so findFragmentById can find it in content_frame.
		shadowOf(Looper.getMainLooper()).idle();
		HomeLearnFragment learn = (HomeLearnFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		main.findViewById(R.id.tv_main_tab_person).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// listeners is a private map in RemoteServiceManager, read by reflection; the wait ends
		// once the learn fragment's callBackListener is no longer among its values.
		Map<?, ?> waiting = ReflectionHelpers.getField(RemoteServiceManager.getInstance(), "listeners");
		assertTrue(AppHost.waitFor(() -> !waiting.containsValue(learn.callBackListener), 10000));
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		AppHost.pump();
	}

	private static Intent nextIntent() {
		// getNextStartedActivity removes the intent from the queue, so each call returns the next
		// one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The activity the last click started, of the given class, created and shown. */
	private static <T extends Activity> T next(Class<T> type) {
		Intent intent = nextIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the exact intent the click produced, so its extras reach the new activity.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		AppHost.pump();
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static LoginIn login(String username, String password) {
		LoginIn in = new LoginIn();
		in.username = username;
		in.password = password;
		return in;
	}

	private static void passwords(Activity screen, String now, String password, String confirm) {
		((EditText) screen.findViewById(R.id.et_now_password)).setText(now);
		((EditText) screen.findViewById(R.id.et_password)).setText(password);
		((EditText) screen.findViewById(R.id.et_confirm_password)).setText(confirm);
		click(screen, R.id.bt_up);
	}

	private static int rows(PullToRefreshListView lv) {
		ListView list = lv.getRefreshableView();
		// Returns -1 while the list has no adapter, so waits on a row count keep polling;
		// otherwise the count leaves out header and footer views.
		return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(PullToRefreshListView lv, int i) {
		ListView list = lv.getRefreshableView();
		// Row i of the wrapped adapter, built anew, with no header offset.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	/** A finger pulling the list down (refresh) or up (next page). */
	private static void pull(PullToRefreshListView lv, boolean down) {
		ListView list = lv.getRefreshableView();
		// Selecting the first or last row puts the list at the edge the gesture pulls from; the
		// 100 ms idle lets that selection take effect.
		list.setSelection(down ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Events start in the middle of the view; d is 1 for a downward drag and -1 for an upward
		// one.
		float x = lv.getWidth() / 2f, y = lv.getHeight() / 2f;
		int d = down ? 1 : -1;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves of 40, 80 and then 400 pixels make one continuous drag before the finger lifts at
		// 400.
		for (int step : new int[] { 40, 80, 400 }) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + d * step, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + d * 400, 0));
		AppHost.pump();
	}

	/** Opens the started CaptureActivity, answers its camera with the picture; returns what it then started. */
	private static Intent scan(File picture) {
		// Camera permission is granted before next() builds CaptureActivity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = next(CaptureActivity.class);
		Intent camera = nextIntent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo URI the activity asks the camera to write to.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Reads of that URI through the content resolver return the picture file; a missing file
		// fails the test.
		shadowOf(capture.getContentResolver()).registerInputStreamSupplier(photo, () -> {
			try {
				return new FileInputStream(picture);
			} catch (FileNotFoundException e) {
				throw new AssertionError(e);
			}
		});
		// RESULT_OK with an empty intent, as a camera that wrote to EXTRA_OUTPUT would return.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent());
		AppHost.pump();
		// null when the scan started nothing.
		return nextIntent();
	}

	private static File qrCode(String text) throws Exception {
		// A 300 by 300 module matrix from ZXing, copied pixel by pixel as opaque black or white.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		return png(bitmap);
	}

	private static File png(Bitmap bitmap) throws Exception {
		// A temp file named qrcode*.png, also used for the blank picture.
		File file = File.createTempFile("qrcode", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
