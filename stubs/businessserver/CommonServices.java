/*
 * Part of the stand-in for the app's business server (see BusinessServer): the common services
 * that several screens send, answered from the seed's "areas" collection (province → city →
 * district, each record naming its parentId; an area taken by a channel company names it); and
 * registration, phone captcha and password reset, kept in "companies", "accounts" and "captchas"
 * (the code last sent to each phone number).
 */
package businessserver;

import com.dorbebex.shopex.app.dto.account.RegisterOut;
import com.dorbebex.shopex.app.dto.account.RegisterPersonOut;
import com.dorbebex.shopex.app.dto.account.ResetPasswordOut;
import com.dorbebex.shopex.app.dto.common.QueryAreaOut;
import com.dorbebex.shopex.app.dto.common.SendPhoneCaptchaOut;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Random;

public class CommonServices {

	static final String CAPTCHAS = "captchas";
	private static final Random random = new Random();

	public static void register(BusinessServer server) {
		final Store store = server.store();
		final Gson gson = server.gson();

		// parentId 0 asks for the provinces, any other id for that area's children.
		server.register("queryArea", (in, token) -> {
			String parentId = Store.str(in, "parentId");
			QueryAreaOut out = BusinessServer.ok(new QueryAreaOut());
			out.areaInfos = new ArrayList<QueryAreaOut.AreaInfo>();
			for (JsonObject area : store.filter("areas", "parentId", parentId == null ? "0" : parentId)) {
				out.areaInfos.add(gson.fromJson(area, QueryAreaOut.AreaInfo.class));
			}
			return out;
		});

		// A new 6-digit code for the number, replacing the one sent before. It goes to the phone
		// only (printed here, as the SMS): the reply does not carry it, and the registration that
		// sends it back checks it.
		server.register("sendPhoneCaptcha", (in, token) -> {
			String phone = Store.str(in, "phoneNumber");
			if (phone == null || !phone.matches("1\\d{10}")) {
				return BusinessServer.fail("手机号码格式不正确");
			}
			String captcha = String.format("%06d", random.nextInt(1000000));
			store.remove(CAPTCHAS, r -> phone.equals(Store.str(r, "phoneNumber")));
			JsonObject record = new JsonObject();
			record.addProperty("phoneNumber", phone);
			record.addProperty("captcha", captcha);
			store.all(CAPTCHAS).add(record);
			System.out.println("businessserver: SMS to " + phone + ": " + captcha);
			SendPhoneCaptchaOut out = BusinessServer.ok(new SendPhoneCaptchaOut());
			out.retMsg = "验证码已发送至" + phone;
			return out;
		});

		// A company applies: the company is kept under audit with its manager account (roleId 1,
		// auditFlag "0"), and the agent area it names becomes the company's.
		server.register("register", (in, token) -> {
			if (store.find(AccountServices.ACCOUNTS, "username", Store.str(in, "username")) != null) {
				return BusinessServer.fail("用户名已存在");
			}
			JsonObject area = store.find("areas", "id", Store.str(in, "agentAreaId"));
			if (area == null || !"0".equals(Store.str(area, "companyId"))) {
				return BusinessServer.fail("该区域已有代理商或不存在");
			}
			JsonObject company = Store.without(in, "username", "password");
			company.addProperty("phone", Store.str(in, "contactPhone"));
			company.addProperty("auditFlag", "0");
			String companyId = Store.str(store.insert(AccountServices.COMPANIES, "companyId", company), "companyId");
			area.addProperty("companyId", companyId);
			insertAccount(store, in, companyId, "1", "0").addProperty("realName", Store.str(in, "contactName"));
			RegisterOut out = BusinessServer.ok(new RegisterOut());
			out.retMsg = "您的注册资料已提交，正在审核中，如有疑问请拨打";
			return out;
		});

		// An employee registers with the code sent to the phone: an account not yet in a company
		// (roleId 13, auditFlag "2").
		server.register("registerPerson", (in, token) -> {
			if (!takeCaptcha(store, Store.str(in, "mobilePhone"), Store.str(in, "phoneCaptcha"))) {
				return BusinessServer.fail("验证码错误");
			}
			if (store.find(AccountServices.ACCOUNTS, "username", Store.str(in, "username")) != null) {
				return BusinessServer.fail("用户名已存在");
			}
			insertAccount(store, in, null, "13", "2");
			RegisterPersonOut out = BusinessServer.ok(new RegisterPersonOut());
			out.retMsg = "注册成功";
			return out;
		});

		server.register("resetPassword", (in, token) -> {
			String mobile = Store.str(in, "mobile");
			JsonObject account = store.find(AccountServices.ACCOUNTS, "mobileNum", mobile);
			if (account == null) {
				return BusinessServer.fail("该手机号未注册");
			}
			if (!takeCaptcha(store, mobile, Store.str(in, "captcha"))) {
				return BusinessServer.fail("验证码错误");
			}
			account.addProperty("password", Store.str(in, "newPassword"));
			ResetPasswordOut out = BusinessServer.ok(new ResetPasswordOut());
			out.retMsg = "密码重置成功";
			return out;
		});
	}

	/** True when captcha is the code last sent to phone; the code is then used up. */
	private static boolean takeCaptcha(Store store, String phone, String captcha) {
		JsonObject sent = store.find(CAPTCHAS, "phoneNumber", phone);
		if (sent == null || !Store.str(sent, "captcha").equals(captcha)) {
			return false;
		}
		store.all(CAPTCHAS).remove(sent);
		return true;
	}

	/** Adds an account for the registration's user name, password, mobile and email. */
	static JsonObject insertAccount(Store store, JsonObject in, String companyId, String roleId, String auditFlag) {
		JsonObject account = new JsonObject();
		account.addProperty("companyId", companyId);
		for (String field : new String[] {"username", "password", "email"}) {
			account.addProperty(field, Store.str(in, field));
		}
		account.addProperty("mobileNum", Store.str(in, "mobilePhone"));
		account.addProperty("roleId", roleId);
		account.addProperty("auditFlag", auditFlag);
		return store.insert(AccountServices.ACCOUNTS, "accountId", account);
	}
}
