/*
 * Walks the shop screens end to end under Robolectric against a BusinessServer started per test:
 * adding a shop, editing its details, auditing the waiting list, listing a salesman's shops and
 * opening the map. Screens are reached by logging in through AppHost, clicking home tiles and
 * passing the started intent to start, which checks that the intent's target matches before
 * building the next activity. Results are read from the UI (toasts, list adapters, text views) and
 * also straight from the server through shops, info and server.store(). Most helpers pump after
 * acting so that queued work settles before the next assertion.
 */
package velriro.com.clh_channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopInfoIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopInfoOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopListIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopListOut;
import com.dorbebex.shopex.app.dto.channel.bean.ShopInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import businessserver.BusinessServer;
import velriro.com.clh_channel.activity.DistributionShop;
import velriro.com.clh_channel.activity.MainSlidingActivity;
import velriro.com.clh_channel.activity.PhoneLoginActivity;
import velriro.com.clh_channel.activity.RecommendBusnissMapActivity;
import velriro.com.clh_channel.activity.RecommendManage;
import velriro.com.clh_channel.activity.RecommendShopAddActivity;
import velriro.com.clh_channel.activity.RecommendShopDetailsActivity;
import velriro.com.clh_channel.activity.ShopCheckDetailsActivity;
import velriro.com.clh_channel.activity.ShopWaitCheckActivity;
import velriro.com.clh_channel.activity.SystemManage;

/** Issue 6: add a shop, its details, the audit, a salesman's shops and the business map. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	private BusinessServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		Environment.getExternalStorageDirectory().mkdirs();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void addShopFromTheFirstTile() throws Exception {
		// For a manager, the first home tile leads to the add screen; start checks that the intent
		// names RecommendShopAddActivity.
		Intent intent = tile("manager", "manager123", R.id.ll_homepage1);
		RecommendShopAddActivity a = start(RecommendShopAddActivity.class, intent);
		photo(a, R.id.tv_recommend_shop_license_pic, 0);
		fillAdd(a, "huamu");
		type(a, R.id.et_recommend_shop_license_number, "310115000000009");
		type(a, R.id.et_recommend_shop_legal_person, "花老板");
		type(a, R.id.et_recommend_shop_password1, "huamu123");
		type(a, R.id.et_recommend_shop_contact, "花店长");
		click(a, R.id.bt_recommend_shop_enter);
		assertTrue(toast("添加成功！"));
		assertTrue(a.isFinishing());

		// The new shop is read back from account 1001's list with audit flag "0" and is expected
		// at index 2.
		ShopInfo added = shops(1001L, "0").content.get(2);
		assertEquals("花木花店", added.shopName);
		QueryChannelShopInfoOut info = info(added.id);
		// These expected values are what fillAdd's picks (province 0, scope positions 0, 1, 0) and
		// its typed street produce on the server's data.
		assertEquals("上海市上海市辖区浦东新区花木路1号", info.address);
		assertEquals("生活服务/美容美发", info.scope);
		assertEquals("王经理", info.personName);
		assertEquals("待审核", info.displayAuditFlag);
		assertEquals("310115000000009 花老板 花店长", info.businessLicenseCode + " " + info.legalPersonName + " " + info.contactName);
		assertTrue(info.businessLicensePhoto, info.businessLicensePhoto.startsWith(server.url() + "/files/"));
		// The password is checked directly in the server's store, found by the new username,
		// because the info reply is not asserted for it.
		assertEquals("huamu123", server.store().find("shops", "username", "huamu").get("password").getAsString());
	}

	@Test
	public void shopDetailsSavedWithANewPhoto() throws Exception {
		AppHost.logIn("manager", "manager123");
		SystemManage sys = start(SystemManage.class, null);
		// getRefreshableView gives the inner ListView; rows unwraps a header adapter when one is
		// present.
		ListView list = ((PullToRefreshListView) sys.findViewById(R.id.pullToRefreshListView_shop)).getRefreshableView();
		assertTrue(AppHost.waitFor(() -> rows(list) != null, 10000));
		// After rb_3 the list holds three rows, and clicking the first row's rl view starts the
		// details screen for that shop.
		click(sys, R.id.rb_3);
		assertTrue(AppHost.waitFor(() -> rows(list).getCount() == 3, 10000));
		rows(list).getView(0, null, list).findViewById(R.id.rl).performClick();
		RecommendShopDetailsActivity d = start(RecommendShopDetailsActivity.class, next(sys));
		assertTrue(AppHost.waitFor(() -> text(d, R.id.et_recommend_shop_name).equals("浦东鲜果超市"), 10000));
		assertEquals("审核通过", text(d, R.id.tv_shop_details_stacks));

		// Menu item 0 is clicked before the contact field and the photo slot are edited.
		shadowOf(d).clickMenuItem(0);
		type(d, R.id.et_recommend_shop_contact, "陈老板");
		// which = 1 takes the camera branch of photo rather than the gallery.
		photo(d, R.id.tv_recommend_shop_license_pic, 1);
		click(d, R.id.bt_recommend_shop_enter);
		assertTrue(toast("修改成功"));
		// Shop 1 is read back to confirm the typed contact and a newly uploaded photo URL under
		// the server's files path.
		QueryChannelShopInfoOut info = info(1L);
		assertEquals("陈老板", info.contactName);
		assertTrue(info.businessLicensePhoto, info.businessLicensePhoto.startsWith(server.url() + "/files/"));
	}

	@Test
	public void auditPagedByPullingThenRejected() throws Exception {
		// Inserts twenty copies of shop 3 without an id, leaving the store to assign ids; together
		// with the waiting shops already there, this gives 22, so the first load shows 20 and the
		// pull below brings in the other 2.
		for (int i = 0; i < 20; i++) {
			JsonObject copy = server.store().find("shops", "id", "3").deepCopy();
			copy.remove("id");
			server.store().insert("shops", "id", copy);
		}
		Intent intent = tile("manager", "manager123", R.id.ll_homepage2);
		assertEquals(ShopWaitCheckActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ShopWaitCheckActivity> waiting = Robolectric.buildActivity(ShopWaitCheckActivity.class, intent).setup();
		PullToRefreshListView ptr = (PullToRefreshListView) waiting.get().findViewById(R.id.lv_checking);
		ListView list = ptr.getRefreshableView();
		assertTrue(AppHost.waitFor(() -> rows(list) != null && rows(list).getCount() == 20, 10000));
		// After this pull the count rises from the first 20 rows to all 22.
		AppHost.pull(ptr, false);
		assertTrue(AppHost.waitFor(() -> rows(list).getCount() == 22, 10000));

		// The click is at list position 1, and the screen it opens shows shop 2, whose photo is
		// read below.
		list.performItemClick(null, 1, 1);
		ShopCheckDetailsActivity c = start(ShopCheckDetailsActivity.class, next(waiting.get()));
		assertTrue(AppHost.waitFor(() -> text(c, R.id.tv_shop_check_name).equals("陆家嘴咖啡馆"), 10000));
		click(c, R.id.tv_shop_check_license_pic);
		// The licence picture opens a dialog; the wait then lasts until the image loader's memory
		// cache holds a bitmap for shop 2's photo URL.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		String photo = info(2L).businessLicensePhoto;
		assertTrue(photo, AppHost.waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(photo,
				ImageLoader.getInstance().getMemoryCache()).isEmpty(), 10000));
		ShadowDialog.getLatestDialog().dismiss();
		// Rejecting needs a reason typed into the alert's EditText before the positive button is
		// pressed.
		click(c, R.id.bt_shop_check_no);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("证照不全");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(toast("审核成功"));
		assertTrue(c.isFinishing());

		// Pausing and resuming reloads the waiting list: with shop 2 rejected, 21 shops keep flag
		// "0", the first 20 are shown, and shop 3 now heads the list.
		waiting.pause().resume();
		assertTrue(AppHost.waitFor(() -> rows(list).getCount() == 20 && ((ShopInfo) rows(list).getItem(0)).id == 3L, 10000));
		assertEquals("审核未通过", info(2L).displayAuditFlag);
		assertEquals(21L, (long) shops(1001L, "0").total);
	}

	@Test
	public void salesmanSeesTheShopsHeDeveloped() {
		// For a salesman, the same second tile opens DistributionShop instead of the audit screen.
		Intent intent = tile("salesman", "sales123", R.id.ll_homepage2);
		Activity a = start(DistributionShop.class, intent);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_distribution_shop)).getRefreshableView();
		assertTrue(AppHost.waitFor(() -> rows(list) != null, 10000));
		assertEquals("店铺数：3 家", text(a, R.id.tv_distribution_shop_number));
		assertEquals("浦东鲜果超市", ((ShopInfo) rows(list).getItem(0)).shopName);
		assertEquals("陆家嘴咖啡馆", ((ShopInfo) rows(list).getItem(1)).shopName);
	}

	@Test
	@Config(shadows = ShanghaiGeocoder.class)
	public void businessMapShowsTheLocationAndLeadsToAdding() throws Exception {
		// The shadow geocoder places every fix in Shanghai, and the last known GPS location is set
		// before the screen starts, so a fix is already available.
		AppHost.logIn("salesman", "sales123");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		RecommendBusnissMapActivity m = start(RecommendBusnissMapActivity.class, null);
		MapView map = (MapView) m.findViewById(R.id.bmapView);
		// The MapView's first child is expected to be a TextView showing the position to six
		// decimals, so 31.2304 appears as 31.230400.
		assertTrue(AppHost.waitFor(() -> ((TextView) map.getChildAt(0)).getText().toString()
				.contains("我的位置：31.230400, 121.473700"), 10000));
		// listShopInfo is read by reflection; the wait ends once the screen has filled it, and it
		// must then hold three shops.
		assertTrue(AppHost.waitFor(() -> field(RecommendBusnissMapActivity.class, m, "listShopInfo") != null, 10000));
		assertEquals(3, ((List<?>) field(RecommendBusnissMapActivity.class, m, "listShopInfo")).size());
		// Only the intent started by ll1 is checked; the add screen itself is not built here.
		click(m, R.id.ll1);
		assertEquals(RecommendShopAddActivity.class.getName(), next(m).getComponent().getClassName());
	}

	@Test
	public void refusalsBeforeAnyRequestAndFailureReplies() throws Exception {
		AppHost.logIn("manager", "manager123");
		RecommendShopAddActivity a = start(RecommendShopAddActivity.class, null);
		// With nothing filled in, the area check is the first to refuse.
		refused(a, R.id.bt_recommend_shop_enter, "请选择所在区域");
		fillAdd(a, "abc");
		// "abc" has 3 characters, below the allowed range of 4 to 20.
		refused(a, R.id.bt_recommend_shop_enter, "用户名长度为4-20之间");
		type(a, R.id.et_recommend_shop_user_name, "xianguo");
		// A 7-digit contact number is refused before sending; the 11-digit one passes the screen's
		// checks, and the server then answers that the username already exists.
		type(a, R.id.et_recommend_shop_contact_telphone, "1391111");
		refused(a, R.id.bt_recommend_shop_enter, "请填写正确联盟商家联系电话");
		type(a, R.id.et_recommend_shop_contact_telphone, "13911112222");
		click(a, R.id.bt_recommend_shop_enter);
		assertTrue(toast("用户名已存在"));

		// salesman11's add screen uses the tv_emlpoyee_ province, city and area popups, and the
		// city popup is refused until a province has been picked.
		AppHost.logIn("salesman11", "sales123");
		RecommendShopAddActivity b = start(RecommendShopAddActivity.class, null);
		refused(b, R.id.tv_emlpoyee_city, "请先选择代理省");
		pick(b, R.id.tv_emlpoyee_province, 0);
		pick(b, R.id.tv_emlpoyee_city, 0);
		pick(b, R.id.tv_emlpoyee_area, 0);
		assertEquals("浦东新区", text(b, R.id.tv_emlpoyee_area));
		// With the area chosen but no street typed, the detailed-address check fires.
		refused(b, R.id.bt_recommend_shop_enter, "请填写详细地址");

		RecommendShopDetailsActivity d = start(RecommendShopDetailsActivity.class,
				new Intent().putExtra("ShopInfo_id", 3L));
		assertTrue(AppHost.waitFor(() -> text(d, R.id.et_recommend_shop_name).equals("张江洗衣店"), 10000));
		shadowOf(d).clickMenuItem(0);
		type(d, R.id.et_recommend_shop_license_number, "310115000000003");
		// Shop 3, edited with a licence number but no uploaded photo, is refused before any
		// request is sent.
		refused(d, R.id.bt_recommend_shop_enter, "请上传营业执照照片");
	}

	@Test
	public void failedRepliesLeaveTheShopScreensUsable() throws Exception {
		AppHost.logIn("manager", "manager123");
		// Each of these three services now throws on the server, so every request to them comes
		// back failed.
		for (String service : new String[] { "queryChannelShopList", "queryChannelShopInfo", "addChannelShop" }) {
			server.register(service, (in, token) -> { throw new RuntimeException("down"); });
		}
		ShopWaitCheckActivity waiting = start(ShopWaitCheckActivity.class, null);
		assertTrue(toast("网络异常，请稍后重试"));
		// The loading view is hidden again after the failed first load.
		assertEquals(View.GONE, waiting.findViewById(R.id.check_loading_view).getVisibility());
		AppHost.pull((PullToRefreshListView) waiting.findViewById(R.id.lv_checking), false); // no page count yet
		assertTrue(toast("已加载到底部"));

		// Toasts are reset between screens so that toast() cannot match a message left over from
		// the previous screen.
		ShadowToast.reset();
		ShopCheckDetailsActivity c = start(ShopCheckDetailsActivity.class, new Intent().putExtra("id", 2L));
		assertTrue(toast("网络异常，请稍后重试"));
		click(c, R.id.tv_shop_check_license_pic);
		// With the details request failed, clicking the licence picture opens no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());

		ShadowToast.reset();
		RecommendShopAddActivity a = start(RecommendShopAddActivity.class, null);
		fillAdd(a, "huamu");
		click(a, R.id.bt_recommend_shop_enter);
		assertTrue(toast("网络异常，请稍后重试"));
		// The submit button is left enabled after the failed add.
		assertTrue(a.findViewById(R.id.bt_recommend_shop_enter).isEnabled());
	}

	/** The phone login opens the main screen without keeping a login record. */
	@Test
	public void screensOpenWithoutALoginRecordOrAShopId() {
		// There is no AppHost.logIn here; the phone login button alone starts MainSlidingActivity.
		Activity phone = start(PhoneLoginActivity.class, null);
		click(phone, R.id.bt_login);
		MainSlidingActivity main = start(MainSlidingActivity.class, next(phone));
		main.findViewById(R.id.rl_recommend_manage).performClick();
		assertEquals(RecommendManage.class.getName(), next(main).getComponent().getClassName());
		click(main, R.id.ll_homepage1);
		RecommendShopAddActivity a = start(RecommendShopAddActivity.class, next(main));
		assertTrue(a.findViewById(R.id.ll_choose_a_address).isShown());

		// An intent without ShopInfo_id makes the details screen finish at once and show a toast.
		RecommendShopDetailsActivity d = start(RecommendShopDetailsActivity.class, new Intent());
		assertTrue(d.isFinishing());
		assertEquals("暂无商家详情", ShadowToast.getTextOfLatestToast());
	}

	/** A Geocoder that places every fix in Shanghai (Robolectric's own knows no address). */
	@Implements(Geocoder.class)
	public static class ShanghaiGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Reporting a geocoder as present lets callers that check isPresent go on to
			// getFromLocation.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and maxResults and returns one address in which only the
			// locality is set.
			Address address = new Address(Locale.CHINA);
			address.setLocality("上海市");
			return Collections.singletonList(address);
		}
	}

	/**
	 * Fills enough of the add form for the screen to send its request; the failed-reply test
	 * submits after this call alone. The username is the only value that varies between calls.
	 */
	private void fillAdd(RecommendShopAddActivity a, String username) {
		pick(a, R.id.tv_recommend_shop_province, 0);
		type(a, R.id.et_recommend_shop_address, "花木路1号");
		pick(a, R.id.tv_recommend_shop_scope, 0);
		pick(a, R.id.tv_recommend_shop_scope1, 1);
		pick(a, R.id.tv_recommend_shop_scope2, 0);
		type(a, R.id.et_recommend_shop_user_name, username);
		type(a, R.id.et_recommend_shop_phone, "13911112222");
		type(a, R.id.et_recommend_shop_contact_telphone, "13911112222");
		type(a, R.id.et_recommend_shop_name, "花木花店");
	}

	/** Picks a gallery photo (which 0) or takes one with the camera (1), crops it and uploads it. */
	private void photo(Activity a, int slot, int which) throws Exception {
		// A small temporary file serves as the picked or taken photo; its content only needs to be
		// readable.
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
		click(a, slot);
		// Item 0 of the source dialog is the gallery and item 1 is the camera; the screen's
		// resulting request is captured as device.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		IntentForResult device = shadowOf(a).getNextStartedActivityForResult();
		Intent data = new Intent().setData(Uri.fromFile(file));
		// For the camera, the screen supplies an output Uri in EXTRA_OUTPUT; the photo is copied
		// there and the result carries no data intent.
		if (which == 1) {
			Uri output = device.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.copy(file.toPath(), new File(output.getPath()).toPath());
			data = null;
		}
		shadowOf(a).receiveResult(device.intent, Activity.RESULT_OK, data);
		// Both branches lead to a crop request, answered with a 150 by 150 bitmap in the data
		// extra, after which an upload success toast is awaited.
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		assertTrue(toast("上传成功"));
	}

	/** Clicks and checks that the screen's own message came and no request was sent. */
	private void refused(Activity a, int id, String message) {
		// Pumps first so that pending work has run before the view's visibility is checked.
		AppHost.pump();
		assertTrue(a.findViewById(id).isShown());
		a.findViewById(id).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// A null peek shows that the click started no service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
	}

	/**
	 * Logs in, opens the main screen, clicks the tile and returns the started intent without
	 * building the next screen.
	 */
	private Intent tile(String username, String password, int id) {
		AppHost.logIn(username, password);
		MainSlidingActivity main = start(MainSlidingActivity.class, null);
		click(main, id);
		return next(main);
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// When the intent names a component, it must match the class being built, so a tile that
		// leads elsewhere fails here; null or implicit intents skip this check.
		if (intent != null && intent.getComponent() != null) {
			assertEquals(type.getName(), intent.getComponent().getClassName());
		}
		T a = Robolectric.buildActivity(type, intent).setup().get();
		AppHost.pump();
		return a;
	}

	private static Intent next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so a second call to next yields
		// the one started after it.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	/** Clicks a view the user can see. */
	private static void click(Activity a, int id) {
		// Only visible views are clicked, and the pump afterwards lets work posted by the click
		// run.
		assertTrue(a.findViewById(id).isShown());
		a.findViewById(id).performClick();
		AppHost.pump();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void pick(Activity a, int anchor, int position) {
		// The anchor opens a popup; its list_view is awaited until the adapter has more than
		// position rows, and then that row is clicked.
		click(a, anchor);
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list_view);
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position, 10000));
		list.performItemClick(null, position, position);
	}

	private static boolean toast(String text) {
		// Compares only the latest toast, so an older toast with the same text could satisfy the
		// wait; tests reset ShadowToast where this matters.
		return AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	private static Adapter rows(ListView list) {
		Adapter adapter = list.getAdapter();
		// Pull-to-refresh lists may wrap their adapter in a HeaderViewListAdapter, and the data
		// rows live in the wrapped one.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** A private field the screen keeps (the map's shops, the pull-to-refresh listener). */
	private static Object field(Class<?> type, Object o, String name) {
		// Reflection failures are turned into AssertionError so that callers, including waitFor
		// lambdas, need no checked exceptions.
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static QueryChannelShopListOut shops(Long accountId, String auditFlag) {
		QueryChannelShopListIn in = new QueryChannelShopListIn();
		in.accountId = accountId;
		in.auditFlag = auditFlag;
		// Asks the server directly through AppHost.request, bypassing the screens, and decodes the
		// JSON reply with Gson.
		return new Gson().fromJson(AppHost.request("queryChannelShopList", in), QueryChannelShopListOut.class);
	}

	private static QueryChannelShopInfoOut info(Long id) {
		QueryChannelShopInfoIn in = new QueryChannelShopInfoIn();
		in.id = id;
		// Reads one shop by id the same way, for checks against what the screens saved.
		return new Gson().fromJson(AppHost.request("queryChannelShopInfo", in), QueryChannelShopInfoOut.class);
	}
}
