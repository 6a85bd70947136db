package server.market;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.market.Catalogue.App;
import server.market.MarketServer.Request;
import server.market.MarketServer.Route;

/**
 * Stand-in for the market's topic pages ("tagapp/tag/mobile/apps-motag/ID.json"): the apps tagged
 * with the topic's id, one group per sub-catalog, paged; "welcome-tag.json" (the must-have list)
 * is one group of the most downloaded apps. Replies are {"data":{"topic-apps":[{id,name,tagDesc,
 * tagApps:[app..]}]}}.
 */
final class TopicRoutes {

	private TopicRoutes() {
	}

	static void addTo(MarketServer server) {
		server.addRoute("tagapp/tag/mobile/apps-motag/", new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				int topic = MarketRoutes.idOf(r.path);
				List<App> apps = r.catalogue.select(0, 0, Math.max(topic, 0), Catalogue.BY_RANK);
				apps = Catalogue.page(apps, r.intParam("page", 1), r.intParam("rows", 20));
				try {
					Map<Integer, JSONObject> groups = new LinkedHashMap<Integer, JSONObject>();
					for (App a : apps) {
						int key = topic < 0 ? 0 : a.subCatalog;
						JSONObject group = groups.get(key);
						if (group == null) {
							String name = topic < 0 ? "Must-have" : a.subCatalogName;
							group = new JSONObject().put("id", key).put("name", name).put("tagDesc", name)
									.put("tagApps", new JSONArray());
							groups.put(key, group);
						}
						group.getJSONArray("tagApps").put(MarketRoutes.appJson(r, a));
					}
					JSONObject data = new JSONObject().put("topic-apps", new JSONArray(groups.values()));
					return new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
	}
}
