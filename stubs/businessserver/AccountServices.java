/*
 * Part of the stand-in for the app's business server (see BusinessServer): the account services
 * the start, login and account screens send (checkClientVersion, login, queryAccountInfo,
 * queryMemberCompany), answered from the seed's "version" record and its "accounts" and
 * "companies" collections.
 */
package businessserver;

import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.account.QueryAccountInfoOut;
import com.dorbebex.shopex.app.dto.channel.QueryMemberCompanyOut;
import com.dorbebex.shopex.app.dto.common.CheckClientVersionOut;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class AccountServices {

	static final String ACCOUNTS = "accounts";
	static final String COMPANIES = "companies";

	public static void register(BusinessServer server) {
		final Store store = server.store();
		final Gson gson = server.gson();

		// The app compares verCode with its versionName numerically, part by part; "1" in forceUpdate forces it.
		server.register("checkClientVersion", (in, token) ->
				BusinessServer.ok(gson.fromJson(store.single("version"), CheckClientVersionOut.class)));

		// auditFlag: "0" under audit, "1" passed, "2" not passed (an employee, roleId 13, not yet
		// in a company). roleId: 1 or 8 manager, 2 or 11 salesman, 10 website only, 13 employee.
		server.register("login", (in, token) -> {
			JsonObject account = store.find(ACCOUNTS, "username", Store.str(in, "username"));
			if (account == null || !Store.str(account, "password").equals(Store.str(in, "password"))) {
				return BusinessServer.fail("用户名或密码错误");
			}
			LoginOut out = BusinessServer.ok(gson.fromJson(Store.without(account, "password"), LoginOut.class));
			String auditFlag = Store.str(account, "auditFlag");
			if ("0".equals(auditFlag)) {
				out.retMsg = "您的注册资料正在审核中，如有疑问请拨打";
			} else if ("2".equals(auditFlag)) {
				out.retMsg = "您的注册资料审核未通过，如有疑问请拨打";
			} else {
				out.retMsg = "登录成功";
			}
			return out;
		});

		server.register("queryAccountInfo", (in, token) -> {
			JsonObject account = store.find(ACCOUNTS, "accountId", Store.str(in, "accountId"));
			if (account == null) {
				return BusinessServer.fail("账号不存在");
			}
			return BusinessServer.ok(gson.fromJson(Store.without(account, "password"), QueryAccountInfoOut.class));
		});

		// accountId holds the account's id (or, for an employee, its personId).
		server.register("queryMemberCompany", (in, token) -> {
			String id = Store.str(in, "accountId");
			JsonObject account = store.find(ACCOUNTS, "accountId", id);
			if (account == null) {
				account = store.find(ACCOUNTS, "personId", id);
			}
			JsonObject company = account == null ? null : store.find(COMPANIES, "companyId", Store.str(account, "companyId"));
			if (company == null) {
				return BusinessServer.fail("未找到所属渠道商");
			}
			return BusinessServer.ok(gson.fromJson(company, QueryMemberCompanyOut.class));
		});
	}
}
