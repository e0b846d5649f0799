/*
 * Part of the stand-in for the app's business server (see BusinessServer): the credit warning
 * services of the warning and operations management screens (indexScoreWarnByAdmin,
 * indexScoreWarnMessageByAdmin, indexScoreWarnByUser, indexScoreWarnMessageByUser,
 * queryIntegralWarningList, queryIntegralWarningInfo), computed from the "shops" of ShopServices
 * (a shop names its salesman in personId, its channel company in companyId, and carries its scores
 * in totalPoints, storedPoints, remainingPoints, sentScores; a shop without them counts as 0), the
 * salesmen of the company in the "persons" of PersonServices and "warnThresholds" (per channel
 * company: a shop whose totalPoints is under the threshold gives a warning). A manager's
 * reminders to his salesmen are kept in "warnReminders", a salesman's reminder to a shop as
 * isRemind "0" on its record.
 */
package businessserver;

import com.dorbebex.shopex.app.dto.BaseOut;
import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnByAdminOut;
import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnByUserOut;
import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnMessageByAdminOut;
import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnMessageByUserOut;
import com.dorbebex.shopex.app.dto.channel.QueryIntegralWarningInfoOut;
import com.dorbebex.shopex.app.dto.channel.QueryIntegralWarningListOut;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WarnServices {

	static final String SHOPS = ShopServices.SHOPS;
	static final String THRESHOLDS = "warnThresholds";
	static final String REMINDERS = "warnReminders";

	public static void register(BusinessServer server) {
		final Store store = server.store();
		final Gson gson = server.gson();

		// The salesmen of the manager's company that have warned shops, with their count. companyId
		// is the company while the salesman has not been reminded yet (the screen enables the
		// reminder then), null after. showFlag is taken as the screen sends it ("2").
		server.register("indexScoreWarnByAdmin", (in, token) -> {
			IndexScoreWarnByAdminOut out = new IndexScoreWarnByAdminOut();
			out.totalPage = 0L;
			out.content = new ArrayList<IndexScoreWarnByAdminOut.IndexScoreWarnInfo>();
			JsonObject account = store.find(AccountServices.ACCOUNTS, "accountId", Store.str(in, "accountId"));
			if (account == null) {
				return fail(out, "账号不存在");
			}
			String companyId = Store.str(account, "companyId");
			List<IndexScoreWarnByAdminOut.IndexScoreWarnInfo> rows = new ArrayList<IndexScoreWarnByAdminOut.IndexScoreWarnInfo>();
			for (JsonObject salesman : salesmen(store, companyId)) {
				String personId = Store.str(salesman, "id");
				int warns = warnedShops(store, personId, companyId).size();
				if (warns > 0) {
					IndexScoreWarnByAdminOut.IndexScoreWarnInfo row = new IndexScoreWarnByAdminOut.IndexScoreWarnInfo();
					row.personId = personId;
					row.name = Store.str(salesman, "name");
					row.phone = Store.str(salesman, "mobilePhone");
					row.warns = String.valueOf(warns);
					row.companyId = reminded(store, personId, companyId) ? null : companyId;
					rows.add(row);
				}
			}
			out.content = Store.page(rows, Store.num(in, "pageNumber", 0), Store.num(in, "pageSize", 0));
			out.totalPage = totalPage(rows.size(), Store.num(in, "pageSize", 0));
			return BusinessServer.ok(out);
		});

		server.register("indexScoreWarnMessageByAdmin", (in, token) -> {
			JsonObject account = store.find(AccountServices.ACCOUNTS, "accountId", Store.str(in, "accountId"));
			String companyId = account == null ? null : Store.str(account, "companyId");
			String personId = Store.str(in, "memberPersonId");
			if (companyId == null || !companyId.equals(Store.str(in, "companyId"))
					|| salesman(store, personId, companyId) == null) {
				return BusinessServer.fail("业务员不存在");
			}
			if (!reminded(store, personId, companyId)) {
				JsonObject reminder = new JsonObject();
				reminder.addProperty("personId", personId);
				reminder.addProperty("companyId", companyId);
				reminder.addProperty("accountId", Store.str(account, "accountId"));
				store.insert(REMINDERS, "id", reminder);
			}
			IndexScoreWarnMessageByAdminOut out = BusinessServer.ok(new IndexScoreWarnMessageByAdminOut());
			out.retMsg = "已提醒该业务员";
			return out;
		});

		// The warned shops of a salesman: the one asked for in queryMemberPersonId (a manager
		// looking at one of his salesmen), else the account's own; a manager asking for none gets
		// every warned shop of his company.
		server.register("indexScoreWarnByUser", (in, token) -> {
			IndexScoreWarnByUserOut out = new IndexScoreWarnByUserOut();
			out.totalPage = 0L;
			out.content = new ArrayList<IndexScoreWarnByUserOut.IndexScoreWarnInfo>();
			JsonObject account = store.find(AccountServices.ACCOUNTS, "accountId", Store.str(in, "accountId"));
			if (account == null) {
				return fail(out, "账号不存在");
			}
			String companyId = Store.str(account, "companyId");
			String personId = Store.str(in, "queryMemberPersonId");
			if (personId != null && salesman(store, personId, companyId) == null) {
				return fail(out, "业务员不存在");
			}
			if (personId == null && isSalesman(account)) {
				personId = Store.str(account, "personId");
			}
			List<IndexScoreWarnByUserOut.IndexScoreWarnInfo> rows = new ArrayList<IndexScoreWarnByUserOut.IndexScoreWarnInfo>();
			for (JsonObject shop : warnedShops(store, personId, companyId)) {
				IndexScoreWarnByUserOut.IndexScoreWarnInfo row = gson.fromJson(shop, IndexScoreWarnByUserOut.IndexScoreWarnInfo.class);
				row.totalPoints = String.valueOf(Store.num(shop, "totalPoints", 0));
				row.isRemind = "0".equals(Store.str(shop, "isRemind")) ? "0" : "1";
				rows.add(row);
			}
			out.content = Store.page(rows, Store.num(in, "pageNumber", 0), Store.num(in, "pageSize", 0));
			out.totalPage = totalPage(rows.size(), Store.num(in, "pageSize", 0));
			return BusinessServer.ok(out);
		});

		// companyId holds the id of the shop to remind (one of the account's company).
		server.register("indexScoreWarnMessageByUser", (in, token) -> {
			JsonObject account = store.find(AccountServices.ACCOUNTS, "accountId", Store.str(in, "accountId"));
			JsonObject shop = store.find(SHOPS, "id", Store.str(in, "companyId"));
			if (account == null || shop == null || !Store.str(shop, "companyId").equals(Store.str(account, "companyId"))) {
				return BusinessServer.fail("商家不存在");
			}
			shop.addProperty("isRemind", "0");
			IndexScoreWarnMessageByUserOut out = BusinessServer.ok(new IndexScoreWarnMessageByUserOut());
			out.retMsg = "已提醒该商家";
			return out;
		});

		// Every salesman of the account's company with his shops' figures; companyIds names his
		// warned shops, for queryIntegralWarningInfo.
		server.register("queryIntegralWarningList", (in, token) -> {
			QueryIntegralWarningListOut out = new QueryIntegralWarningListOut();
			out.totalPage = 0L;
			out.content = new ArrayList<QueryIntegralWarningListOut.IntegralWarningListInfo>();
			JsonObject account = store.find(AccountServices.ACCOUNTS, "accountId", Store.str(in, "accountId"));
			if (account == null) {
				return fail(out, "账号不存在");
			}
			String companyId = Store.str(account, "companyId");
			List<QueryIntegralWarningListOut.IntegralWarningListInfo> rows = new ArrayList<QueryIntegralWarningListOut.IntegralWarningListInfo>();
			for (JsonObject salesman : salesmen(store, companyId)) {
				String personId = Store.str(salesman, "id");
				List<String> warnedIds = new ArrayList<String>();
				for (JsonObject shop : warnedShops(store, personId, companyId)) {
					warnedIds.add(Store.str(shop, "id"));
				}
				int stored = 0, sentShops = 0, sent = 0, remaining = 0;
				List<JsonObject> shops = shops(store, personId, companyId);
				for (JsonObject shop : shops) {
					stored += Store.num(shop, "storedPoints", 0);
					remaining += Store.num(shop, "remainingPoints", 0);
					sent += Store.num(shop, "sentScores", 0);
					sentShops += Store.num(shop, "sentScores", 0) > 0 ? 1 : 0;
				}
				QueryIntegralWarningListOut.IntegralWarningListInfo row = new QueryIntegralWarningListOut.IntegralWarningListInfo();
				row.personName = Store.str(salesman, "name");
				row.phone = Store.str(salesman, "mobilePhone");
				row.warningShopNumber = String.valueOf(warnedIds.size());
				row.companyIds = String.join(",", warnedIds);
				row.storedPointsSum = String.valueOf(stored);
				row.shopSendScoreNumber = String.valueOf(sentShops);
				row.shopSendScoreSum = String.valueOf(sent);
				row.averageSurplusPoints = String.valueOf(shops.isEmpty() ? 0 : Math.round((double) remaining / shops.size()));
				rows.add(row);
			}
			out.content = Store.page(rows, Store.num(in, "pageNumber", 0), Store.num(in, "pageSize", 0));
			out.totalPage = totalPage(rows.size(), Store.num(in, "pageSize", 0));
			return BusinessServer.ok(out);
		});

		// The shops of the account's company named in companyIds (comma separated shop ids).
		server.register("queryIntegralWarningInfo", (in, token) -> {
			QueryIntegralWarningInfoOut out = new QueryIntegralWarningInfoOut();
			out.totalPage = 0L;
			out.integralWarningInfos = new ArrayList<QueryIntegralWarningInfoOut.IntegralWarningInfo>();
			JsonObject account = store.find(AccountServices.ACCOUNTS, "accountId", Store.str(in, "accountId"));
			if (account == null) {
				return fail(out, "账号不存在");
			}
			String companyId = Store.str(account, "companyId");
			List<String> ids = Arrays.asList(String.valueOf(Store.str(in, "companyIds")).split(","));
			List<QueryIntegralWarningInfoOut.IntegralWarningInfo> rows = new ArrayList<QueryIntegralWarningInfoOut.IntegralWarningInfo>();
			for (JsonObject shop : store.filter(SHOPS, s -> ids.contains(Store.str(s, "id"))
					&& companyId != null && companyId.equals(Store.str(s, "companyId")))) {
				QueryIntegralWarningInfoOut.IntegralWarningInfo row = new QueryIntegralWarningInfoOut.IntegralWarningInfo();
				row.companyName = Store.str(shop, "companyName");
				row.contactName = Store.str(shop, "legalPersonName");
				row.contactPhone = Store.str(shop, "mobilePhone");
				row.storedPointsSum = String.valueOf(Store.num(shop, "storedPoints", 0));
				row.remainingPointsSum = String.valueOf(Store.num(shop, "remainingPoints", 0));
				rows.add(row);
			}
			out.integralWarningInfos = Store.page(rows, Store.num(in, "pageNumber", 0), Store.num(in, "pageSize", 0));
			out.totalPage = totalPage(rows.size(), Store.num(in, "pageSize", 0));
			return BusinessServer.ok(out);
		});
	}

	/** Roles 2, 11 and 13 are salesmen, as the home page tells them apart. */
	static boolean isSalesman(JsonObject account) {
		String role = Store.str(account, "roleId");
		return "2".equals(role) || "11".equals(role) || "13".equals(role);
	}

	/** The company's salesmen (PersonServices' "persons"; a salesman's personId is his id). */
	static List<JsonObject> salesmen(Store store, String companyId) {
		return store.filter(PersonServices.PERSONS, "companyId", companyId);
	}

	static JsonObject salesman(Store store, String personId, String companyId) {
		for (JsonObject a : salesmen(store, companyId)) {
			if (Store.str(a, "id").equals(personId)) {
				return a;
			}
		}
		return null;
	}

	/** The shops of the company developed by personId (every shop of the company when null). */
	static List<JsonObject> shops(Store store, String personId, String companyId) {
		return store.filter(SHOPS, s -> companyId != null && companyId.equals(Store.str(s, "companyId"))
				&& (personId == null || personId.equals(Store.str(s, "personId"))));
	}

	/** Those shops whose totalPoints is under their company's threshold (none without one). */
	static List<JsonObject> warnedShops(Store store, String personId, String companyId) {
		JsonObject threshold = store.find(THRESHOLDS, "companyId", companyId);
		List<JsonObject> warned = new ArrayList<JsonObject>();
		for (JsonObject shop : shops(store, personId, companyId)) {
			if (threshold != null && Store.num(shop, "totalPoints", 0) < Store.num(threshold, "totalPoints", 0)) {
				warned.add(shop);
			}
		}
		return warned;
	}

	static boolean reminded(Store store, String personId, String companyId) {
		return !store.filter(REMINDERS, r -> personId.equals(Store.str(r, "personId"))
				&& companyId.equals(Store.str(r, "companyId"))).isEmpty();
	}

	/** A failure of a list service: the reply still carries totalPage 0 and no rows, which the screens read. */
	static <T extends BaseOut> T fail(T out, String retMsg) {
		out.retStatus = "0";
		out.retMsg = retMsg;
		return out;
	}

	/** The number of pages of pageSize rows (one page when pageSize asks for all). */
	static long totalPage(int rows, int pageSize) {
		return pageSize <= 0 ? (rows == 0 ? 0 : 1) : (rows + pageSize - 1) / pageSize;
	}
}
