/*
 * Part of the stand-in for the app's business server (see BusinessServer): the services of the
 * personal centre, the messages and the learn tab (queryChannelMessage, queryChannelMessageInfo,
 * modifyMessageState, changePassword, addFeedback, culihuiDownload, queryLearningFieldList),
 * answered from the seed's "messages" (each an account's, state "0" unread, "1" read),
 * "learning" (articles of a category) and "feedback" collections and its "accounts". The three
 * client download images are small PNG files beside this file, kept among the served files at
 * startup.
 */
package businessserver;

import com.dorbebex.shopex.app.dto.account.ChangePasswordOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelMessageInfoOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelMessageOut;
import com.dorbebex.shopex.app.dto.common.AddFeedbackOut;
import com.dorbebex.shopex.app.dto.common.CulihuiDownloadOut;
import com.dorbebex.shopex.app.dto.learning.QueryLearningFieldListOut;
import com.dorbebex.shopex.app.dto.shop.ModifyShopMessageStateOut;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class PersonalServices {

	static final String MESSAGES = "messages";
	static final String LEARNING = "learning";
	static final String FEEDBACK = "feedback";

	public static void register(BusinessServer server) {
		final Store store = server.store();
		final Gson gson = server.gson();
		for (String name : new String[] { "down_channel.png", "down_shop.png", "down_portal.png" }) {
			server.putFile(name, resource("/businessserver/" + name), "image/png");
		}

		server.register("queryChannelMessage", (in, token) -> {
			List<JsonObject> all = store.filter(MESSAGES, "accountId", Store.str(in, "accountId"));
			int pageSize = Store.num(in, "pageSize", 0);
			QueryChannelMessageOut out = BusinessServer.ok(new QueryChannelMessageOut());
			out.totalPage = totalPage(all.size(), pageSize);
			out.content = new ArrayList<QueryChannelMessageOut.ChannelMessage>();
			for (JsonObject m : Store.page(all, Store.num(in, "pageNumber", 1), pageSize)) {
				out.content.add(gson.fromJson(m, QueryChannelMessageOut.ChannelMessage.class));
			}
			return out;
		});

		server.register("queryChannelMessageInfo", (in, token) -> {
			JsonObject m = message(store, in, "id");
			return m == null ? BusinessServer.fail("消息不存在")
					: BusinessServer.ok(gson.fromJson(m, QueryChannelMessageInfoOut.class));
		});

		server.register("modifyMessageState", (in, token) -> {
			JsonObject m = message(store, in, "messageId");
			if (m == null) {
				return BusinessServer.fail("消息不存在");
			}
			m.addProperty("state", "1");
			ModifyShopMessageStateOut out = BusinessServer.ok(new ModifyShopMessageStateOut());
			out.retMsg = "消息已读";
			return out;
		});

		server.register("changePassword", (in, token) -> {
			JsonObject account = store.find(AccountServices.ACCOUNTS, "accountId", Store.str(in, "accountId"));
			if (account == null) {
				return BusinessServer.fail("账号不存在");
			}
			if (!Store.str(account, "password").equals(Store.str(in, "oldPassword"))) {
				return BusinessServer.fail("当前密码错误");
			}
			account.addProperty("password", Store.str(in, "newPassword"));
			ChangePasswordOut out = BusinessServer.ok(new ChangePasswordOut());
			out.retMsg = "密码修改成功";
			return out;
		});

		server.register("addFeedback", (in, token) -> {
			store.insert(FEEDBACK, "feedbackId", in.deepCopy());
			AddFeedbackOut out = BusinessServer.ok(new AddFeedbackOut());
			out.retMsg = "提交反馈成功";
			return out;
		});

		server.register("culihuiDownload", (in, token) -> {
			CulihuiDownloadOut out = BusinessServer.ok(new CulihuiDownloadOut());
			out.channelUrl = server.url() + "/files/down_channel.png";
			out.shopUrl = server.url() + "/files/down_shop.png";
			out.portalUrl = server.url() + "/files/down_portal.png";
			return out;
		});

		server.register("queryLearningFieldList", (in, token) -> {
			List<JsonObject> all = store.filter(LEARNING, "articleCategoryId", Store.str(in, "articleCategoryId"));
			int pageSize = Store.num(in, "pageSize", 0);
			QueryLearningFieldListOut out = BusinessServer.ok(new QueryLearningFieldListOut());
			out.totalPage = totalPage(all.size(), pageSize);
			out.content = new ArrayList<QueryLearningFieldListOut.LearningFieldList>();
			for (JsonObject a : Store.page(all, Store.num(in, "pageNumber", 1), pageSize)) {
				out.content.add(gson.fromJson(a, QueryLearningFieldListOut.LearningFieldList.class));
			}
			return out;
		});
	}

	/** The account's message whose id is in the request's idField; null when none. */
	private static JsonObject message(Store store, JsonObject in, String idField) {
		String accountId = Store.str(in, "accountId");
		for (JsonObject m : store.filter(MESSAGES, "id", Store.str(in, idField))) {
			if (accountId != null && accountId.equals(Store.str(m, "accountId"))) {
				return m;
			}
		}
		return null;
	}

	/** Pages of pageSize needed for count records (one page when pageSize is 0 or less). */
	private static long totalPage(int count, int pageSize) {
		return pageSize <= 0 ? 1 : (count + pageSize - 1) / pageSize;
	}

	private static byte[] resource(String path) {
		try (InputStream in = PersonalServices.class.getResourceAsStream(path)) {
			if (in == null) {
				throw new IllegalStateException("classpath resource " + path + " is missing");
			}
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
