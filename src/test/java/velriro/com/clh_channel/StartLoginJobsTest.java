/*
 * Drives the app's screens under Robolectric against a BusinessServer that setUp starts before
 * each test and tearDown stops after it. Each test acts on a screen, then checks what followed:
 * which activity was started, which toast or dialog appeared, and what ended up in shared
 * preferences or in static login state. The tests cover the start screen's connection check, the
 * forced-update dialog and its download, name login for each kind of account, and input checks
 * that run before any request. They also cover the main screen's menu, tiles and tabs per role,
 * logout, and the service and receivers that start MainService to connect. Helpers pop the next
 * started activity by short class name, read a TextView by id, click views in turn, and fill and
 * submit the login form.
 */
package velriro.com.clh_channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.account.QueryAccountInfoOut;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import businessserver.BusinessServer;
import velriro.com.clh_channel.activity.MainSlidingActivity;
import velriro.com.clh_channel.activity.NameLoginActivity;
import velriro.com.clh_channel.activity.StartPageActivity;
import velriro.com.clh_channel.activity.TheInitialActivity;
import velriro.com.clh_channel.fragment.HomeLeftFragment;
import velriro.com.clh_channel.fragment.HomePageFragment;
import velriro.com.clh_channel.receivers.AlarmReceiver;
import velriro.com.clh_channel.receivers.BootReceiver;
import velriro.com.clh_channel.service.GoService;
import velriro.com.clh_channel.service.IGoInterface;
import velriro.com.clh_channel.service.MainService;
import velriro.com.clh_channel.tool.MSharePrefsTools;
import velriro.com.clh_channel.tool.Tools;

/** The start, the version check, name login, the main screen, logout and the connection service. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginJobsTest {

	/**
	 * Assigned from AppHost.startServer before each test. Tests change its data (store().single,
	 * insert), replace a handler with a throwing one (register), or stop it early so that requests
	 * fail.
	 */
	private BusinessServer server;
	/**
	 * Robolectric's application. Its shadow queues every started activity and service, which
	 * nextStarted and assertStartsConnect pop, and its shared preferences hold "connect",
	 * "Account" and "clh_channel".
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Pops the next started activity from the application's queue, so a second call sees the one
	 * after it. It returns null when the queue is empty. For a start of
	 * ".activity.TheInitialActivity", the regex strips everything through the last dot, leaving
	 * "TheInitialActivity".
	 */
	private String nextStarted() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks each view and names the activity each click started. */
	private String clicks(View root, int... ids) {
		// Names are joined by single spaces. A click that starts nothing adds "null", as in the
		// expected "RecommendManage MessageActivity null" below.
		StringBuilder started = new StringBuilder();
		for (int id : ids) {
			root.findViewById(id).performClick();
			started.append(started.length() == 0 ? "" : " ").append(nextStarted());
		}
		return started.toString();
	}

	/**
	 * Builds a fresh NameLoginActivity, fills both fields and pumps before the click. The reply to
	 * the click arrives later, so callers wait with AppHost.waitFor. The activity is returned so
	 * callers can inspect its button and loading view.
	 */
	private NameLoginActivity login(String username, String password) {
		NameLoginActivity login = Robolectric.buildActivity(NameLoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.et_username)).setText(username);
		((TextView) login.findViewById(R.id.et_password)).setText(password);
		AppHost.pump();
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	@Test
	public void startOpensInitialScreenOnceConnected() {
		// Peek, not pop, while waiting, so nextStarted can still pop and name the start
		// afterwards; a reached start also stores "connect" as true.
		Robolectric.buildActivity(StartPageActivity.class).setup();
		assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		assertEquals("TheInitialActivity", nextStarted());
		assertTrue(MSharePrefsTools.getBooleanPrefs("connect", app, false));
	}

	@Test
	public void failedConnectionToastsAndStaysUnlessConnectWasStored() {
		// Stopping the server first makes the connection fail. Idling the main looper for 3
		// seconds runs any delayed navigation, and with no "connect" stored nothing may start.
		server.stop();
		Robolectric.buildActivity(StartPageActivity.class).setup();
		assertTrue(AppHost.waitFor(() -> "服务器连接失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(nextStarted());

		// The same failed connection, but with "connect" already true, must still lead on to the
		// initial screen after the idle.
		MSharePrefsTools.storePrefs("connect", Boolean.TRUE, app);
		Robolectric.buildActivity(StartPageActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("TheInitialActivity", nextStarted());
	}

	@Test
	public void newerForcedVersionOpensUpdateDialogOnly() {
		// The installed version is "1.9" and the server offers "1.10" with forceUpdate "1". Each
		// of the three screens must add a dialog; the count is taken before each one because shown
		// dialogs pile up across screens.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		JsonObject version = server.store().single("version");
		version.addProperty("verCode", "1.10");
		version.addProperty("forceUpdate", "1");
		for (Class<? extends Activity> screen : Arrays.asList(StartPageActivity.class,
				TheInitialActivity.class, NameLoginActivity.class)) {
			int shown = ShadowDialog.getShownDialogs().size();
			Robolectric.buildActivity(screen).setup();
			assertTrue(screen.getSimpleName(), AppHost.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown, 10000));
		}
		// None of these may show a dialog within 1500 ms. "1.0" is older, "1.9.0" counts as no
		// newer than "1.9", and "1.10" is not forced. Since "1.10" did count as newer above,
		// versions are compared by number rather than as text.
		String[][] noUpdate = { { "1.0", "1" }, { "1.9.0", "1" }, { "1.10", "0" } };
		for (String[] v : noUpdate) {
			version.addProperty("verCode", v[0]);
			version.addProperty("forceUpdate", v[1]);
			int shown = ShadowDialog.getShownDialogs().size();
			Robolectric.buildActivity(TheInitialActivity.class).setup();
			assertFalse(AppHost.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown, 1500));
		}
	}

	@Test
	public void forcedUpdateInstallsTheDownloadOrAsksAgainAfterAFailure() {
		// Accepting a forced update must start an activity whose type is the APK MIME type, that
		// is, an install of the download.
		JsonObject version = server.store().single("version");
		version.addProperty("verCode", "1.1");
		version.addProperty("forceUpdate", "1");
		Robolectric.buildActivity(TheInitialActivity.class).setup();
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

		// With a download URL that has no file behind it, a new dialog is awaited (one not equal
		// to the first). Accepting it must toast the failure and show yet another dialog, and
		// start no activity.
		version.addProperty("downloadUrl", server.url() + "/files/missing.apk");
		Robolectric.buildActivity(TheInitialActivity.class).setup();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first, 10000));
		AlertDialog failing = ShadowAlertDialog.getLatestAlertDialog();
		failing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != failing && again.isShowing());
		assertNull(nextStarted());
	}

	@Test
	public void nameLoginRoutesEachKindOfAccount() {
		// Inserted under "accountId" so the account table also holds an audited role-13 user next
		// to the built-in accounts.
		JsonObject staff = new JsonObject(); // an employee (role 13) whose audit has passed
		staff.addProperty("username", "staff13");
		staff.addProperty("password", "staff123");
		staff.addProperty("roleId", "13");
		staff.addProperty("auditFlag", "1");
		server.store().insert("accounts", "accountId", staff);
		// Stored before the logins; the last assert checks that login removes it.
		app.getSharedPreferences("Account", 0).edit().putString("Password", "kept-before").commit();
		// Each row gives a username, a password and the expected outcome, written as "toast" plus
		// the text, or as the started screen plus what it shows.
		String[][] cases = {
				{ "manager", "manager123", "MainSlidingActivity 华东渠道示例有限公司 管理员" },
				{ "manager8", "manager123", "MainSlidingActivity 华东渠道示例有限公司 管理员" },
				{ "salesman", "sales123", "MainSlidingActivity salesman 业务员" },
				{ "salesman11", "sales123", "MainSlidingActivity salesman11 业务员" },
				{ "webadmin", "web12345", "toast 平台渠道管理人员请于网站进行登录" },
				{ "auditing", "audit123", "RegisterWaitingActivity 您的注册资料正在审核中，如有疑问请拨打" },
				{ "manager", "wrong-pw", "toast 用户名或密码错误" },
				{ "staff13", "staff123", "MainSlidingActivity staff13 业务员" },
				{ "employee", "emp12345", "RegisterAddEmployeeActivity employee" } };
		for (String[] c : cases) {
			// The toast count is taken before each login, so a toast left by an earlier case
			// cannot end the wait.
			int toasts = ShadowToast.shownToastCount();
			login(c[0], c[1]);
			assertTrue(c[0], AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
					|| ShadowToast.shownToastCount() > toasts, 10000));
			Intent started = shadowOf(app).getNextStartedActivity();
			String shown;
			// Decides what was shown: no activity means a toast, and the main screen is built from
			// its intent to read the home fragment's header. An intent with a "data" extra carries
			// the account to add as an employee; any other start is the waiting screen, described
			// by its "content" extra.
			if (started == null) {
				shown = "toast " + ShadowToast.getTextOfLatestToast();
			} else if (started.getComponent().getClassName().equals(MainSlidingActivity.class.getName())) {
				View home = Robolectric.buildActivity(MainSlidingActivity.class, started).setup().get()
						.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
				shown = "MainSlidingActivity " + text(home, R.id.tv_shopname) + " " + text(home, R.id.tv_username);
			} else if (started.hasExtra("data")) {
				shown = "RegisterAddEmployeeActivity " + ((QueryAccountInfoOut) started.getSerializableExtra("data")).username;
			} else {
				shown = "RegisterWaitingActivity " + started.getStringExtra("content");
			}
			assertEquals(c[2], shown);
		}
		// After the last case, a new login screen shows that case's username and an empty
		// password. The "Account" password stored at the start is gone.
		View next = Robolectric.buildActivity(NameLoginActivity.class).setup().get().getWindow().getDecorView();
		assertEquals("employee ", text(next, R.id.et_username) + " " + text(next, R.id.et_password));
		assertFalse(app.getSharedPreferences("Account", 0).contains("Password"));
	}

	@Test
	public void failedLoginRequestsLeaveTheFormUsableAndSaySo() {
		// The first pass fails only the company query that follows a good login. The second also
		// fails the login itself, as the first handler is still registered. Each time the button
		// must be enabled again, the loading view gone and no screen started.
		for (String service : new String[] { "queryMemberCompany", "login" }) { // after a good login, then the login itself
			server.register(service, (in, token) -> { throw new RuntimeException("down"); });
			NameLoginActivity screen = login("manager", "manager123");
			assertTrue(service, AppHost.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
			assertTrue(service, screen.findViewById(R.id.bt_login).isEnabled());
			assertEquals(service, View.GONE, screen.findViewById(R.id.name_loading_view).getVisibility());
			assertNull(nextStarted());
			// Cleared so the next pass waits for its own toast and not for this one.
			ShadowToast.reset();
		}
	}

	@Test
	public void emptyNameOrShortPasswordIsRefusedBeforeAnyRequest() {
		// An empty username and a 5-character password. Each toast is read at once with no wait,
		// and no service may have started, because both are refused before any request.
		String[][] cases = { { "", "manager123", "请输入用户名" }, { "manager", "12345", "请输入6至16位密码" } };
		for (String[] c : cases) {
			login(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app).getNextStartedService());
		}
	}

	@Test
	public void mainScreenShowsMenuHeaderTilesAndTabsPerRole() {
		// Each row gives username, password, header text ("name role"), the second tile's text and
		// the names started by the six tiles; the sixth tile starts nothing, hence "null".
		String[][] roles = {
				{ "salesman", "sales123", "salesman 业务员", "8 已发展店铺",
						"RecommendShopAddActivity DistributionShop Salesman_Shop_WarnCreditActivity RecommendManage MessageActivity null" },
				{ "manager", "manager123", "华东渠道示例有限公司 管理员", "0 待审核店铺",
						"RecommendShopAddActivity ShopWaitCheckActivity Early_WarningManage RecommendManage MessageActivity null" } };
		for (String[] r : roles) {
			AppHost.logIn(r[0], r[1]);
			MainSlidingActivity main = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
			Fragment left = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
			assertTrue(left instanceof HomeLeftFragment);
			View menu = left.getView();
			View home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
			// header of the menu and of the home page, system management shown (0) or gone (8), second tile
			assertEquals(r[2] + " " + r[2] + " " + r[3], text(menu, R.id.tv_left_shopname) + " " + text(menu, R.id.tv_username)
					+ " " + text(home, R.id.tv_shopname) + " " + text(home, R.id.tv_username) + " "
					+ menu.findViewById(R.id.rl_system_manage).getVisibility() + " " + text(home, R.id.tv_homepage2));
			// Each tile is clicked in turn and every start is named, which checks that the tiles
			// route by role.
			assertEquals(r[4], clicks(home, R.id.ll_homepage1, R.id.ll_homepage2, R.id.ll_homepage3, R.id.ll_homepage4,
					R.id.ll_homepage5, R.id.ll_homepage6));
		}
		// Built after the loop, so the last login, the manager, is the active one.
		MainSlidingActivity main = Robolectric.buildActivity(MainSlidingActivity.class).setup().get(); // as the manager
		// The action bar's home item opens the left menu, which must be visible before its entries
		// are clicked.
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_left).getVisibility());
		assertEquals("RecommendManage DownDataActivity SystemManage", clicks(main.findViewById(R.id.ll_main_left),
				R.id.rl_recommend_manage, R.id.rl_data_down, R.id.rl_system_manage));
		int[] tabs = { R.id.tv_main_tab_find, R.id.tv_main_tab_learn, R.id.tv_main_tab_person, R.id.tv_main_tab_home };
		String[] shown = { "HomeFindFragment 发现", "HomeLearnFragment " + main.getString(R.string.learn_title),
				"HomePersonFragment 个人中心", "HomePageFragment 首页" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// The learn tab's reply is awaited here. waitFor's result is ignored because tabs
			// without that loading view end the wait at once.
			AppHost.pump(); // the learn tab's reply is awaited before the next switch
			View loading = main.findViewById(R.id.learn_loading_view);
			AppHost.waitFor(() -> loading == null || loading.getVisibility() != View.VISIBLE, 10000);
			Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			assertEquals(shown[i], content.getClass().getSimpleName() + " " + main.getTitle());
			assertTrue(main.findViewById(tabs[i]).isSelected());
		}
		// From the person tab, the menu entry must put back HomePageFragment and select the home
		// tab again.
		main.findViewById(R.id.tv_main_tab_person).performClick();
		main.findViewById(R.id.rl_shop_name).performClick(); // the menu's 首页 entry
		AppHost.pump();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomePageFragment);
		assertTrue(main.findViewById(R.id.tv_main_tab_home).isSelected());
	}

	@Test
	public void logoutClearsLoginAndCompanyAndOpensInitialScreen() {
		// Logout from the person tab must start the initial screen, clear the static login and
		// company results in Tools, and finish the main screen.
		AppHost.logIn("manager", "manager123");
		MainSlidingActivity main = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		main.findViewById(R.id.tv_main_tab_person).performClick();
		AppHost.pump();
		main.findViewById(R.id.bt_out).performClick();
		assertEquals("TheInitialActivity", nextStarted());
		assertNull(Tools.GetLoginOut());
		assertNull(Tools.getqueryMemberCompanyOut());
		assertTrue(main.isFinishing());
	}

	/**
	 * Pops the next started service and checks its action. The intent must also name a component
	 * or the app's package, since Android refuses implicit service intents from version 5.0 on.
	 */
	private void assertStartsConnect(String who) {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(who, MainService.ACTION_CONNECT, intent.getAction());
		assertTrue(who, intent.getComponent() != null || app.getPackageName().equals(intent.getPackage()));
	}

	@Test
	public void goServiceAndReceiversStartMainServiceToConnect() throws Exception {
		// The bound AIDL call, onStartCommand and AlarmReceiver must each start MainService with
		// ACTION_CONNECT.
		GoService go = Robolectric.buildService(GoService.class).create().get();
		IGoInterface.Stub.asInterface(go.onBind(new Intent())).goService(MainService.ACTION_CONNECT);
		assertStartsConnect("goService");
		go.onStartCommand(new Intent(), 0, 1);
		assertStartsConnect("onStartCommand");
		new AlarmReceiver().onReceive(app, new Intent());
		assertStartsConnect("AlarmReceiver");
		// On boot nothing starts until "startAtBoot" is stored as true in the "clh_channel"
		// preferences.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
		app.getSharedPreferences("clh_channel", 0).edit().putBoolean("startAtBoot", true).commit();
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertStartsConnect("BootReceiver");
	}
}
