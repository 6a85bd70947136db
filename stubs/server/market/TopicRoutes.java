package server.market;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
 * tagApps:[app..]}]}}; "tagapp/topic-apps/ID.json" is one such group. The topic list
 * ("labelortag-parent-list.json") names each tag of the catalogue.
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
		// A topic by id: the apps tagged with it; the two topics the detail page asks for its related
		// apps hold the catalog's most downloaded apps (1037 apps, 1036 games). One group, paged.
		server.addRoute("tagapp/topic-apps/", new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				int topic = MarketRoutes.idOf(r.path);
				int catalog = topic == 1037 ? 1 : topic == 1036 ? 2 : 0;
				List<App> apps = r.catalogue.select(catalog, 0, catalog == 0 ? Math.max(topic, 0) : 0, Catalogue.BY_RANK);
				try {
					JSONArray tagApps = new JSONArray();
					for (App a : Catalogue.page(apps, r.intParam("page", 1), r.intParam("rows", 20))) {
						tagApps.put(MarketRoutes.appJson(r, a));
					}
					JSONObject group = new JSONObject().put("id", topic).put("name", "Topic " + topic)
							.put("tagDesc", "Topic " + topic).put("tagApps", tagApps);
					JSONObject data = new JSONObject().put("topic-apps", new JSONArray().put(group));
					return new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		// The topics (tags) of the catalogue, paged: each named after its first app's sub-catalog,
		// with that app's icon.
		server.addRoute("tagapp/tag/mobile/labelortag-parent-list.json", new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				Map<Integer, App> tags = new LinkedHashMap<Integer, App>();
				for (App a : r.catalogue.select(0, 0, 0, Catalogue.BY_RANK)) {
					if (!tags.containsKey(a.tagId)) {
						tags.put(a.tagId, a);
					}
				}
				try {
					JSONArray data = new JSONArray();
					for (App a : Catalogue.page(new ArrayList<App>(tags.values()), r.intParam("page", 1),
							r.intParam("rows", 20))) {
						String icon = r.host + "img/" + a.id + ".png";
						data.put(new JSONObject().put("id", a.tagId).put("name", a.subCatalogName)
								.put("tagDesc", a.subCatalogName).put("catalog", a.catalog).put("pid", a.catalog)
								.put("bigPics", icon).put("mediumPics", icon).put("smallPics", icon));
					}
					return new JSONObject().put("total", tags.size()).put("data", data).toString()
							.getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
	}
}
