/*
 * Logs in as a manager or a salesman and walks the credit-warning and operations screens against a
 * BusinessServer that is started before and stopped after each test. follow pops the activity a
 * click started, checks its class and builds it from the same intent, so the extras reach the next
 * screen. rows waits for a list to fill and returns its data adapter, so row positions skip the
 * pull-to-refresh header. Tests check each row's text, call intents and remind buttons, then read
 * the server's state back through AppHost.request parsed with Gson. Further tests cover paging by
 * pulling up, failed list requests, the points threshold and a manager refused for a salesman who
 * is not his.
 */
package velriro.com.clh_channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnByAdminIn;
import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnByAdminOut;
import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnByUserIn;
import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnByUserOut;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import businessserver.BusinessServer;
import velriro.com.clh_channel.activity.AwardGridActivity;
import velriro.com.clh_channel.activity.Early_WarningManage;
import velriro.com.clh_channel.activity.MainSlidingActivity;
import velriro.com.clh_channel.activity.OperateManageActivity;
import velriro.com.clh_channel.activity.OperateWarnCreditsActivity;
import velriro.com.clh_channel.activity.OperateWarnCreditsDetailsActivity;
import velriro.com.clh_channel.activity.OperateWarnCreditsShopActivity;
import velriro.com.clh_channel.activity.SalesmanWarnCreditActivity;
import velriro.com.clh_channel.activity.Salesman_Shop_WarnCreditActivity;

/** Credit warnings and operations management (issue 9), through the screens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WarnJobsTest {

	/**
	 * Started before and stopped after each test. Tests add persons and shops, change thresholds
	 * or register throwing handlers, and read results through AppHost.request.
	 */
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
	public void managerSeesWarnedSalesmenRemindsOneAndOpensHisShops() {
		AppHost.logIn("manager", "manager123");
		Activity main = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		main.findViewById(R.id.ll_homepage3).performClick();
		// The third home tile opens the warning menu; its salesman entry lists the salesmen with
		// warned shops.
		Activity early = follow(main, Early_WarningManage.class);
		early.findViewById(R.id.ll_early_warning_salesman).performClick();
		Activity salesmen = follow(early, SalesmanWarnCreditActivity.class);
		ListAdapter rows = rows(salesmen, 2);
		View li = rows.getView(0, null, null);
		assertEquals("李业务 2", text(li, R.id.tv_salesman_name_value) + " " + text(li, R.id.tv_warn_shop_number_credits_value));
		assertEquals("孙业务 1", text(rows.getView(1, null, null), R.id.tv_salesman_name_value) + " "
				+ text(rows.getView(1, null, null), R.id.tv_warn_shop_number_credits_value));
		// The phone button must start ACTION_CALL with the salesman's number, which assertDials
		// pops from this screen.
		li.findViewById(R.id.tv_phone).performClick();
		assertDials(salesmen, "tel:13800000003");

		// After the remind toast, a fresh getView of the same row shows the button disabled, so
		// the adapter's data changed. The stored warnings read back by AppHost.request show that
		// change on the server.
		li.findViewById(R.id.tv_warn_store).performClick();
		assertTrue(AppHost.waitFor(() -> "已提醒该业务员".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(rows.getView(0, null, null).findViewById(R.id.tv_warn_store).isEnabled());
		IndexScoreWarnByAdminIn in = new IndexScoreWarnByAdminIn();
		in.accountId = "1001";
		IndexScoreWarnByAdminOut stored = new Gson().fromJson(AppHost.request("indexScoreWarnByAdmin", in), IndexScoreWarnByAdminOut.class);
		assertEquals(null, stored.content.get(0).companyId);
		assertEquals("1", stored.content.get(1).companyId);

		// Position 1 counts the pull header, so this clicks the first data row. It must pass
		// person "2003" to the shops screen.
		list(salesmen).performItemClick(null, 1, 0);
		Activity shops = follow(salesmen, Salesman_Shop_WarnCreditActivity.class);
		assertEquals("2003", shops.getIntent().getStringExtra("queryMemberPersonId"));
		rows = rows(shops, 2);
		assertEquals("浦东鲜果超市 40", shopRow(rows, 0));
		assertEquals("陆家嘴果蔬店 99", shopRow(rows, 1));
		// In a manager's view of a salesman's shops the phone button is hidden.
		assertEquals(View.GONE, rows.getView(0, null, null).findViewById(R.id.tv_phone).getVisibility());

		early.findViewById(R.id.ll_early_warning_shop).performClick();
		rows = rows(follow(early, Salesman_Shop_WarnCreditActivity.class), 3);
		assertEquals("川沙美发店 20", shopRow(rows, 1));
	}

	@Test
	public void salesmanSeesHisWarnedShopsDialsAndReminds() {
		AppHost.logIn("salesman", "sales123");
		Activity main = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		// For a salesman the same tile opens his shop warnings directly, skipping the warning
		// menu.
		main.findViewById(R.id.ll_homepage3).performClick();
		Activity shops = follow(main, Salesman_Shop_WarnCreditActivity.class);
		ListAdapter rows = rows(shops, 2);
		assertEquals("浦东鲜果超市 40", shopRow(rows, 0));
		View row = rows.getView(1, null, null);
		assertEquals("黄店主", text(row, R.id.tv_warn_contactted_value));
		row.findViewById(R.id.tv_phone).performClick();
		assertDials(shops, "tel:13900000006");

		// Reminding the second row disables its button. The stored list must then read "1:1 6:0".
		row.findViewById(R.id.tv_warn_store).performClick();
		assertTrue(AppHost.waitFor(() -> "已提醒该商家".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(rows.getView(1, null, null).findViewById(R.id.tv_warn_store).isEnabled());
		IndexScoreWarnByUserIn in = new IndexScoreWarnByUserIn();
		in.accountId = "1003";
		IndexScoreWarnByUserOut stored = new Gson().fromJson(AppHost.request("indexScoreWarnByUser", in), IndexScoreWarnByUserOut.class);
		assertEquals("1:1 6:0", stored.content.get(0).id + ":" + stored.content.get(0).isRemind + " "
				+ stored.content.get(1).id + ":" + stored.content.get(1).isRemind);
	}

	@Test
	public void operationsListOpensShopsAndDetails() {
		AppHost.logIn("manager", "manager123");
		Activity operate = Robolectric.buildActivity(OperateManageActivity.class).setup().get();
		operate.findViewById(R.id.operate_jifen).performClick();
		Activity list = follow(operate, OperateWarnCreditsActivity.class);
		// The bt_see button passes the row's company ids, joined by commas, to the shops screen.
		ListAdapter rows = rows(list, 3); // every salesman, 郑业务 without shops too
		View li = rows.getView(0, null, null);
		assertEquals("李业务 2", text(li, R.id.tv_warn_real_contactted) + " " + text(li, R.id.tv_warn_shop_number));
		li.findViewById(R.id.bt_see).performClick();
		Activity shops = follow(list, OperateWarnCreditsShopActivity.class);
		assertEquals("1,6", shops.getIntent().getStringExtra("companyIds"));
		View shop = rows(shops, 2).getView(1, null, null);
		assertEquals("陆家嘴果蔬店 黄店主 200 99", text(shop, R.id.tv_warn_shop_real_name) + " " + text(shop, R.id.tv_warn_real_contactted)
				+ " " + text(shop, R.id.tv_warn_shop_store) + " " + text(shop, R.id.tv_warn_shop_less));

		// A real tap, not performItemClick, on position 1 (first data row) opens the details
		// screen for that salesman.
		tapRow(list, 1);
		Activity details = follow(list, OperateWarnCreditsDetailsActivity.class);
		assertEquals("2 1000 2 660 80", text(details, R.id.tv_basic_shop_number) + " " + text(details, R.id.tv_basic_store)
				+ " " + text(details, R.id.tv_basic_send) + " " + text(details, R.id.tv_whole_send) + " " + text(details, R.id.tv_average_less));
	}

	@Test
	public void leftMenuOpensOperationsWhosePrizeEntryOpensAwards() {
		AppHost.logIn("manager", "manager123");
		Activity main = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		main.findViewById(R.id.rl_operate_manage).performClick();
		Activity operate = follow(main, OperateManageActivity.class);
		// The status entry only toasts and starts nothing; the prize entry opens the award grid.
		operate.findViewById(R.id.operate_status).performClick();
		assertEquals("暂未开放此功能", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(operate).getNextStartedActivity());
		operate.findViewById(R.id.operate_banjiang).performClick();
		follow(operate, AwardGridActivity.class);
	}

	@Test
	public void pullingUpLoadsTheNextPageUntilTheLast() {
		// Adds 20 salesmen with ids "300" to "3019", each with one company-1 shop and no score,
		// which counts as 0 points.
		for (int i = 0; i < 20; i++) {
			JsonObject salesman = new JsonObject();
			salesman.addProperty("id", "30" + i);
			salesman.addProperty("companyId", "1");
			salesman.addProperty("name", "业务" + i);
			server.store().all("persons").add(salesman);
			JsonObject shop = new JsonObject();
			shop.addProperty("id", "40" + i);
			shop.addProperty("personId", "30" + i);
			shop.addProperty("companyId", "1");
			server.store().all("shops").add(shop); // no score: counts as 0 points
		}
		AppHost.logIn("manager", "manager123");
		for (Class<? extends Activity> screen : java.util.Arrays.asList(SalesmanWarnCreditActivity.class, OperateWarnCreditsActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// The first page shows 20 rows. One pull-up brings 22 on the salesman list and 23 on
			// the operations list, which also lists a salesman without shops. A second pull-up
			// only toasts that the end was reached.
			ListAdapter rows = rows(activity, 20);
			pullUp(activity);
			// the operations list also shows 郑业务, who has no shop
			assertTrue(AppHost.waitFor(() -> rows.getCount() == (screen == SalesmanWarnCreditActivity.class ? 22 : 23), 10000));
			pullUp(activity);
			assertEquals("已加载到底部", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aFailedListLeavesEachWarnScreenUsable() {
		// All four list services throw, and every screen gets the same "companyIds" extra that the
		// shops screen reads.
		for (String service : new String[] { "indexScoreWarnByAdmin", "indexScoreWarnByUser", "queryIntegralWarningList", "queryIntegralWarningInfo" }) {
			server.register(service, (in, token) -> { throw new RuntimeException("down"); });
		}
		AppHost.logIn("manager", "manager123");
		Intent companies = new Intent().putExtra("companyIds", "1,6");
		for (Class<? extends Activity> screen : java.util.Arrays.asList(SalesmanWarnCreditActivity.class, Salesman_Shop_WarnCreditActivity.class,
				OperateWarnCreditsActivity.class, OperateWarnCreditsShopActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen, companies).setup().get();
			PullToRefreshBase<ListView> view = (PullToRefreshBase<ListView>) activity.findViewById(R.id.mPullToRefreshListView);
			View loading = activity.findViewById(R.id.warn_loading_view);
			// Sets the pull-down refresh as a user's and pulls down. The test waits until
			// refreshing stops and the loading view is gone, then expects the network toast. A
			// pull-up must still just report the end, as no page count arrived.
			view.setRefreshing(false); // the user pulls down
			AppHost.pull(view, true);
			assertTrue(screen.getSimpleName(), AppHost.waitFor(() -> !view.isRefreshing() && loading.getVisibility() == View.GONE, 10000));
			assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
			pullUp(activity); // no page count yet
			assertEquals("已加载到底部", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aShopWarnsOnlyUnderItsCompanysThreshold() {
		AppHost.logIn("salesman", "sales123");
		IndexScoreWarnByUserIn in = new IndexScoreWarnByUserIn();
		in.accountId = "1003";
		// Only shops strictly below the threshold warn. At 100, shop 2 at 100 is out and shop 6 at
		// 99 is in. At 101 shop 2 joins; at 40 even shop 1, with 40 points, drops out, and the
		// screen toasts that none warn.
		assertEquals("1 6", shopIds(in)); // 2 stands at the threshold 100, 6 at 99
		server.store().find("warnThresholds", "companyId", "1").addProperty("totalPoints", 101);
		assertEquals("1 2 6", shopIds(in));
		server.store().find("warnThresholds", "companyId", "1").addProperty("totalPoints", 40);
		assertEquals("", shopIds(in));
		Robolectric.buildActivity(Salesman_Shop_WarnCreditActivity.class).setup();
		assertTrue(AppHost.waitFor(() -> "暂无预警商家".equals(ShadowToast.getTextOfLatestToast()), 10000));

		// a manager asking for someone who is not his salesman is refused, and the screen says so
		AppHost.logIn("manager", "manager123");
		// A manager asking for person "2001" gets the refusal toast, and the list never gets an
		// adapter.
		Intent other = new Intent().putExtra("queryMemberPersonId", "2001");
		Activity shops = Robolectric.buildActivity(Salesman_Shop_WarnCreditActivity.class, other).setup().get();
		assertTrue(AppHost.waitFor(() -> "业务员不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(null, list(shops).getAdapter());
	}

	/**
	 * Asks the server for the shops of in and joins their ids with spaces; an empty list gives "".
	 */
	private String shopIds(IndexScoreWarnByUserIn in) {
		StringBuilder ids = new StringBuilder();
		for (IndexScoreWarnByUserOut.IndexScoreWarnInfo shop : new Gson().fromJson(AppHost.request("indexScoreWarnByUser", in),
				IndexScoreWarnByUserOut.class).content) {
			ids.append(ids.length() > 0 ? " " : "").append(shop.id);
		}
		return ids.toString();
	}

	/**
	 * Pops the next start from that activity's shadow and checks its class. The target is built
	 * from the same intent, so the extras carry over.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * The ListView inside the pull-to-refresh view; its positions and counts include the header
	 * and footer views added around it.
	 */
	private static ListView list(Activity activity) {
		return ((PullToRefreshBase<ListView>) activity.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
	}

	/** Waits for the screen's own adapter to hold count rows. */
	private static ListAdapter rows(Activity activity, int count) {
		// The header and footer views are subtracted from the count. The wrapped adapter is
		// returned so that getView(0) is the first data row; the cast holds only while the list
		// has such views.
		assertTrue(AppHost.waitFor(() -> list(activity).getAdapter() != null
				&& list(activity).getAdapter().getCount() - list(activity).getHeaderViewsCount() - list(activity).getFooterViewsCount() == count, 10000));
		return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
	}

	/**
	 * false asks AppHost.pull for a pull-up from the list's end, where the tests pass true for a
	 * pull-down.
	 */
	private static void pullUp(Activity activity) {
		PullToRefreshBase<ListView> view = (PullToRefreshBase<ListView>) activity.findViewById(R.id.mPullToRefreshListView);
		AppHost.pull(view, false);
	}

	/** A finger's tap on the list's row (position counted with the pull header), as a user taps it. */
	private static void tapRow(Activity activity, int position) {
		// The decor is measured and laid out at 480 by 1600, so the rows get real bounds to aim
		// at. The child index is taken relative to the first visible position.
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 1600);
		ListView lv = list(activity);
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		// Touches 20 pixels right of and 10 pixels below the row's top-left, lifting 50 ms later.
		// Idling the looper then runs the click that ListView posts after the lift.
		float x = row.getLeft() + 20, y = row.getTop() + 10;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Expects ACTION_CALL, not ACTION_DIAL, with the "tel:" URI, popped from that activity's
	 * queue.
	 */
	private static void assertDials(Activity activity, String tel) {
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " " + tel, dial.getAction() + " " + dial.getDataString());
	}

	/**
	 * The shop name and the value in tv_warn_real_less_cridets, joined by a space, as in "… 40".
	 */
	private static String shopRow(ListAdapter rows, int i) {
		View row = rows.getView(i, null, null);
		return text(row, R.id.tv_warn_shop_name_value) + " " + text(row, R.id.tv_warn_real_less_cridets);
	}

	/**
	 * Reads a TextView inside a row or fragment view.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a TextView from the activity's own layout.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
