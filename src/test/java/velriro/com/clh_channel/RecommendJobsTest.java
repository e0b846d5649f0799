/*
 * Drives the recommendation screens under Robolectric against a BusinessServer that is started
 * fresh for each test and logged in as the manager. Each test checks both what the screens show
 * and what the server reports afterwards. Screens are built directly or from the intent an entry
 * button started, fields are filled by view id, and AppHost.waitFor polls because replies arrive
 * asynchronously. The goods and channel tests add a record, then restart the paused list so it
 * reloads and shows the new row. Other tests cover refusals made on the screen, a refusal from the
 * server, and forms staying usable when services are registered to throw.
 */
package velriro.com.clh_channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.channel.RecommendProductInfoIn;
import com.dorbebex.shopex.app.dto.channel.RecommendProductInfoOut;
import com.dorbebex.shopex.app.dto.common.QueryAreaOut;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import businessserver.BusinessServer;
import velriro.com.clh_channel.activity.RecommendADActivity;
import velriro.com.clh_channel.activity.RecommendChannelActivity;
import velriro.com.clh_channel.activity.RecommendChannelAddActivity;
import velriro.com.clh_channel.activity.RecommendGoodsActivity;
import velriro.com.clh_channel.activity.RecommendGoodsAddActivity;
import velriro.com.clh_channel.activity.RecommendGoodsDetailsActivity;
import velriro.com.clh_channel.activity.RecommendManage;

/** Issue 8: recommended goods, channels and ads, through the screens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecommendJobsTest {

	/**
	 * Started before and stopped after each test. The counts asserted below (two goods, one
	 * channel) are what a freshly started server lists.
	 */
	private BusinessServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		// The server must be running before logIn is called for the manager account.
		AppHost.logIn("manager", "manager123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void goodsRecommendedWithPhotoThenListed() throws Exception {
		// The list is opened with the intent that RecommendManage's goods entry started, so the
		// test also checks that the entry targets this screen.
		ActivityController<RecommendGoodsActivity> list = Robolectric.buildActivity(RecommendGoodsActivity.class,
				from(RecommendManage.class, R.id.rl_goods_recommend, RecommendGoodsActivity.class)).setup();
		// Waits up to 10000 ms for the header to show a count of 2, so the list has loaded before
		// its add button is tapped.
		assertTrue(AppHost.waitFor(() -> "礼品数：2".equals(text(list.get(), R.id.tv_recommend_goods_number)), 10000));
		RecommendGoodsAddActivity add = open(list.get(), R.id.bt_recommend_goods_add, RecommendGoodsAddActivity.class);
		// Pausing and stopping the list now, then restarting and resuming it once the add screen
		// finishes, brings it back to the foreground so it reloads with the new count.
		list.pause().stop();
		fill(add, R.id.et_recommend_goods_name, "充电宝", R.id.et_recommend_goods_num, "CDB-9", R.id.et_recommend_goods_price,
				"99.5", R.id.et_recommend_goods_introduce, "一万毫安", R.id.et_recommend_goods_manes, "示例电子", R.id.et_recommend_goods_id,
				"310115000000099", R.id.et_recommend_goods_contact, "张三", R.id.et_recommend_goods_contact_way, "13900000099");

		// Without a photo the form is refused with 请上传礼品照片 (see
		// missingFieldsRefusedBeforeAnyRequest), so the upload must come before the submit tap.
		AppHost.uploadFromGallery(add, R.id.tv_recommend_goods_pic);

		add.findViewById(R.id.bt_goods_enter).performClick();
		// A successful submit finishes the add screen; the toast is read only after that has
		// happened.
		assertTrue(AppHost.waitFor(add::isFinishing, 10000));
		assertEquals("推荐成功，等待审核", ShadowToast.getTextOfLatestToast());
		list.restart().resume();
		// The count goes from 2 to 3, and the new goods is the third data row, at position 2.
		assertTrue(AppHost.waitFor(() -> "礼品数：3".equals(text(list.get(), R.id.tv_recommend_goods_number)), 10000));
		View row = row(list.get(), R.id.lv_recommend_goods, 2);
		assertEquals("充电宝", text(row, R.id.tv_goods_name));
		assertEquals("审核中", text(row, R.id.tv_goods_waiting));
		// Reading product 4 straight from the server checks that its image points under /files/ at
		// the server's own URL.
		RecommendProductInfoOut info = productInfo("4");
		assertTrue(info.image, info.image.startsWith(server.url() + "/files/"));
	}

	@Test
	public void goodsDetailsShownAndBrokerageSet() {
		// Built without an entry intent, since only the loaded list matters here.
		ActivityController<RecommendGoodsActivity> list = Robolectric.buildActivity(RecommendGoodsActivity.class).setup();
		assertTrue(AppHost.waitFor(() -> "礼品数：2".equals(text(list.get(), R.id.tv_recommend_goods_number)), 10000));
		// Item clicks go to the ListView inside the pull-to-refresh wrapper, not to the wrapper
		// itself.
		ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.get().findViewById(R.id.lv_recommend_goods))
				.getRefreshableView();
		lv.performItemClick(null, 1, 1); // 第一行（头部占第 0 行）：已通过的保温杯
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		// The details screen is built from the intent the row tap started, so it gets whatever
		// extras the list put into that intent.
		RecommendGoodsDetailsActivity details = Robolectric.buildActivity(RecommendGoodsDetailsActivity.class, intent).setup().get();
		assertTrue(AppHost.waitFor(() -> "保温杯".equals(text(details, R.id.tv_recommend_goods_name)), 10000));
		assertEquals("已通过", text(details, R.id.tv_recommend_goods_status));
		assertEquals("20", text(details, R.id.tv_recommend_goods_percent));
		// For this approved goods the button row is visible, so the brokerage buttons below can be
		// tapped.
		assertEquals(View.VISIBLE, details.findViewById(R.id.ll_bt).getVisibility());

		// 101 lies outside 1-100 and gets the range toast; 12 lies inside the range and is
		// accepted.
		fill(details, R.id.et_recommend_goods_person_percent, "101");
		details.findViewById(R.id.bt_goods_check_yes).performClick();
		assertEquals("分配范围为1-100", ShadowToast.getTextOfLatestToast());
		fill(details, R.id.et_recommend_goods_person_percent, "12");
		details.findViewById(R.id.bt_goods_check_yes).performClick();
		assertTrue(AppHost.waitFor(() -> "分配成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Reading product 1 back from the server confirms that 12 was stored, not just announced
		// by the toast.
		assertEquals("12", productInfo("1").personBrokerage);
	}

	@Test
	public void channelRecommendedThenListed() {
		// Same entry check as the goods test, using RecommendManage's channel entry.
		ActivityController<RecommendChannelActivity> list = Robolectric.buildActivity(RecommendChannelActivity.class,
				from(RecommendManage.class, R.id.rl_channel_recommend, RecommendChannelActivity.class)).setup();
		assertTrue(AppHost.waitFor(() -> "渠道数：1".equals(text(list.get(), R.id.tv_recommend_channel_number)), 10000));
		RecommendChannelAddActivity add = open(list.get(), R.id.bt_recommend_channel_add, RecommendChannelAddActivity.class);
		list.pause().stop();
		// 徐汇区 is a free district; the same helper called with 浦东新区 is refused by the server in
		// takenDistrictRefusedByTheServer.
		fillChannel(add, "徐汇区");
		add.findViewById(R.id.bt_channel_employee_yes).performClick();
		assertTrue(AppHost.waitFor(add::isFinishing, 10000));
		assertEquals("推荐成功，等待审核", ShadowToast.getTextOfLatestToast());
		list.restart().resume();
		assertTrue(AppHost.waitFor(() -> "渠道数：2".equals(text(list.get(), R.id.tv_recommend_channel_number)), 10000));
		// With one channel listed before the add, the new channel is at position 1.
		View row = row(list.get(), R.id.lv_recommend_channel, 1);
		// fillChannel builds the unit name from the district's first two characters:
		// "徐汇区".substring(0, 2) gives "徐汇", so the name is 徐汇示例商贸有限公司.
		assertEquals("徐汇示例商贸有限公司", text(row, R.id.tv_channel_shop_name));
		assertEquals("王经理", text(row, R.id.tv_channel_by_person));
		assertEquals("审核中", text(row, R.id.tv_channel_waiting));
	}

	@Test
	public void adEntryOpensRecommendedAds() {
		// Checks only that the ad entry starts RecommendADActivity and sets its action bar title;
		// no server data is asserted.
		Intent intent = from(RecommendManage.class, R.id.rl_ad_recommend, RecommendADActivity.class);
		RecommendADActivity ads = Robolectric.buildActivity(RecommendADActivity.class, intent).setup().get();
		assertEquals("已推荐广告", ads.getSupportActionBar().getTitle());
	}

	/** Missing or wrong input is refused with the screen's own message before any request. */
	@Test
	public void missingFieldsRefusedBeforeAnyRequest() {
		RecommendGoodsAddActivity goods = Robolectric.buildActivity(RecommendGoodsAddActivity.class).setup().get();
		// With nothing filled in, the first check reached is the one for the name.
		assertRefused(goods, R.id.bt_goods_enter, "请输入礼品名称");
		// 9.999 has three decimals, one more than the price field allows.
		fill(goods, R.id.et_recommend_goods_name, "充电宝", R.id.et_recommend_goods_num, "CDB-9", R.id.et_recommend_goods_price, "9.999");
		assertRefused(goods, R.id.bt_goods_enter, "小数点后最多输入两位小数");
		fill(goods, R.id.et_recommend_goods_price, "9.99", R.id.et_recommend_goods_introduce, "一万毫安", R.id.et_recommend_goods_manes,
				"示例电子", R.id.et_recommend_goods_id, "310115000000099", R.id.et_recommend_goods_contact, "张三",
				R.id.et_recommend_goods_contact_way, "13900000099");
		// All text is now valid, so the refusal left is the one for the missing photo.
		assertRefused(goods, R.id.bt_goods_enter, "请上传礼品照片");

		RecommendChannelAddActivity channel = Robolectric.buildActivity(RecommendChannelAddActivity.class).setup().get();
		// Opening the city list before a province is chosen is refused on the screen, and
		// submitting gets a differently worded toast.
		assertRefused(channel, R.id.tv_channel_city, "请先选择代理省");
		assertRefused(channel, R.id.bt_channel_employee_yes, "请选择代理省");
	}

	@Test
	public void takenDistrictRefusedByTheServer() {
		RecommendChannelAddActivity add = Robolectric.buildActivity(RecommendChannelAddActivity.class).setup().get();
		// 浦东新区 already has a channel, so the request passes the screen's checks and is refused by
		// the server.
		fillChannel(add, "浦东新区");
		add.findViewById(R.id.bt_channel_employee_yes).performClick();
		assertTrue(AppHost.waitFor(() -> "该区域已有渠道商".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After the server's refusal the screen stays open with its submit button enabled, so
		// another district can be tried.
		assertTrue(!add.isFinishing() && add.findViewById(R.id.bt_channel_employee_yes).isEnabled());
	}

	@Test
	public void failedRepliesLeaveTheFormsUsable() throws Exception {
		// Both submit services now throw on the server, so each submit below ends in the
		// network-error toast.
		for (String service : new String[] { "recommendProduct", "recommendChannel" }) {
			server.register(service, (in, token) -> { throw new RuntimeException("down"); });
		}
		RecommendGoodsAddActivity goods = Robolectric.buildActivity(RecommendGoodsAddActivity.class).setup().get();
		fill(goods, R.id.et_recommend_goods_name, "充电宝", R.id.et_recommend_goods_num, "CDB-9", R.id.et_recommend_goods_price,
				"99.5", R.id.et_recommend_goods_introduce, "一万毫安", R.id.et_recommend_goods_manes, "示例电子", R.id.et_recommend_goods_id,
				"310115000000099", R.id.et_recommend_goods_contact, "张三", R.id.et_recommend_goods_contact_way, "13900000099");
		AppHost.uploadFromGallery(goods, R.id.tv_recommend_goods_pic);
		goods.findViewById(R.id.bt_goods_enter).performClick();
		assertTrue(AppHost.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The button is enabled again after the failure, so the form can be resent.
		assertTrue(goods.findViewById(R.id.bt_goods_enter).isEnabled());

		RecommendChannelAddActivity channel = Robolectric.buildActivity(RecommendChannelAddActivity.class).setup().get();
		fillChannel(channel, "徐汇区");
		// The reset keeps the next wait from passing on the identical toast left by the goods
		// screen.
		ShadowToast.reset();
		channel.findViewById(R.id.bt_channel_employee_yes).performClick();
		assertTrue(AppHost.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(channel.findViewById(R.id.bt_channel_employee_yes).isEnabled());
		// queryArea is made to fail only after fillChannel has used it to pick the areas.
		server.register("queryArea", (in, token) -> { throw new RuntimeException("down"); });
		channel.findViewById(R.id.tv_channel_province).performClick();
		// The loading view inside the province pop-up must be hidden once the failed query
		// returns, so the pop-up does not stay in its loading state.
		View loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.include_loading);
		assertTrue(AppHost.waitFor(() -> loading.getVisibility() == View.GONE, 10000));
	}

	/** Taps the entry of a freshly set up screen and returns the intent it started for target. */
	private static Intent from(Class<? extends Activity> screen, int entry, Class<? extends Activity> target) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		activity.findViewById(entry).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Fails at once if the entry starts any screen other than target.
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Like from, but taps a button on a screen that is already open, then returns the target built
	 * from the started intent.
	 */
	private static <T extends Activity> T open(Activity activity, int button, Class<T> target) {
		activity.findViewById(button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(target, intent).setup().get();
	}

	private static void fillChannel(RecommendChannelAddActivity add, String district) {
		// The order is needed: the screen refuses a city before a province is chosen.
		pick(add, R.id.tv_channel_province, "上海市");
		pick(add, R.id.tv_channel_city, "上海市辖区");
		pick(add, R.id.tv_channel_area, district);
		fill(add, R.id.et_recommend_channel_unit_name, district.substring(0, 2) + "示例商贸有限公司", R.id.et_recommend_channel_id_card,
				"310104000000021", R.id.et_recommend_channel_person_name, "刘总", R.id.et_recommend_channel_person_id_card,
				"310104198503030033", R.id.et_recommend_channel_contact, "刘总", R.id.et_recommend_channel_contact_way, "13700000021",
				R.id.et_recommend_channel_emails, "liu@example.com");
	}

	/** Taps an area field and, once queryArea has filled its pop-up, the row named name. */
	private static void pick(Activity activity, int field, String name) {
		activity.findViewById(field).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView().findViewById(R.id.list_view);
		// The pop-up's adapter stays null until queryArea's reply arrives.
		assertTrue(AppHost.waitFor(() -> lv.getAdapter() != null, 10000));
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (name.equals(((QueryAreaOut.AreaInfo) lv.getAdapter().getItem(i)).name)) {
				lv.performItemClick(null, i, i);
				// pump runs pending work so the field shows the chosen name before it is read
				// back.
				AppHost.pump();
				assertEquals(name, text(activity, field));
				return;
			}
		}
		// Reached only when no offered row is named name.
		throw new AssertionError("no area " + name);
	}

	private static void assertRefused(Activity activity, int button, String message) {
		// Pumping first lets earlier queued work settle, so the toast and service checks reflect
		// this tap.
		AppHost.pump();
		activity.findViewById(button).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// No started service after the tap shows that the refusal came before any request was
		// sent.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
	}

	private static void fill(Activity activity, Object... idsAndTexts) {
		// The arguments alternate view id and text; an odd count throws
		// ArrayIndexOutOfBoundsException when the last id is read.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	/** The row the list's adapter shows for position (the pull-to-refresh header not counted). */
	private static View row(Activity activity, int list, int position) {
		ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(list)).getRefreshableView();
		// getView takes an adapter position that includes headers, so with one header, data
		// position 2 becomes adapter position 3.
		return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
	}

	private static String text(Activity activity, int id) {
		// Searching the decor view finds ids anywhere in the window.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return String.valueOf(((TextView) view.findViewById(id)).getText());
	}

	private static RecommendProductInfoOut productInfo(String id) {
		RecommendProductInfoIn in = new RecommendProductInfoIn();
		in.accountId = "1001";
		in.id = id;
		// Sends the request directly, not through a screen, and parses the JSON reply with Gson.
		return new Gson().fromJson(AppHost.request("recommendProductInfo", in), RecommendProductInfoOut.class);
	}
}
