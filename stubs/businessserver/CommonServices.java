/*
 * Part of the stand-in for the app's business server (see BusinessServer): the common services
 * that several screens send, answered from the seed's "areas" collection (province → city →
 * district, each record naming its parentId; an area taken by a channel company names it).
 */
package businessserver;

import com.dorbebex.shopex.app.dto.common.QueryAreaOut;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class CommonServices {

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
	}
}
