/*
 * Part of the stand-in for the app's business server (see BusinessServer): the services of the
 * company's salesmen that system management, the employee screens, the shop assignment and the
 * employee card send, answered from the seed's "persons" collection (a salesman: id, companyId,
 * accountId when he has a login, and the fields the screens read) and the "shops" collection
 * (a shop names its salesman in personId/personName).
 */
package businessserver;

import com.dorbebex.shopex.app.dto.channel.AddChannelPersonOut;
import com.dorbebex.shopex.app.dto.channel.AssignPersonOut;
import com.dorbebex.shopex.app.dto.channel.AssignPersonToChannelShopOut;
import com.dorbebex.shopex.app.dto.channel.DelChannelPersonOut;
import com.dorbebex.shopex.app.dto.channel.GenerateEmpInfoQRCodeOut;
import com.dorbebex.shopex.app.dto.channel.ModifyChannelPersonOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelPersonBusinessCardOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelPersonInfoOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelPersonListOut;
import com.dorbebex.shopex.app.dto.channel.UpdateChannelPersonCommissionOut;
import com.dorbebex.shopex.app.dto.channel.bean.PersonInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

public class PersonServices {

	static final String PERSONS = "persons";
	static final String SHOPS = "shops";

	public static void register(BusinessServer server) {
		final Store store = server.store();
		final Gson gson = server.gson();

		// The salesmen of the asking account's company; hasShops "1" when a shop names him.
		server.register("queryChannelPersonList", (in, token) -> {
			String companyId = companyOf(store, in);
			if (companyId == null) {
				return BusinessServer.fail("未找到所属渠道商");
			}
			QueryChannelPersonListOut out = BusinessServer.ok(new QueryChannelPersonListOut());
			out.content = new ArrayList<PersonInfo>();
			for (JsonObject person : store.filter(PERSONS, "companyId", companyId)) {
				JsonObject info = person.deepCopy();
				info.addProperty("hasShops", store.filter(SHOPS, "personId", Store.str(person, "id")).isEmpty() ? "0" : "1");
				out.content.add(gson.fromJson(info, PersonInfo.class));
			}
			out.total = (long) out.content.size();
			out.totalPage = 1L;
			return out;
		});

		// A new salesman of the account's company, with the fields sent and a login; the username is unique.
		server.register("addChannelPerson", (in, token) -> {
			String companyId = companyOf(store, in);
			if (companyId == null) {
				return BusinessServer.fail("未找到所属渠道商");
			}
			String username = Store.str(in, "username");
			if (store.find(AccountServices.ACCOUNTS, "username", username) != null || store.find(PERSONS, "username", username) != null) {
				return BusinessServer.fail("用户名已存在");
			}
			JsonObject person = Store.without(in, "accountId", "password");
			person.addProperty("companyId", companyId);
			person.addProperty("position", "业务员");
			store.insert(PERSONS, "id", person);
			// His login: a salesman's account (roleId 2) with the username and password typed.
			JsonObject account = CommonServices.insertAccount(store, in, companyId, "2", "1");
			account.addProperty("personId", Store.str(person, "id"));
			account.addProperty("realName", Store.str(person, "name"));
			person.addProperty("accountId", Store.str(account, "accountId"));
			AddChannelPersonOut out = BusinessServer.ok(new AddChannelPersonOut());
			out.retMsg = "添加成功";
			return out;
		});

		server.register("delChannelPerson", (in, token) -> {
			String companyId = companyOf(store, in);
			String id = Store.str(in, "id");
			if (store.remove(PERSONS, p -> id != null && id.equals(Store.str(p, "id")) && companyId != null
					&& companyId.equals(Store.str(p, "companyId"))) == 0) {
				return BusinessServer.fail("业务员不存在");
			}
			DelChannelPersonOut out = BusinessServer.ok(new DelChannelPersonOut());
			out.retMsg = "删除成功";
			return out;
		});

		server.register("queryChannelPersonInfo", (in, token) -> {
			JsonObject person = personOf(store, in, "id");
			if (person == null) {
				return BusinessServer.fail("业务员不存在");
			}
			return BusinessServer.ok(gson.fromJson(person, QueryChannelPersonInfoOut.class));
		});

		// Every field sent (but the ids) replaces the stored one; the ratio only when a number.
		server.register("modifyChannelPerson", (in, token) -> {
			JsonObject person = personOf(store, in, "id");
			if (person == null) {
				return BusinessServer.fail("业务员不存在");
			}
			for (Map.Entry<String, JsonElement> e : Store.without(in, "accountId", "id", "commissionRatio").entrySet()) {
				person.add(e.getKey(), e.getValue());
			}
			setCommission(person, Store.str(in, "commissionRatio"));
			ModifyChannelPersonOut out = BusinessServer.ok(new ModifyChannelPersonOut());
			out.retMsg = "修改成功";
			return out;
		});

		server.register("updateChannelPersonCommission", (in, token) -> {
			JsonObject person = personOf(store, in, "id");
			if (person == null) {
				return BusinessServer.fail("业务员不存在");
			}
			setCommission(person, Store.str(in, "commissionRatio"));
			UpdateChannelPersonCommissionOut out = BusinessServer.ok(new UpdateChannelPersonCommissionOut());
			out.retMsg = "修改成功";
			return out;
		});

		// The assign screen asks with the shop's id for the salesmen to pick from and the one the
		// shop has now ("" when none).
		server.register("assignPersonToChannelShop", (in, token) -> {
			JsonObject shop = store.find(SHOPS, "id", Store.str(in, "id"));
			String companyId = companyOf(store, in);
			if (shop == null || companyId == null) {
				return BusinessServer.fail("商家不存在");
			}
			AssignPersonToChannelShopOut out = BusinessServer.ok(new AssignPersonToChannelShopOut());
			out.personId = Store.str(shop, "personId") == null ? "" : Store.str(shop, "personId");
			out.assignPersonInfoList = new ArrayList<AssignPersonToChannelShopOut.AssignPersonInfo>();
			for (JsonObject person : store.filter(PERSONS, "companyId", companyId)) {
				AssignPersonToChannelShopOut.AssignPersonInfo info = new AssignPersonToChannelShopOut.AssignPersonInfo();
				info.personId = Store.str(person, "id");
				info.personName = Store.str(person, "name");
				info.personPhone = Store.str(person, "mobilePhone");
				out.assignPersonInfoList.add(info);
			}
			return out;
		});

		// The assign screen sends the shop's id in companyId and the picked salesman in personId.
		server.register("assignPerson", (in, token) -> {
			JsonObject shop = store.find(SHOPS, "id", Store.str(in, "companyId"));
			JsonObject person = personOf(store, in, "personId");
			if (shop == null || person == null) {
				return BusinessServer.fail(shop == null ? "商家不存在" : "业务员不存在");
			}
			shop.addProperty("personId", Store.str(person, "id"));
			shop.addProperty("personName", Store.str(person, "name"));
			AssignPersonOut out = BusinessServer.ok(new AssignPersonOut());
			out.retMsg = "分配成功";
			return out;
		});

		// The card of the salesman whose account is queryAccountId.
		server.register("queryChannelPersonBusinessCard", (in, token) -> {
			JsonObject person = personOfAccount(store, Store.str(in, "queryAccountId"));
			if (person == null) {
				return BusinessServer.fail("未找到业务员信息");
			}
			QueryChannelPersonBusinessCardOut out = BusinessServer.ok(new QueryChannelPersonBusinessCardOut());
			out.photo = Store.str(person, "inchPicture");
			out.name = Store.str(person, "name");
			out.memberPersonId = Store.str(person, "id");
			out.position = Store.str(person, "position");
			out.phone = Store.str(person, "mobilePhone");
			out.channelName = Store.str(store.find(AccountServices.COMPANIES, "companyId", Store.str(person, "companyId")), "companyName");
			out.channelAreaName = areaNames(store, Store.str(person, "companyId"));
			return out;
		});

		// The QR code of the card carries the card's data as text.
		server.register("generateEmpInfoQRCode", (in, token) -> {
			JsonObject person = personOfAccount(store, Store.str(in, "accountId"));
			if (person == null) {
				return BusinessServer.fail("未找到业务员信息");
			}
			GenerateEmpInfoQRCodeOut out = BusinessServer.ok(new GenerateEmpInfoQRCodeOut());
			out.qrCode = "姓名:" + Store.str(person, "name") + ";工号:" + Store.str(person, "id") + ";电话:" + Store.str(person, "mobilePhone")
					+ ";渠道:" + Store.str(store.find(AccountServices.COMPANIES, "companyId", Store.str(person, "companyId")), "companyName");
			return out;
		});
	}

	/** The company of the account named by the request's accountId; null when none. */
	static String companyOf(Store store, JsonObject in) {
		return Store.str(store.find(AccountServices.ACCOUNTS, "accountId", Store.str(in, "accountId")), "companyId");
	}

	/** The salesman of the account's company whose id is the request's field; null when none. */
	private static JsonObject personOf(Store store, JsonObject in, String idField) {
		JsonObject person = store.find(PERSONS, "id", Store.str(in, idField));
		String companyId = companyOf(store, in);
		return person != null && companyId != null && companyId.equals(Store.str(person, "companyId")) ? person : null;
	}

	private static JsonObject personOfAccount(Store store, String accountId) {
		return store.find(PERSONS, "id", Store.str(store.find(AccountServices.ACCOUNTS, "accountId", accountId), "personId"));
	}

	/** Stores a ratio sent as text as a number (QueryChannelPersonInfoOut reads an Integer). */
	private static void setCommission(JsonObject person, String ratio) {
		if (ratio != null && ratio.matches("\\d+")) {
			person.addProperty("commissionRatio", Integer.parseInt(ratio));
		}
	}

	/** The names of the areas the company holds, joined by "、". */
	private static String areaNames(Store store, String companyId) {
		StringBuilder names = new StringBuilder();
		for (JsonObject area : store.filter("areas", "companyId", companyId)) {
			names.append(names.length() == 0 ? "" : "、").append(Store.str(area, "name"));
		}
		return names.toString();
	}
}
