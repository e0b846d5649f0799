/*
 * Part of the stand-in for the app's business server (see BusinessServer): the shop services that
 * the add, details, audit, salesman's shops and map screens send (queryChannelShopList,
 * queryChannelShopInfo, addChannelShop, modifyChannelShop, auditChannelShop, queryChannelAgentArea,
 * queryScope), answered from the seed's "shops", "scopes" and "agentAreas" collections and the
 * "accounts" and "areas" ones.
 */
package businessserver;

import com.dorbebex.shopex.app.dto.channel.AddChannelShopOut;
import com.dorbebex.shopex.app.dto.channel.AuditChannelShopOut;
import com.dorbebex.shopex.app.dto.channel.ModifyChannelShopOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelAgentAreaOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopInfoOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopListOut;
import com.dorbebex.shopex.app.dto.channel.bean.ShopInfo;
import com.dorbebex.shopex.app.dto.common.QueryScopeOut;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ShopServices {

	static final String SHOPS = "shops";
	static final String SCOPES = "scopes";
	static final String AGENT_AREAS = "agentAreas";

	/** Roles that see only the shops they developed (the rest see their company's shops). */
	static final List<String> SALESMAN_ROLES = Arrays.asList("2", "11", "13");

	/** Fields modifyChannelShop takes over when sent. */
	static final String[] MODIFIABLE = { "companyName", "contactName", "contactPhone", "email",
			"businessLicenseCode", "legalPersonName", "idCard", "businessLicensePhotoId", "businessLicensePhoto",
			"idCardFrontId", "idCardFront", "idCardBackId", "idCardBack" };

	public static void register(BusinessServer server) {
		final Store store = server.store();
		final Gson gson = server.gson();

		// A shop record: id, companyId, accountId/personId/personName of who developed it, the
		// fields of addChannelShop and modifyChannelShop, auditFlag "0" waiting, "1" passed,
		// "2" not passed, auditText, createDate.
		server.register("queryChannelShopList", (in, token) -> {
			JsonObject account = store.find(AccountServices.ACCOUNTS, "accountId", Store.str(in, "accountId"));
			if (account == null) {
				return BusinessServer.fail("账号不存在");
			}
			final boolean salesman = SALESMAN_ROLES.contains(Store.str(account, "roleId"));
			final String accountId = Store.str(account, "accountId");
			final String companyId = Store.str(account, "companyId");
			final String auditFlag = Store.str(in, "auditFlag");
			List<JsonObject> shops = store.filter(SHOPS, s ->
					(salesman ? accountId.equals(Store.str(s, "accountId")) : companyId != null && companyId.equals(Store.str(s, "companyId")))
					&& (auditFlag == null || auditFlag.isEmpty() || auditFlag.equals(Store.str(s, "auditFlag"))));
			int pageSize = Store.num(in, "pageSize", 0);
			QueryChannelShopListOut out = BusinessServer.ok(new QueryChannelShopListOut());
			out.total = (long) shops.size();
			out.totalPage = pageSize > 0 ? (shops.size() + pageSize - 1L) / pageSize : (shops.isEmpty() ? 0L : 1L);
			out.content = new ArrayList<ShopInfo>();
			for (JsonObject s : Store.page(shops, Store.num(in, "pageNumber", 0), pageSize)) {
				JsonObject info = s.deepCopy();
				info.add("shopName", s.get("companyName"));
				info.add("checkStatus", s.get("auditFlag"));
				out.content.add(gson.fromJson(info, ShopInfo.class));
			}
			return out;
		});

		server.register("queryChannelShopInfo", (in, token) -> {
			JsonObject shop = store.find(SHOPS, "id", Store.str(in, "id"));
			if (shop == null) {
				return BusinessServer.fail("商家不存在");
			}
			QueryChannelShopInfoOut out = BusinessServer.ok(gson.fromJson(shop, QueryChannelShopInfoOut.class));
			out.address = areaName(store, Store.str(shop, "areaId")) + nonNull(Store.str(shop, "address"));
			out.scopeType = "0".equals(Store.str(shop, "scopeType")) ? "企业单位" : "个体店面";
			out.scope = scopeName(store, Store.str(shop, "scopeId"));
			out.displayAuditFlag = "1".equals(Store.str(shop, "auditFlag")) ? "审核通过"
					: "2".equals(Store.str(shop, "auditFlag")) ? "审核未通过" : "待审核";
			return out;
		});

		// The shop is stored as developed by the account, in its company, waiting for audit.
		server.register("addChannelShop", (in, token) -> {
			JsonObject account = store.find(AccountServices.ACCOUNTS, "accountId", Store.str(in, "accountId"));
			if (account == null) {
				return BusinessServer.fail("账号不存在");
			}
			String username = Store.str(in, "username");
			if (store.find(SHOPS, "username", username) != null || store.find(AccountServices.ACCOUNTS, "username", username) != null) {
				return BusinessServer.fail("用户名已存在");
			}
			JsonObject shop = in.deepCopy();
			shop.remove("id");
			shop.addProperty("accountId", Store.str(account, "accountId"));
			shop.addProperty("personId", Store.str(account, "personId"));
			shop.addProperty("personName", Store.str(account, "realName"));
			shop.addProperty("companyId", Store.str(account, "companyId"));
			shop.addProperty("auditFlag", "0");
			shop.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			store.insert(SHOPS, "id", shop);
			AddChannelShopOut out = BusinessServer.ok(new AddChannelShopOut());
			out.retMsg = "添加成功";
			return out;
		});

		server.register("modifyChannelShop", (in, token) -> {
			JsonObject shop = store.find(SHOPS, "id", Store.str(in, "id"));
			if (shop == null) {
				return BusinessServer.fail("商家不存在");
			}
			for (String field : MODIFIABLE) {
				if (in.has(field) && !in.get(field).isJsonNull()) {
					shop.add(field, in.get(field));
				}
			}
			ModifyChannelShopOut out = BusinessServer.ok(new ModifyChannelShopOut());
			out.retMsg = "修改成功";
			return out;
		});

		// audit 1 passes, 2 rejects a shop of the auditor's company that is still waiting.
		server.register("auditChannelShop", (in, token) -> {
			JsonObject account = store.find(AccountServices.ACCOUNTS, "accountId", Store.str(in, "accountId"));
			JsonObject shop = store.find(SHOPS, "id", Store.str(in, "id"));
			String audit = Store.str(in, "audit");
			if (account == null || shop == null || !String.valueOf(Store.str(account, "companyId")).equals(Store.str(shop, "companyId"))) {
				return BusinessServer.fail("商家不存在");
			}
			if (!"0".equals(Store.str(shop, "auditFlag"))) {
				return BusinessServer.fail("该商家已审核");
			}
			if (!"1".equals(audit) && !"2".equals(audit)) {
				return BusinessServer.fail("审核结果有误");
			}
			shop.addProperty("auditFlag", audit);
			shop.addProperty("auditText", Store.str(in, "auditText"));
			shop.addProperty("auditAccountId", Store.str(account, "accountId"));
			AuditChannelShopOut out = BusinessServer.ok(new AuditChannelShopOut());
			out.retMsg = "审核成功";
			return out;
		});

		// The areas the account's channel company is the agent of.
		server.register("queryChannelAgentArea", (in, token) -> {
			JsonObject account = store.find(AccountServices.ACCOUNTS, "accountId", Store.str(in, "accountId"));
			String companyId = Store.str(account, "companyId");
			if (companyId == null) {
				return BusinessServer.fail("未找到所属渠道商");
			}
			QueryChannelAgentAreaOut out = BusinessServer.ok(new QueryChannelAgentAreaOut());
			out.agentAreaInfos = new ArrayList<QueryChannelAgentAreaOut.AgentAreaInfo>();
			for (JsonObject area : store.filter(AGENT_AREAS, "companyId", companyId)) {
				QueryChannelAgentAreaOut.AgentAreaInfo info = new QueryChannelAgentAreaOut.AgentAreaInfo();
				info.id = Long.valueOf(Store.str(area, "areaId"));
				info.fullName = areaName(store, Store.str(area, "areaId"));
				out.agentAreaInfos.add(info);
			}
			return out;
		});

		// scopeId 0 asks for the first-level categories, any other id for its sub-categories.
		server.register("queryScope", (in, token) -> {
			String parentId = Store.str(in, "scopeId");
			QueryScopeOut out = BusinessServer.ok(new QueryScopeOut());
			out.scopeInfos = new ArrayList<QueryScopeOut.ScopeInfo>();
			for (JsonObject scope : store.filter(SCOPES, "parentId", parentId == null ? "0" : parentId)) {
				out.scopeInfos.add(gson.fromJson(scope, QueryScopeOut.ScopeInfo.class));
			}
			return out;
		});
	}

	/** The names of the area and its parents, province first (e.g. 上海市上海市辖区浦东新区). */
	static String areaName(Store store, String areaId) {
		JsonObject area = store.find("areas", "id", areaId);
		if (area == null) {
			return "";
		}
		return areaName(store, Store.str(area, "parentId")) + Store.str(area, "name");
	}

	/** The category's name after its parent's (e.g. 餐饮美食/咖啡茶饮). */
	static String scopeName(Store store, String scopeId) {
		JsonObject scope = store.find(SCOPES, "scopeId", scopeId);
		if (scope == null) {
			return "";
		}
		String parent = scopeName(store, Store.str(scope, "parentId"));
		return parent.isEmpty() ? Store.str(scope, "scopeName") : parent + "/" + Store.str(scope, "scopeName");
	}

	static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
