package server.market;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import server.market.Catalogue.App;
import server.market.MarketServer.Request;
import server.market.MarketServer.Route;

/**
 * The market API paths the stand-in knows: app lists (top, new, most downloaded, hot, time line,
 * recommended, by tag, related, the privilege topic), search and its suggestions, app detail (by id, or by package),
 * the category list and its label grid, the installed-app upgrade check, APK downloads, app icons, the search page's
 * hot words and the upgrade page's promotion. Each reply is built from the catalogue and the request's parameters.
 */
final class MarketRoutes {

	private MarketRoutes() {
	}

	static void addTo(MarketServer server) {
		server.addRoute("rankMonthTop.json", list(Catalogue.BY_RANK));
		server.addRoute("r/hot.json", list(Catalogue.BY_RANK));
		server.addRoute("countdownload.json", list(Catalogue.BY_RANK));
		server.addRoute("increment.json", list(Catalogue.BY_UPDATE));
		server.addRoute("mobile/app-timeline-list.json", list(Catalogue.BY_UPDATE));
		server.addRoute("mobile/appReclist.json", list(Catalogue.BY_RANK));
		server.addRoute("catalog/labelortag-app-list.json", list(Catalogue.BY_RANK));
		// The privilege topic, shown as banners: the most downloaded apps, named by "appId" and "appName".
		server.addRoute("mobile/privilegwealapp.json", new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				try {
					JSONArray data = new JSONArray();
					for (App a : Catalogue.page(r.catalogue.select(0, 0, 0, Catalogue.BY_RANK), r.intParam("page", 1),
							r.intParam("rows", 20))) {
						data.put(appJson(r, a).put("appId", a.id).put("appName", a.name));
					}
					return new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		Route search = new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				List<App> found = r.catalogue.search(r.params.get("q"));
				return listReply(r, found, r.intParam("page", 1), r.intParam("rows", 20));
			}
		};
		server.addRoute("s/searchWithSimilarApp.json", search);
		server.addRoute("s/search.json", search);
		server.addRoute("s/searchTapp.json", search);
		// Suggestions while typing: the names of the matching apps, and the best match to download at once.
		server.addRoute("s/quickTipsWithDirectLoad.json", new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				String q = r.params.containsKey("q") ? r.params.get("q") : "";
				List<App> found = r.catalogue.search(q);
				try {
					JSONArray words = new JSONArray();
					for (App a : Catalogue.page(found, 1, 10)) {
						words.put(a.name);
					}
					JSONArray direct = new JSONArray();
					if (!found.isEmpty()) {
						direct.put(appJson(r, found.get(0)));
					}
					return new JSONObject().put("keyword", q).put("data", words).put("manualApps", direct)
							.put("result", new JSONObject().put("code", 0).put("msg", "ok")).toString()
							.getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		server.addRoute("app/getAppRelative/", new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				App app = r.catalogue.byId(idOf(r.path));
				if (app == null) {
					return null;
				}
				List<App> same = r.catalogue.select(app.catalog, app.subCatalog, 0, Catalogue.BY_RANK);
				same.remove(app);
				return listReply(r, same, 1, 20);
			}
		});
		server.addRoute("app/", new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				App app = r.catalogue.byId(idOf(r.path));
				if (app == null && r.params.containsKey("pkname")) {
					// "app/0.json?pkname=...": the app knows only the package.
					app = r.catalogue.byPkname(r.params.get("pkname"));
				}
				if (app == null) {
					return null;
				}
				try {
					JSONObject data = appJson(r, app);
					// The page opened by package knows the app's id only from here.
					data.put("appId", app.id);
					data.put("description", app.shortDesc);
					data.put("updateInfo", "Version " + app.version);
					return new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		server.addRoute("catalog/catalog-list.json", new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				try {
					JSONArray data = new JSONArray();
					for (int pid = 1; pid <= 2; pid++) {
						JSONArray catalogs = new JSONArray();
						for (App a : r.catalogue.subCatalogs(pid)) {
							catalogs.put(new JSONObject().put("id", a.subCatalog).put("name", a.subCatalogName)
									.put("logoUrl", r.host + "img/" + a.id + ".png"));
						}
						data.put(new JSONObject().put("pid", pid).put("catalog", catalogs));
					}
					return new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		server.addRoute("catalog/label-recommend-list.json", new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				// One label entry (type 2) per tag of the catalog's apps (other catalog numbers: all).
				int catalog = r.intParam("catalog", 0);
				List<App> apps = r.catalogue.select(catalog == 1 || catalog == 2 ? catalog : 0, 0, 0, Catalogue.BY_RANK);
				try {
					JSONArray data = new JSONArray();
					List<Integer> seen = new java.util.ArrayList<Integer>();
					for (App a : apps) {
						if (!seen.contains(a.tagId)) {
							seen.add(a.tagId);
							data.put(new JSONObject().put("id", a.tagId).put("name", a.subCatalogName)
									.put("catalog", a.catalog).put("type", 2).put("hot", seen.size() == 1)
									.put("typeIdOrName", String.valueOf(a.tagId)));
						}
					}
					return new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		Route upgrades = new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				return upgradeReply(r);
			}
		};
		server.addRoute("apkListNewPatchWithSjzs.json", upgrades);
		server.addRoute("apkListNewPatch.json", upgrades);
		TopicRoutes.addTo(server);
		server.addRoute("ts/cms/market_search_hotwords/01.json", new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				return hotWordsReply(r);
			}
		});
		// One app by its package (the cards that offer a named app).
		server.addRoute("app4cm/get-app.json", new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				App app = r.catalogue.byPkname(r.params.get("pkName"));
				if (app == null) {
					return null;
				}
				try {
					JSONObject data = appJson(r, app).put("logoHdUrl", r.host + "img/" + app.id + ".png");
					return new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		// The upgrade page's promotion (activity CDN): the latest updated app, opening its detail page (type 2).
		server.addRoute("ts/cms/market_update_promo/01.json", new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				try {
					JSONArray data = new JSONArray();
					for (App a : Catalogue.page(r.catalogue.select(0, 0, 0, Catalogue.BY_UPDATE), 1, 1)) {
						String img = r.host + "img/" + a.id + ".png";
						data.put(new JSONObject().put("type", 2).put("title", a.name).put("target", String.valueOf(a.id))
								.put("img1080", img).put("img720", img).put("img480", img));
					}
					return new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		// An app's icon: a plain square in its catalog's colour (apps blue, games orange).
		server.addRoute("img/", new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				App app = r.catalogue.byId(idOf(r.path));
				if (app == null) {
					return null;
				}
				BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = icon.createGraphics();
				g.setColor(new Color(app.catalog == 2 ? 0xE67E22 : 0x2E86DE));
				g.fillRect(0, 0, 48, 48);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(icon, "png", out);
				return out.toByteArray();
			}
		});
		server.addRoute("apk/", new Route() {
			@Override
			public byte[] answer(Request r) {
				App app = r.catalogue.byId(idOf(r.path));
				return app == null ? null : app.apk();
			}
		});
	}

	/**
	 * A list route: catalog/cataLog (1 apps, 2 games, other numbers such as the total ranking's 120:
	 * all), subCatalog and tagId filter, order sorts, page and rows page.
	 */
	static Route list(final Comparator<App> order) {
		return new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				int catalog = r.intParam("catalog", r.intParam("cataLog", 0));
				List<App> apps = r.catalogue.select(catalog == 1 || catalog == 2 ? catalog : 0, r.intParam("subCatalog", 0),
						r.intParam("tagId", 0), order);
				return listReply(r, apps, r.intParam("page", 1), r.intParam("rows", 20));
			}
		};
	}

	static byte[] listReply(Request r, List<App> apps, int page, int rows) throws IOException {
		try {
			JSONArray data = new JSONArray();
			for (App a : Catalogue.page(apps, page, rows)) {
				data.put(appJson(r, a));
			}
			JSONObject root = new JSONObject().put("total", apps.size()).put("data", data)
					.put("result", new JSONObject().put("code", 0).put("msg", "ok"));
			return root.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	static JSONObject appJson(Request r, App a) throws JSONException {
		return new JSONObject().put("id", a.id).put("name", a.name).put("pkname", a.pkname)
				.put("version", a.version).put("versionCode", a.versionCode).put("size", a.apk().length)
				.put("catalog", a.catalog).put("subCatalog", a.subCatalog).put("subCatalogName", a.subCatalogName)
				.put("downloadRank", a.downloadRank).put("lastUpdateTime", a.lastUpdateTime)
				.put("signatureSha1", a.signatureSha1).put("marketAppId", a.id).put("shortDesc", a.shortDesc)
				.put("logoUrl", r.host + "img/" + a.id + ".png")
				.put("downloadUrl", r.host + "apk/" + a.id + ".apk");
	}

	/**
	 * The search page's hot words (on the activity CDN's "ts/cms/" path): the ten most downloaded
	 * apps, each with its icon and the colours of its catalog (apps blue, games orange).
	 */
	static byte[] hotWordsReply(Request r) throws IOException {
		try {
			JSONArray data = new JSONArray();
			for (App a : Catalogue.page(r.catalogue.select(0, 0, 0, Catalogue.BY_RANK), 1, 10)) {
				data.put(new JSONObject().put("appId", String.valueOf(a.id)).put("appName", a.name)
						.put("iconUrl", r.host + "img/" + a.id + ".png").put("fontColor", "#FFFFFF")
						.put("backgroundColor", a.catalog == 2 ? "#E67E22" : "#2E86DE"));
			}
			return new JSONObject().put("data", data)
					.put("result", new JSONObject().put("code", 0).put("msg", "ok")).toString()
					.getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The upgrade check: the body lists installed apps ({"data":[{"pkName","versionCode"},..]},
	 * gzip-compressed or as the "params" form field); the reply maps each package the catalogue
	 * has in a higher version to that version.
	 */
	static byte[] upgradeReply(Request r) throws IOException {
		String text = r.params.get("params");
		if (text == null) {
			text = new String(gunzipOrSelf(r.body), StandardCharsets.UTF_8);
		}
		try {
			JSONArray installed = new JSONObject(text).getJSONArray("data");
			JSONObject data = new JSONObject();
			for (int i = 0; i < installed.length(); i++) {
				JSONObject item = installed.getJSONObject(i);
				App app = r.catalogue.byPkname(item.optString("pkName"));
				if (app != null && app.versionCode > item.optLong("versionCode")) {
					data.put(app.pkname, appJson(r, app));
				}
			}
			return new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			return null;
		}
	}

	private static byte[] gunzipOrSelf(byte[] body) throws IOException {
		if (body.length < 2 || (body[0] & 0xff) != 0x1f || (body[1] & 0xff) != 0x8b) {
			return body;
		}
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The number in the last path part, e.g. 12 for "app/12.json" or "apk/12.apk"; -1 if none. */
	static int idOf(String path) {
		String last = path.substring(path.lastIndexOf('/') + 1);
		int dot = last.indexOf('.');
		try {
			return Integer.parseInt(dot < 0 ? last : last.substring(0, dot));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

}
