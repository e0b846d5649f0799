/*
 * Walks the registration and login flows under Robolectric against a fresh BusinessServer for each
 * test. The flows are a company application across the area, basic and qualification screens,
 * employee self-registration with a captcha, the audit-result screens, phone login and password
 * reset. Screens are chained by taking the intent each one started and building the next activity
 * from it, while AppHost.waitFor polls for asynchronous toasts, adapters and started activities.
 * Captchas are read straight from the server's store once sent, and outcomes are confirmed in the
 * store or by raw login and queryArea requests. The later tests check refusals made on the screen
 * or by the server, and screens staying usable when services throw.
 */
package velriro.com.clh_channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.account.LoginIn;
import com.dorbebex.shopex.app.dto.account.RegisterIn;
import com.dorbebex.shopex.app.dto.common.QueryAreaIn;
import com.dorbebex.shopex.app.dto.common.QueryAreaOut;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import businessserver.BusinessServer;
import velriro.com.clh_channel.activity.ForgetPasswordActivity;
import velriro.com.clh_channel.activity.MainSlidingActivity;
import velriro.com.clh_channel.activity.NameLoginActivity;
import velriro.com.clh_channel.activity.PhoneLoginActivity;
import velriro.com.clh_channel.activity.RegisterAddEmployeeActivity;
import velriro.com.clh_channel.activity.RegisterAgreementActivity;
import velriro.com.clh_channel.activity.RegisterAreaActivity;
import velriro.com.clh_channel.activity.RegisterBasicActivity;
import velriro.com.clh_channel.activity.RegisterEmployeeActivity;
import velriro.com.clh_channel.activity.RegisterFailedActivity;
import velriro.com.clh_channel.activity.RegisterQualificationActivity;
import velriro.com.clh_channel.activity.RegisterSuccessActivity;
import velriro.com.clh_channel.activity.RegisterWaitingActivity;
import velriro.com.clh_channel.activity.TheInitialActivity;
import velriro.com.clh_channel.activity.WebActivity;

/** Issue 5: company application, employee registration, audit results, phone login, password reset. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

	private BusinessServer server;

	@Before
	public void setUp() throws Exception {
		// No login here, unlike the recommendation tests: every flow tested starts without a
		// session.
		server = AppHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void companyAppliesThroughTheThreeScreensAndWaitsForAudit() throws Exception {
		Activity initial = open(TheInitialActivity.class);
		// The initial screen's login3 entry starts the area screen.
		click(initial, R.id.login3);
		Activity area = follow(initial, RegisterAreaActivity.class);
		click(area, R.id.tv_agent_province);
		pick("上海市");
		click(area, R.id.tv_agent_city);
		pick("上海市辖区");
		// The district grid gets its adapter only after the city's districts have been queried.
		AdapterView<?> grid = area.findViewById(R.id.gv);
		assertTrue(AppHost.waitFor(() -> grid.getAdapter() != null, 10000));
		grid.performItemClick(null, 1, 1); // 徐汇区, free
		View row = grid.getAdapter().getView(0, null, grid); // 浦东新区, held
		// A district that is already held shows a disabled row, so it cannot be chosen.
		assertFalse(row.isEnabled());
		assertTrue(grid.getAdapter().getView(1, row, grid).isEnabled()); // recycled for a free one
		click(area, R.id.tv_agent_province); // a new province and city drop the district
		pick("上海市");
		click(area, R.id.tv_agent_city);
		pick("上海市辖区");
		// Waits for the grid to be shown again after the city has been chosen a second time.
		assertTrue(AppHost.waitFor(() -> grid.isShown(), 10000));
		click(area, R.id.tv_agent_city); // reopened and closed unchosen: the grid keeps its districts
		PopupWindow cities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(AppHost.waitFor(() -> ((ListView) cities.getContentView().findViewById(R.id.list_view)).getAdapter() != null, 10000));
		cities.dismiss();
		assertEquals("徐汇区", ((QueryAreaOut.AreaInfo) grid.getAdapter().getItem(1)).name);
		click(area, R.id.bt_next);
		// Choosing the province and city again dropped the district picked earlier, so next is
		// refused until a district is tapped again.
		assertEquals("请选择代理区", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 1, 1);
		click(area, R.id.bt_next);

		Activity basic = follow(area, RegisterBasicActivity.class);
		// The area screen's intent is passed on, and fillBasic fills every text field apart from
		// the areas.
		fillBasic(basic, "13900000011");
		click(basic, R.id.tv_agent_province);
		pick("浙江省");
		click(basic, R.id.tv_agent_city);
		pick("杭州市");
		click(basic, R.id.tv_agent_origion);
		pick("西湖区");
		click(basic, R.id.tv_agent_city); // another city drops the first one's district
		pick("宁波市");
		// Switching to 宁波市 dropped 西湖区, so next is refused before any request is made.
		assertRefusedBeforeRequest(basic, R.id.bt_next, "请选择代理区");
		click(basic, R.id.tv_agent_origion);
		pick("鄞州区");
		click(basic, R.id.bt_next);

		Activity quali = follow(basic, RegisterQualificationActivity.class);
		set(quali, R.id.et_qualification_company_name, "徐汇新渠道有限公司");
		set(quali, R.id.et_qualification_number, "310104000000001");
		set(quali, R.id.et_qualification_company_user, "陈法人");
		set(quali, R.id.et_qualification_id_card, "310104199001010011");
		// A 16x16 PNG in a temp file serves as the picture chosen from the gallery.
		File png = pngFile();
		click(quali, R.id.iv_qualification_add_pic);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 手机相册中选择
		Intent gallery = shadowOf(quali).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Handing back the gallery result makes the screen start a crop of that same file URI.
		shadowOf(quali).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = shadowOf(quali).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(png), crop.getData());
		// The crop result carries the bitmap under the "data" extra; the upload then runs and its
		// toast is awaited.
		shadowOf(quali).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(png.getPath())));
		waitForToast("上传成功");
		click(quali, R.id.bt_next);
		// Submitting opens the waiting screen, with the submitted-and-under-audit message in its
		// content extra.
		Intent waiting = next(quali);
		assertEquals("您的注册资料已提交，正在审核中，如有疑问请拨打", waiting.getStringExtra("content"));

		// The stand-in holds the company under audit, with the licence it was sent and the area.
		JsonObject company = server.store().find("companies", "companyName", "徐汇新渠道有限公司");
		assertEquals("0", company.get("auditFlag").getAsString());
		// Opening the stored URL and reading bytes from it checks that the licence was really
		// uploaded.
		try (InputStream in = new URL(company.get("businessLicensePhoto").getAsString()).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		QueryAreaIn districts = new QueryAreaIn();
		// The districts under parent 11 must now list 徐汇区 with the new company's id, showing the
		// district is held by that company.
		districts.parentId = 11L;
		assertTrue(AppHost.request("queryArea", districts).contains("\"name\":\"徐汇区\",\"companyId\":\""
				+ company.get("companyId").getAsString() + "\""));

		// Its login is routed to the waiting screen, whose call button dials the service number
		// once the user allows calls.
		Activity login = open(NameLoginActivity.class);
		set(login, R.id.et_username, "newcompany");
		set(login, R.id.et_password, "abc123");
		// Logs in with the user name and password that fillBasic entered.
		click(login, R.id.bt_login);
		Activity wait = follow(login, RegisterWaitingActivity.class);
		assertEquals("您的注册资料正在审核中，如有疑问请拨打4000000000咨询！",
				((TextView) wait.findViewById(R.id.tv_reason)).getText().toString());
		click(wait, R.id.bt_call);
		// The first tap only asks for CALL_PHONE; the call is started only after the permission
		// result comes back.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(wait).getNextStartedActivity().getAction());
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(wait).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// The permission is granted in the shadow first, then the result is delivered with request
		// code 1 so the screen goes on to dial.
		wait.onRequestPermissionsResult(1, new String[] { Manifest.permission.CALL_PHONE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		Intent call = next(wait);
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void employeeRegistersWithTheCaptchaAndSeesHisDataAtLogin() {
		Activity area = open(RegisterAreaActivity.class);
		click(area, R.id.tv_employee_apply);
		Activity emp = follow(area, RegisterEmployeeActivity.class);
		fillEmployee(emp, "newemployee", "13900000022");
		click(emp, R.id.tv_emlpoyee_province);
		pick("浙江省");
		click(emp, R.id.tv_emlpoyee_city);
		pick("杭州市");
		click(emp, R.id.tv_emlpoyee_area);
		pick("西湖区");
		click(emp, R.id.tv_get_validate_code);
		waitForToast("验证码已发送至13900000022");
		// After the code is sent, the code button's text becomes a countdown of digits only.
		assertTrue(AppHost.waitFor(() -> text(emp, R.id.tv_get_validate_code).matches("\\d+"), 5000));
		set(emp, R.id.et_validate_code, captchaSentTo("13900000022"));
		click(emp, R.id.tv_add);
		// The agreement link opens WebActivity; the checkbox still has to be ticked separately
		// before next.
		assertEquals(WebActivity.class.getName(), next(emp).getComponent().getClassName());
		((CheckBox) emp.findViewById(R.id.ck_register)).setChecked(true);
		click(emp, R.id.bt_next);
		waitForToast("注册成功");
		// A successful registration returns to the initial screen.
		assertEquals(TheInitialActivity.class.getName(), next(emp).getComponent().getClassName());

		Activity login = open(NameLoginActivity.class);
		set(login, R.id.et_username, "newemployee");
		set(login, R.id.et_password, "emp12345");
		click(login, R.id.bt_login);
		// An employee's login is routed to RegisterAddEmployeeActivity, which shows the registered
		// data.
		Activity shown = follow(login, RegisterAddEmployeeActivity.class);
		assertEquals("newemployee", text(shown, R.id.tv_add_employee_username));
		assertEquals("13900000022", text(shown, R.id.tv_add_employee_mobile));
		assertEquals("newemployee@example.com", text(shown, R.id.tv_add_employee_email));
	}

	@Test
	public void auditResultScreensLeadOn() {
		Activity success = open(RegisterSuccessActivity.class);
		click(success, R.id.bt_up);
		Activity agreement = follow(success, RegisterAgreementActivity.class);
		click(agreement, R.id.bt_agreement_agree);
		assertEquals(NameLoginActivity.class.getName(), next(agreement).getComponent().getClassName());
		// The failed-audit screen only has to open without finishing itself.
		assertFalse(open(RegisterFailedActivity.class).isFinishing());
	}

	@Test
	public void phoneLoginSendsACaptchaCountsDownAndOpensTheMainScreen() {
		Activity phone = open(PhoneLoginActivity.class);
		set(phone, R.id.et_phone, "13800000001");
		click(phone, R.id.tv_get_validate_code);
		// Waits until the server's store holds a captcha for the number, showing that the send
		// request arrived.
		assertTrue(AppHost.waitFor(() -> server.store().find("captchas", "phoneNumber", "13800000001") != null, 10000));
		assertTrue(AppHost.waitFor(() -> text(phone, R.id.tv_get_validate_code).matches("\\d+"), 5000));
		// The code button stays disabled while it counts down.
		assertFalse(phone.findViewById(R.id.tv_get_validate_code).isEnabled());
		click(phone, R.id.bt_login);
		Intent main = next(phone);
		assertEquals(MainSlidingActivity.class.getName(), main.getComponent().getClassName());
		// Opening the main screen also finishes the phone login screen.
		assertTrue(phone.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetAndOnlyTheNewOneLogsIn() {
		Activity login = open(NameLoginActivity.class);
		click(login, R.id.forget_pass);
		Activity forget = follow(login, ForgetPasswordActivity.class);
		set(forget, R.id.et_forget_phone, "13800000003");
		click(forget, R.id.tv_forget_get_validate_code);
		set(forget, R.id.et_forget_validate_code, captchaSentTo("13800000003"));
		set(forget, R.id.et_forget_password, "newpass1");
		set(forget, R.id.et_forget_confirm_password, "newpass1");
		click(forget, R.id.bt_forget_submit);
		waitForToast("密码重置成功");
		assertTrue(forget.isFinishing());
		// Raw logins check that the new password returns retStatus 1 and that the old one is now
		// refused.
		assertTrue(AppHost.request("login", login("salesman", "newpass1")).contains("\"retStatus\":\"1\""));
		assertTrue(AppHost.request("login", login("salesman", "sales123")).contains("用户名或密码错误"));
	}

	@Test
	public void refusalsOnTheScreenBeforeAnyRequestAndFromTheServer() {
		Intent withArea = new Intent().putExtra("areaId", new RegisterIn());
		Activity basic = Robolectric.buildActivity(RegisterBasicActivity.class, withArea).setup().get();
		// 1390000001 has ten digits, one short, so next is refused with the phone message.
		fillBasic(basic, "1390000001");
		assertRefusedBeforeRequest(basic, R.id.bt_next, "请填写手机号");
		Intent withBasic = new Intent().putExtra("basic", new RegisterIn());
		Activity quali = Robolectric.buildActivity(RegisterQualificationActivity.class, withBasic).setup().get();
		assertRefusedBeforeRequest(quali, R.id.bt_next, "请填写公司名称");
		Activity phone = open(PhoneLoginActivity.class);
		set(phone, R.id.et_phone, "2380000000a");
		assertRefusedBeforeRequest(phone, R.id.tv_get_validate_code, "请输入正确位手机号码");

		// The code typed is the one sent to a number, but the registration names another number.
		Activity emp = open(RegisterEmployeeActivity.class);
		fillEmployee(emp, "otheremployee", "13900000033");
		click(emp, R.id.tv_get_validate_code);
		waitForToast("验证码已发送至13900000033");
		set(emp, R.id.et_validate_code, captchaSentTo("13900000033"));
		set(emp, R.id.et_emlpoyee_phone, "13900000044");
		((CheckBox) emp.findViewById(R.id.ck_register)).setChecked(true);
		click(emp, R.id.bt_next);
		waitForToast("验证码错误");
		// The server rejects the mismatched code and stores no account for the user name.
		assertNull(server.store().find("accounts", "username", "otheremployee"));

		Activity forget = open(ForgetPasswordActivity.class);
		set(forget, R.id.et_forget_phone, "13800000003");
		set(forget, R.id.et_forget_validate_code, "000000x");
		set(forget, R.id.et_forget_password, "newpass1");
		set(forget, R.id.et_forget_confirm_password, "newpass1");
		click(forget, R.id.bt_forget_submit);
		waitForToast("验证码错误");
		assertTrue(AppHost.request("login", login("salesman", "sales123")).contains("\"retStatus\":\"1\""));
	}

	@Test
	public void failedRequestsLeaveTheRegistrationScreensUsable() {
		Activity emp = open(RegisterEmployeeActivity.class);
		fillEmployee(emp, "downemployee", "13900000055");
		click(emp, R.id.tv_get_validate_code);
		waitForToast("验证码已发送至13900000055");
		set(emp, R.id.et_validate_code, captchaSentTo("13900000055"));
		((CheckBox) emp.findViewById(R.id.ck_register)).setChecked(true);
		// All four services throw from here on; the captcha was already read, so only the final
		// submit reaches a broken service.
		for (String service : new String[] { "queryArea", "sendPhoneCaptcha", "registerPerson", "register" }) {
			server.register(service, (in, token) -> { throw new RuntimeException("down"); });
		}
		click(emp, R.id.bt_next);
		waitForToast("网络异常，请稍后重试");
		// The submit button stays enabled after the failure, so the form can be sent again.
		assertTrue(emp.findViewById(R.id.bt_next).isEnabled());

		ShadowToast.reset();
		Activity other = open(RegisterEmployeeActivity.class);
		set(other, R.id.et_emlpoyee_phone, "13900000066");
		click(other, R.id.tv_get_validate_code);
		waitForToast("网络异常，请稍后重试");
		// The failed code request leaves the code button enabled instead of counting down.
		assertTrue(other.findViewById(R.id.tv_get_validate_code).isEnabled());

		// The area pop-ups close.
		Intent withArea = new Intent().putExtra("areaId", new RegisterIn());
		Activity basic = Robolectric.buildActivity(RegisterBasicActivity.class, withArea).setup().get();
		// Each screen's province field opens a pop-up that must close by itself once the failing
		// queryArea returns.
		Activity[] screens = { other, open(RegisterAreaActivity.class), basic };
		int[] provinces = { R.id.tv_emlpoyee_province, R.id.tv_agent_province, R.id.tv_agent_province };
		for (int i = 0; i < screens.length; i++) {
			click(screens[i], provinces[i]);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(AppHost.waitFor(() -> !popup.isShowing(), 10000));
		}

		ShadowToast.reset();
		Activity quali = Robolectric.buildActivity(RegisterQualificationActivity.class,
				new Intent().putExtra("basic", new RegisterIn())).setup().get();
		set(quali, R.id.et_qualification_company_name, "徐汇新渠道有限公司");
		set(quali, R.id.et_qualification_number, "310104000000001");
		set(quali, R.id.et_qualification_company_user, "陈法人");
		set(quali, R.id.et_qualification_id_card, "310104199001010011");
		// With only the four text fields filled, next still reaches a request, and that request
		// fails with the network toast.
		click(quali, R.id.bt_next);
		waitForToast("网络异常，请稍后重试");
	}

	private void assertRefusedBeforeRequest(Activity activity, int button, String message) {
		// Draining every queued started service first means the later peek sees only services
		// started by this tap.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
		}
		click(activity, button);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		// Neither a request nor a new screen may follow a refusal.
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	private static void fillBasic(Activity a, String mobile) {
		set(a, R.id.et_basic_name, "newcompany");
		set(a, R.id.et_basic_password, "abc123");
		set(a, R.id.et_basic_confirm_password, "abc123");
		set(a, R.id.et_basic_email, "newcompany@example.com");
		set(a, R.id.et_basic_phone, mobile);
		set(a, R.id.et_basic_contact, "陈联系");
		set(a, R.id.et_basic_contact_phone, "02100000011");
		set(a, R.id.et_details_address, "上海市徐汇区示例路2号");
		set(a, R.id.et_basic_bank, "中国银行上海分行");
		set(a, R.id.et_basic_bank_user, "中国银行徐汇支行");
		set(a, R.id.et_basic_bank_open_users_name, "王小明");
		set(a, R.id.et_basic_bank_card, "6222000000000000011");
	}

	private static void fillEmployee(Activity a, String username, String mobile) {
		set(a, R.id.et_emlpoyee_name, username);
		set(a, R.id.et_emlpoyee_password, "emp12345");
		set(a, R.id.et_emlpoyee_confirm_password, "emp12345");
		set(a, R.id.et_emlpoyee_email, username + "@example.com");
		set(a, R.id.et_emlpoyee_phone, mobile);
	}

	private String captchaSentTo(String phone) {
		// Polls the store for up to 10000 ms for a captcha sent to phone, then returns its captcha
		// field.
		assertTrue(AppHost.waitFor(() -> server.store().find("captchas", "phoneNumber", phone) != null, 10000));
		return server.store().find("captchas", "phoneNumber", phone).get("captcha").getAsString();
	}

	private static LoginIn login(String username, String password) {
		LoginIn in = new LoginIn();
		in.username = username;
		in.password = password;
		return in;
	}

	/** Picks the named area in the pop-up list, once the stand-in's reply has filled it. */
	private static void pick(String name) {
		// Uses the pop-up most recently shown, which is the one the last area-field tap opened.
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list_view);
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null, 10000));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((QueryAreaOut.AreaInfo) list.getAdapter().getItem(i)).name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Reached only when no offered row is named name.
		throw new AssertionError(name + " not offered");
	}

	private static File pngFile() throws Exception {
		File file = File.createTempFile("licence", ".png");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Opens the screen that activity started, with the intent it started it with. */
	private static <T extends Activity> T follow(Activity activity, Class<T> type) {
		Intent intent = next(activity);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent next(Activity activity) {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the one-element array keeps the
		// intent taken by the poll that found it.
		assertTrue(AppHost.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000));
		return started[0];
	}

	private static void waitForToast(String text) {
		// The expected text doubles as the failure message.
		assertTrue(text, AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	private static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
