/*
 * Part of the stand-in for the app's business server (see BusinessServer): the recommendation
 * services of the goods and channel screens (recommendProduct, recommendProductInfo,
 * setProductBrokerage, queryRecommendProductList, recommendChannel, queryRecommendChannelList),
 * answered from the seed's "products" and "recommendChannels" collections. Each record names the
 * accountId that recommended it; displayAuditFlag is the audit state as the lists read it
 * (goods: "0" refused, "1" pending, "2" passed; channels: "0" pending, "1" passed, "2" refused).
 */
package businessserver;

import com.dorbebex.shopex.app.dto.channel.QueryRecommendChannelListOut;
import com.dorbebex.shopex.app.dto.channel.QueryRecommendProductListOut;
import com.dorbebex.shopex.app.dto.channel.RecommendChannelOut;
import com.dorbebex.shopex.app.dto.channel.RecommendProductInfoOut;
import com.dorbebex.shopex.app.dto.channel.RecommendProductOut;
import com.dorbebex.shopex.app.dto.channel.SetProductBrokerageOut;
import com.dorbebex.shopex.app.dto.channel.bean.RecommendChannelInfo;
import com.dorbebex.shopex.app.dto.channel.bean.RecommendProductInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class RecommendServices {

	static final String PRODUCTS = "products";
	static final String CHANNELS = "recommendChannels";

	public static void register(BusinessServer server) {
		final Store store = server.store();
		final Gson gson = server.gson();

		server.register("recommendProduct", (in, token) -> {
			JsonObject account = store.find(AccountServices.ACCOUNTS, "accountId", Store.str(in, "accountId"));
			if (account == null) {
				return BusinessServer.fail("账号不存在");
			}
			JsonObject product = Store.without(in);
			product.remove("id");
			product.addProperty("personName", Store.str(account, "realName"));
			product.addProperty("displayAuditFlag", "1");
			store.insert(PRODUCTS, "id", product);
			RecommendProductOut out = BusinessServer.ok(new RecommendProductOut());
			out.retMsg = "推荐成功，等待审核";
			return out;
		});

		server.register("queryRecommendProductList", (in, token) -> {
			List<JsonObject> all = store.filter(PRODUCTS, "accountId", Store.str(in, "accountId"));
			QueryRecommendProductListOut out = BusinessServer.ok(new QueryRecommendProductListOut());
			out.content = new ArrayList<RecommendProductInfo>();
			for (JsonObject r : Store.page(all, Store.num(in, "pageNumber", 1), Store.num(in, "pageSize", 0))) {
				out.content.add(gson.fromJson(r, RecommendProductInfo.class));
			}
			out.total = (long) all.size();
			out.totalPage = totalPage(all.size(), Store.num(in, "pageSize", 0));
			return out;
		});

		// auditFlag is the audit state as the details screen shows it; role "1" (a manager,
		// roleId 1 or 8) may give the salesmen their share of a passed product's brokerage.
		server.register("recommendProductInfo", (in, token) -> {
			JsonObject product = store.find(PRODUCTS, "id", Store.str(in, "id"));
			if (product == null) {
				return BusinessServer.fail("礼品不存在");
			}
			RecommendProductInfoOut out = BusinessServer.ok(gson.fromJson(product, RecommendProductInfoOut.class));
			String flag = Store.str(product, "displayAuditFlag");
			out.auditFlag = "2".equals(flag) ? "已通过" : "0".equals(flag) ? "未通过" : "审核中";
			out.role = isManager(store, Store.str(in, "accountId")) ? "1" : "2";
			return out;
		});

		server.register("setProductBrokerage", (in, token) -> {
			JsonObject product = store.find(PRODUCTS, "id", Store.str(in, "id"));
			if (product == null) {
				return BusinessServer.fail("礼品不存在");
			}
			if (!isManager(store, Store.str(in, "accountId"))) {
				return BusinessServer.fail("没有分配佣金的权限");
			}
			if (!"2".equals(Store.str(product, "displayAuditFlag"))) {
				return BusinessServer.fail("礼品未通过审核，不能分配佣金");
			}
			int share = Store.num(in, "personBrokerage", 0);
			if (share < 1 || share > 100) {
				return BusinessServer.fail("分配范围为1-100");
			}
			product.addProperty("personBrokerage", String.valueOf(share));
			SetProductBrokerageOut out = BusinessServer.ok(new SetProductBrokerageOut());
			out.retMsg = "分配成功";
			return out;
		});

		// The area must be a district that no channel company holds yet.
		server.register("recommendChannel", (in, token) -> {
			JsonObject account = store.find(AccountServices.ACCOUNTS, "accountId", Store.str(in, "accountId"));
			if (account == null) {
				return BusinessServer.fail("账号不存在");
			}
			JsonObject area = store.find("areas", "id", Store.str(in, "areaId"));
			if (area == null || Store.str(area, "companyId") == null) {
				return BusinessServer.fail("请选择代理区");
			}
			if (!"0".equals(Store.str(area, "companyId"))) {
				return BusinessServer.fail("该区域已有渠道商");
			}
			JsonObject channel = Store.without(in);
			channel.remove("id");
			channel.addProperty("personName", Store.str(account, "realName"));
			channel.addProperty("displayAuditFlag", "0");
			store.insert(CHANNELS, "id", channel);
			RecommendChannelOut out = BusinessServer.ok(new RecommendChannelOut());
			out.retMsg = "推荐成功，等待审核";
			return out;
		});

		server.register("queryRecommendChannelList", (in, token) -> {
			List<JsonObject> all = store.filter(CHANNELS, "accountId", Store.str(in, "accountId"));
			QueryRecommendChannelListOut out = BusinessServer.ok(new QueryRecommendChannelListOut());
			out.content = new ArrayList<RecommendChannelInfo>();
			for (JsonObject r : Store.page(all, Store.num(in, "pageNumber", 1), Store.num(in, "pageSize", 0))) {
				out.content.add(gson.fromJson(r, RecommendChannelInfo.class));
			}
			out.total = (long) all.size();
			out.totalPage = totalPage(all.size(), Store.num(in, "pageSize", 0));
			return out;
		});
	}

	private static boolean isManager(Store store, String accountId) {
		String roleId = Store.str(store.find(AccountServices.ACCOUNTS, "accountId", accountId), "roleId");
		return "1".equals(roleId) || "8".equals(roleId);
	}

	private static long totalPage(int total, int pageSize) {
		return pageSize <= 0 ? 1 : (total + pageSize - 1) / pageSize;
	}
}
