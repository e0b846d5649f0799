/*
 * Drives the system-management screens through Robolectric against a BusinessServer that is
 * started before each test and stopped after it. The tests cover listing, deleting and adding
 * salesmen, editing one salesman's details and commission, assigning shop 900, and the employee
 * card with its QR code, plus how each screen behaves when a request fails or a reply is odd. Each
 * test logs in through AppHost, clicks views, then polls with AppHost.waitFor until a toast, text
 * or adapter shows the expected state. Results are checked on screen and in the server's store,
 * read directly or through AppHost.request; position() and row() find list rows by their text.
 */
package velriro.com.clh_channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.AssignPersonToChannelShopOut;
import com.dorbebex.shopex.app.dto.channel.GenerateEmpInfoQRCodeIn;
import com.dorbebex.shopex.app.dto.channel.GenerateEmpInfoQRCodeOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelPersonListIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelPersonListOut;
import com.dorbebex.shopex.app.dto.channel.bean.PersonInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import businessserver.BusinessServer;
import velriro.com.clh_channel.activity.EmployeeAddActivity;
import velriro.com.clh_channel.activity.EmployeeCardActivity;
import velriro.com.clh_channel.activity.EmployeeDetailsActivity;
import velriro.com.clh_channel.activity.SystemManage;
import velriro.com.clh_channel.activity.SystemShopSendActivity;

/** Issue 7: the salesmen in system management, their details, shop assignment and the employee card. */
@RunWith(RobolectricTestRunner.class)
public class PersonJobsTest {

	/**
	 * A new server for each test, so data a test changes, such as a deleted salesman or a
	 * reassigned shop, does not reach the next one.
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
	public void systemManageListsEmployeesAndDeletesOne() {
		AppHost.logIn("manager", "manager123");
		SystemManage screen = Robolectric.buildActivity(SystemManage.class).setup().get();
		TextView count = (TextView) screen.findViewById(R.id.employee_tv_number);
		// The count label keeps a trailing space; the manager starts with 3 salesmen in the
		// server's data.
		assertTrue(AppHost.waitFor(() -> "业务员数：3 ".equals(count.getText().toString()), 10000));
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_system_employee)).getRefreshableView();
		assertNotNull(row(list, "姓名：李业务"));
		// The delete control sits in the row view built by row(); clicking it opens a confirmation
		// dialog, and its positive button goes on with the delete.
		row(list, "姓名：郑业务").findViewById(R.id.tv_system_employee_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Checked against the server's own list, not the screen, which is only reloaded below.
		assertFalse(names().contains("郑业务"));
		// Clicking the rb_2 tab reloads the salesmen, so the count drops from 3 to 2 and the
		// deleted row is gone.
		screen.findViewById(R.id.rb_2).performClick();
		assertTrue(AppHost.waitFor(() -> "业务员数：2 ".equals(count.getText().toString()), 10000));
		assertNull(row(list, "姓名：郑业务"));
	}

	@Test
	public void addEmployeeWithAreaAndPhoto() throws Exception {
		AppHost.logIn("manager", "manager123");
		EmployeeAddActivity screen = Robolectric.buildActivity(EmployeeAddActivity.class).setup().get();
		// Each pick goes through pickArea, which waits for the pop-up's areas before clicking the
		// named one.
		pickArea(screen, R.id.tv_sales_province, "上海市");
		pickArea(screen, R.id.tv_sales_city, "上海市辖区");
		pickArea(screen, R.id.tv_sales_area, "徐汇区");
		assertEquals("徐汇区", ((TextView) screen.findViewById(R.id.tv_sales_area)).getText().toString());
		setText(screen, R.id.et_sales_user_name, "wangyw");
		setText(screen, R.id.et_sales_name, "王新");
		setText(screen, R.id.et_sales_phone_number, "13800000009");
		setText(screen, R.id.et_sales_password, "wang1234");
		setText(screen, R.id.et_sales_id_card, "310101199505050051");
		setText(screen, R.id.et_sales_like, "围棋");
		setText(screen, R.id.et_sales_urgent_person, "王父");
		screen.findViewById(R.id.rb_sex_woman).performClick();
		// The one-inch photo is required; without it the form is refused before anything is sent,
		// as the next test shows.
		AppHost.uploadFromGallery(screen, R.id.tv_id_card_person);

		// the password must be typed twice alike; then the form is sent with the district picked
		screen.findViewById(R.id.bt_sales_enter).performClick();
		// The confirm field is still empty, so it differs from wang1234 and the form is refused at
		// once, with no wait needed.
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		setText(screen, R.id.et_sales_confirm_password, "wang1234");
		screen.findViewById(R.id.bt_sales_enter).performClick();
		assertTrue(AppHost.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		ShadowActivity shadow = shadowOf(screen);
		// After a successful add the screen starts SystemManage.
		assertEquals(SystemManage.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(names().contains("王新"));
		JsonObject added = server.store().find("persons", "username", "wangyw");
		// The photo was uploaded first, and its address under the server's /files/ path is what
		// gets stored as inchPicture.
		assertTrue(added.get("inchPicture").getAsString().startsWith(server.url() + "/files/"));
		// 112 is the id stored for the district picked above; the details test below finds 111 for
		// the other district.
		assertEquals(112, added.get("areaId").getAsInt());
		// One joined string checks five stored fields at once: the female radio is stored as
		// gender 1, and a new salesman starts with state 0.
		assertEquals("310101199505050051 围棋 1 0 王父", added.get("idCard").getAsString() + " " + added.get("hobby").getAsString()
				+ " " + added.get("gender").getAsString() + " " + added.get("state").getAsString() + " " + added.get("urgentContact").getAsString());
		LoginOut login = AppHost.logIn("wangyw", "wang1234");
		// The new account can log in, gets role 2 and is linked to the stored person id.
		assertEquals("2 " + added.get("id").getAsString(), login.roleId + " " + login.personId);
	}

	@Test
	public void addEmployeeRefusesBeforeAnyRequest() {
		AppHost.logIn("manager", "manager123");
		EmployeeAddActivity screen = Robolectric.buildActivity(EmployeeAddActivity.class).setup().get();
		AppHost.pump();
		View enter = screen.findViewById(R.id.bt_sales_enter);
		enter.performClick();
		assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
		setText(screen, R.id.et_sales_user_name, "wangyw");
		enter.performClick();
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		setText(screen, R.id.et_sales_name, "王新");
		// Ten digits, one short of the eleven-digit number that passes this check below.
		setText(screen, R.id.et_sales_phone_number, "1380000000");
		enter.performClick();
		assertEquals("请填写正确手机号码", ShadowToast.getTextOfLatestToast());
		setText(screen, R.id.et_sales_phone_number, "13800000009");
		enter.performClick();
		assertEquals("请上传一寸照片", ShadowToast.getTextOfLatestToast());
		// No service has been started, so every refusal above came from checks made before any
		// request.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
	}

	@Test
	public void employeeDetailsShowAreaAndCommission() throws Exception {
		AppHost.logIn("manager", "manager123");
		// Shop 900 now belongs to salesman 2003, which is why the details intent carries hasShops
		// 1.
		addShop("2003", "李业务");
		SystemManage manage = Robolectric.buildActivity(SystemManage.class).setup().get();
		ListView list = ((PullToRefreshListView) manage.findViewById(R.id.lv_system_employee)).getRefreshableView();
		assertTrue(AppHost.waitFor(() -> row(list, "姓名：李业务") != null, 10000));
		// position() counts the list's header views, so its index goes straight to
		// performItemClick.
		int position = position(list, "姓名：李业务");
		list.performItemClick(null, position, position);
		Intent intent = shadowOf(manage).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("hasShops"));

		EmployeeDetailsActivity screen = Robolectric.buildActivity(EmployeeDetailsActivity.class, intent).setup().get();
		TextView money = (TextView) screen.findViewById(R.id.et_sale_money);
		// 10 is the salesman's commission as loaded; the screen is ready once it shows.
		assertTrue(AppHost.waitFor(() -> "10".equals(money.getText().toString()), 10000));
		assertEquals("李业务", text(screen, R.id.et_sales_name));
		assertEquals("310101199001010031", text(screen, R.id.et_sales_id_card));
		assertEquals("13800000003", text(screen, R.id.et_sales_phone_number));

		// the district picked in the third pop-up is recorded (its case label named tv_sales_area)
		pickArea(screen, R.id.tv_sales_province, "上海市");
		pickArea(screen, R.id.tv_sales_city, "上海市辖区");
		pickArea(screen, R.id.tv_agent_area, "浦东新区");
		// areaIde is private, so the district id is read by reflection; 111 is the id for the
		// district picked here.
		Field areaIde = EmployeeDetailsActivity.class.getDeclaredField("areaIde");
		areaIde.setAccessible(true);
		assertEquals(Long.valueOf(111), areaIde.get(screen));

		View submit = screen.findViewById(R.id.bt_sale_employee_yes);
		submit.performClick();
		// An unchanged value is refused, then anything over 100; each toast is read at once
		// because these checks need no request.
		assertEquals("请更改后提交", ShadowToast.getTextOfLatestToast());
		money.setText("101");
		submit.performClick();
		assertEquals("分配范围为1-100", ShadowToast.getTextOfLatestToast());
		money.setText("15");
		submit.performClick();
		assertTrue(AppHost.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A successful change finishes the screen, and the store holds the new ratio of 15.
		assertTrue(screen.isFinishing());
		assertEquals(15, person("2003").get("commissionRatio").getAsInt());

		// the action bar's 修改 opens the form, whose confirm button saves it with modifyChannelPerson
		EmployeeDetailsActivity edit = Robolectric.buildActivity(EmployeeDetailsActivity.class, intent).setup().get();
		assertTrue(AppHost.waitFor(() -> "15".equals(text(edit, R.id.et_sale_money)), 10000));
		shadowOf(edit).clickMenuItem(0);
		setText(edit, R.id.et_sales_emails, "li@example.com");
		edit.findViewById(R.id.rb_sex_woman).performClick();
		edit.findViewById(R.id.rb_state_stop).performClick();
		pickArea(edit, R.id.tv_sales_province, "上海市");
		pickArea(edit, R.id.tv_sales_city, "上海市辖区");
		pickArea(edit, R.id.tv_agent_area, "徐汇区");
		edit.findViewById(R.id.bt_sale_employee_yes).performClick();
		// The email is the first stored change to wait for; once it lands, gender 1 for the female
		// radio, state 1 for the stopped radio and district 112 are checked together.
		assertTrue(AppHost.waitFor(() -> "li@example.com".equals(person("2003").get("email").getAsString()), 10000));
		assertEquals("1 1 112", person("2003").get("gender").getAsString() + " " + person("2003").get("state").getAsString()
				+ " " + person("2003").get("areaId").getAsString());
	}

	@Test
	public void assignShopToPickedSalesman() {
		AppHost.logIn("manager", "manager123");
		addShop("2003", "李业务");
		// The screen takes the shop id as a String extra named ShopInfo_id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemShopSendActivity.class).putExtra("ShopInfo_id", "900");
		SystemShopSendActivity screen = Robolectric.buildActivity(SystemShopSendActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_employee);
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null, 10000));
		// Three salesmen are listed, and row 0 starts checked, matching the shop's current holder.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_check).isActivated());
		// Position 1 picks the second salesman, 2004, as the store then shows.
		list.performItemClick(null, 1, 1);
		screen.findViewById(R.id.bt_next).performClick();
		assertTrue(AppHost.waitFor(() -> "分配成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(screen.isFinishing());
		JsonObject shop = server.store().find("shops", "id", "900");
		assertEquals("2004", shop.get("personId").getAsString());
		assertEquals("孙业务", shop.get("personName").getAsString());

		// opened again, the second row (孙业务) is checked; confirming without a new pick keeps him
		SystemShopSendActivity again = Robolectric.buildActivity(SystemShopSendActivity.class, intent).setup().get();
		ListView rows = (ListView) again.findViewById(R.id.lv_employee);
		assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null, 10000));
		assertTrue(rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_check).isActivated());
		again.findViewById(R.id.bt_next).performClick();
		// No toast is awaited here; the screen finishing shows that the unchanged choice was
		// accepted.
		assertTrue(AppHost.waitFor(again::isFinishing, 10000));
		assertEquals("2004", server.store().find("shops", "id", "900").get("personId").getAsString());
	}

	@Test
	public void failedRequestsLeaveScreensUsable() throws Exception {
		AppHost.logIn("manager", "manager123");
		// adding a salesman: the confirm button comes back and the user is told
		EmployeeAddActivity add = Robolectric.buildActivity(EmployeeAddActivity.class).setup().get();
		setText(add, R.id.et_sales_user_name, "wangyw");
		setText(add, R.id.et_sales_name, "王新");
		setText(add, R.id.et_sales_phone_number, "13800000009");
		setText(add, R.id.et_sales_password, "wang1234");
		setText(add, R.id.et_sales_confirm_password, "wang1234");
		AppHost.uploadFromGallery(add, R.id.tv_id_card_person);
		// register replaces the handler for a service, so from here on addChannelPerson throws on
		// the server and the screen gets a failed request.
		server.register("addChannelPerson", (in, token) -> { throw new RuntimeException("down"); });
		View enter = add.findViewById(R.id.bt_sales_enter);
		enter.performClick();
		assertTrue(AppHost.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(enter.isEnabled());

		// a salesman's commission: the submit button comes back and the user is told
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmployeeDetailsActivity.class)
				.putExtra("PersonInfo_id", 2003L).putExtra("hasShops", "1");
		// Built straight from an intent holding PersonInfo_id 2003 as a long, so no list click is
		// needed.
		EmployeeDetailsActivity details = Robolectric.buildActivity(EmployeeDetailsActivity.class, intent).setup().get();
		TextView money = (TextView) details.findViewById(R.id.et_sale_money);
		assertTrue(AppHost.waitFor(() -> "10".equals(money.getText().toString()), 10000));
		server.register("updateChannelPersonCommission", (in, token) -> { throw new RuntimeException("down"); });
		// The previous failure left the same text as the latest toast; resetting means the wait
		// below can only pass on a new toast.
		ShadowToast.reset();
		money.setText("15");
		View submit = details.findViewById(R.id.bt_sale_employee_yes);
		submit.performClick();
		assertTrue(AppHost.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(submit.isEnabled());

		// system management with both lists failing: the loading view goes, and a pull-up before
		// any page count arrived ends the pull
		server.register("queryChannelShopList", (in, token) -> { throw new RuntimeException("down"); });
		server.register("queryChannelPersonList", (in, token) -> { throw new RuntimeException("down"); });
		// Reset so that shownToastCount counts only this screen's toasts: one for each failing
		// list, 2 in all.
		ShadowToast.reset();
		SystemManage manage = Robolectric.buildActivity(SystemManage.class).setup().get();
		assertTrue(AppHost.waitFor(() -> ShadowToast.shownToastCount() == 2, 10000));
		assertEquals(View.GONE, manage.findViewById(R.id.sys_loading_view).getVisibility());
		// The pull ends without a request, so its toast is read without waiting.
		AppHost.pull((PullToRefreshListView) manage.findViewById(R.id.pullToRefreshListView_shop), false);
		assertEquals("已加载到底部", ShadowToast.getTextOfLatestToast());

		// the employee card: the loading view goes when the card request fails
		server.register("queryChannelPersonBusinessCard", (in, token) -> { throw new RuntimeException("down"); });
		EmployeeCardActivity card = Robolectric.buildActivity(EmployeeCardActivity.class).setup().get();
		assertTrue(AppHost.waitFor(() -> card.findViewById(R.id.employees_loading_view).getVisibility() == View.GONE, 10000));
	}

	@Test
	public void listsFollowTheirDataAndOddRepliesShow() {
		AppHost.logIn("manager", "manager123");
		addShop("2003", "李业务");
		// system management: a reload that fails leaves each list told that its rows went (on
		// returning to the screen, then on the salesmen tab)
		ActivityController<SystemManage> controller = Robolectric.buildActivity(SystemManage.class).setup();
		SystemManage manage = controller.get();
		ListView employees = ((PullToRefreshListView) manage.findViewById(R.id.lv_system_employee)).getRefreshableView();
		ListView shops = ((PullToRefreshListView) manage.findViewById(R.id.pullToRefreshListView_shop)).getRefreshableView();
		assertTrue(AppHost.waitFor(() -> employees.getAdapter() != null && shops.getAdapter() != null, 10000));
		// The shop list has rows beyond its header and footer views before the reload is made to
		// fail.
		assertTrue(shops.getCount() > shops.getHeaderViewsCount() + shops.getFooterViewsCount());
		server.register("queryChannelShopList", (in, token) -> { throw new RuntimeException("down"); });
		// Pausing and resuming reloads the shops, which now fails; ListView.getCount only matches
		// the adapter count once the list has been told of the change.
		controller.pause().resume();
		assertEquals(shops.getAdapter().getCount(), shops.getCount());
		// The salesmen's adapter wraps 3 rows plus the list's header and footer views.
		int rows = 3 + employees.getHeaderViewsCount() + employees.getFooterViewsCount();
		assertTrue(AppHost.waitFor(() -> employees.getAdapter().getCount() == rows, 10000));
		server.register("queryChannelPersonList", (in, token) -> { throw new RuntimeException("down"); });
		// Switching to the salesmen tab reloads them, which now fails.
		manage.findViewById(R.id.rb_2).performClick();
		assertEquals(employees.getAdapter().getCount(), employees.getCount());

		// the assign screen: an error reply, then 确定, stays on the screen
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemShopSendActivity.class).putExtra("ShopInfo_id", "900");
		// fail answers with an error reply carrying that message, while the handlers above throw
		// instead.
		server.register("assignPersonToChannelShop", (in, token) -> BusinessServer.fail("商家不存在"));
		SystemShopSendActivity failed = Robolectric.buildActivity(SystemShopSendActivity.class, intent).setup().get();
		// The wait is on bt_next becoming visible, after which a click on it must leave the screen
		// open.
		assertTrue(AppHost.waitFor(() -> failed.findViewById(R.id.bt_next).getVisibility() == View.VISIBLE, 10000));
		failed.findViewById(R.id.bt_next).performClick();
		assertFalse(failed.isFinishing());

		// a shop with no salesman yet (no personId in the reply) lists the salesmen unchecked
		server.register("assignPersonToChannelShop", (in, token) -> {
			// ok marks the reply as successful; only assignPersonInfoList is filled, with a single
			// salesman.
			AssignPersonToChannelShopOut out = BusinessServer.ok(new AssignPersonToChannelShopOut());
			AssignPersonToChannelShopOut.AssignPersonInfo info = new AssignPersonToChannelShopOut.AssignPersonInfo();
			info.personId = "2003";
			info.personName = "李业务";
			out.assignPersonInfoList = new ArrayList<AssignPersonToChannelShopOut.AssignPersonInfo>();
			out.assignPersonInfoList.add(info);
			return out;
		});
		SystemShopSendActivity screen = Robolectric.buildActivity(SystemShopSendActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_employee);
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null, 10000));
		assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_check).isActivated());
	}

	@Test
	public void employeeCardShowsCardAndDrawsQrCode() throws Exception {
		AppHost.logIn("salesman", "sales123");
		EmployeeCardActivity screen = Robolectric.buildActivity(EmployeeCardActivity.class).setup().get();
		// The QR code is awaited as a bitmap 200 pixels wide, the size the pixel reads below
		// assume.
		ImageView qr = (ImageView) screen.findViewById(R.id.iv_s_iamge);
		assertTrue(AppHost.waitFor(() -> "李业务".equals(text(screen, R.id.tv_name))
				&& qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 200, 10000));
		assertEquals("2003", text(screen, R.id.tv_number));
		assertEquals("13800000003", text(screen, R.id.tv_phone));
		assertEquals("华东渠道示例有限公司", text(screen, R.id.tv_channelName));
		assertEquals("浦东新区", text(screen, R.id.tv_channelAreaName));
		assertEquals(View.GONE, screen.findViewById(R.id.employees_loading_view).getVisibility());

		Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] pixels = new int[200 * 200];
		// getPixels fills the array row by row with stride 200, the layout RGBLuminanceSource
		// expects for a 200 by 200 image.
		code.getPixels(pixels, 0, 200, 0, 0, 200, 200);
		// ZXing turns the pixels into black and white and decodes the code back to its text.
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)))).getText();
		GenerateEmpInfoQRCodeIn in = new GenerateEmpInfoQRCodeIn();
		in.accountId = "1003";
		// The decoded text must equal the qrCode the server returns for account 1003, the
		// salesman's account.
		assertEquals(new Gson().fromJson(AppHost.request("generateEmpInfoQRCode", in), GenerateEmpInfoQRCodeOut.class).qrCode, decoded);
		assertTrue(decoded.contains("李业务"));

		qr.performClick();
		ImageView enlarged = ShadowDialog.getLatestDialog().findViewById(R.id.iv_image);
		// The enlarged dialog shows the very same Bitmap instance, not a redrawn copy.
		assertSame(code, ((BitmapDrawable) enlarged.getDrawable()).getBitmap());
	}

	@Test
	public void employeeCardShowsTheRefusalForAnAccountWithoutCard() {
		// The manager account has no business card, so the server's refusal is shown as a toast.
		AppHost.logIn("manager", "manager123");
		Robolectric.buildActivity(EmployeeCardActivity.class).setup();
		assertTrue(AppHost.waitFor(() -> "未找到业务员信息".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/**
	 * Inserts shop 900, keyed on id and assigned to the given salesman; the assign and details
	 * tests rely on this id.
	 */
	private void addShop(String personId, String personName) {
		JsonObject shop = new JsonObject();
		shop.addProperty("id", 900);
		shop.addProperty("companyId", "1");
		shop.addProperty("shopName", "浦东鲜果超市");
		shop.addProperty("personId", personId);
		shop.addProperty("personName", personName);
		server.store().insert("shops", "id", shop);
	}

	private JsonObject person(String id) {
		return server.store().find("persons", "id", id);
	}

	/** The names in the stand-in's list of the manager's salesmen. */
	private static List<String> names() {
		// 1001 is the manager's account, whose salesmen the screens list.
		QueryChannelPersonListIn in = new QueryChannelPersonListIn();
		in.accountId = 1001L;
		List<String> names = new ArrayList<String>();
		// The list is fetched from the server through AppHost.request and parsed with Gson,
		// without going through any screen.
		for (PersonInfo p : new Gson().fromJson(AppHost.request("queryChannelPersonList", in), QueryChannelPersonListOut.class).content) {
			names.add(p.name);
		}
		return names;
	}

	/** Opens the area pop-up of the text view, waits for the areas and picks the one named. */
	private static void pickArea(Activity screen, int textViewId, String name) {
		screen.findViewById(textViewId).performClick();
		// The pop-up is found as the application's latest PopupWindow; its list_view gets an
		// adapter only once the areas arrive.
		ListView areas = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
		assertTrue(AppHost.waitFor(() -> areas.getAdapter() != null, 10000));
		int position = position(areas, name);
		areas.performItemClick(null, position, position);
	}

	/** The adapter position of the row with a text view showing text; -1 when none. */
	private static int position(ListView list, String text) {
		// This is the list's own adapter, with any header views included, so the returned index
		// suits performItemClick directly.
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ArrayList<View> found = new ArrayList<View>();
			// Each row is built afresh from the adapter; findViewsWithText matches substrings
			// regardless of case, so the exact text is checked after it.
			adapter.getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			for (View v : found) {
				if (text.equals(((TextView) v).getText().toString())) {
					return i;
				}
			}
		}
		return -1;
	}

	private static View row(ListView list, String text) {
		int i = position(list, text);
		// A freshly built view for the row, or null when no row shows the text.
		return i < 0 ? null : list.getAdapter().getView(i, null, list);
	}

	private static void setText(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
