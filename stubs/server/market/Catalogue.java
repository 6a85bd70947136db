package server.market;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The apps the market stand-in serves: each with its catalog (1 apps, 2 games), sub-catalog, tag,
 * version, download rank, update date and an APK whose bytes are made from the app's id. Lists are
 * filtered, sorted and paged from it; an app added or changed here shows in the next reply.
 */
public class Catalogue {

	/** One app of the catalogue. */
	public static class App {
		public int id;
		public String name;
		public String pkname;
		public String version;
		public long versionCode;
		public int catalog;
		public int subCatalog;
		public String subCatalogName;
		public int tagId;
		public int downloadRank;
		public String lastUpdateTime;
		public String signatureSha1;
		public String shortDesc;

		public App(int id, String name, String pkname, long versionCode, int catalog, int subCatalog,
				String subCatalogName, int tagId, int downloadRank, String lastUpdateTime) {
			this.id = id;
			this.name = name;
			this.pkname = pkname;
			this.versionCode = versionCode;
			this.version = (versionCode / 100) + "." + (versionCode % 100);
			this.catalog = catalog;
			this.subCatalog = subCatalog;
			this.subCatalogName = subCatalogName;
			this.tagId = tagId;
			this.downloadRank = downloadRank;
			this.lastUpdateTime = lastUpdateTime;
			this.signatureSha1 = "sig-" + pkname;
			this.shortDesc = name + " (" + subCatalogName + ")";
		}

		/** The APK's bytes: a fixed-size block derived from id and version. */
		public byte[] apk() {
			byte[] data = new byte[8192 + id * 16];
			long seed = id * 31L + versionCode;
			for (int i = 0; i < data.length; i++) {
				seed = seed * 6364136223846793005L + 1442695040888963407L;
				data[i] = (byte) (seed >>> 56);
			}
			return data;
		}
	}

	private final List<App> apps = new ArrayList<App>();

	/** A catalogue with a seed set of apps and games. */
	public Catalogue() {
		add(new App(101, "Quick Notes", "com.example.notes", 305, 1, 11, "Tools", 7, 9800, "2026-11-02 10:00:00"));
		add(new App(102, "Weather Now", "com.example.weather", 1207, 1, 11, "Tools", 7, 8700, "2026-12-01 08:30:00"));
		add(new App(103, "Photo Frame", "com.example.photo", 410, 1, 12, "Photography", 8, 7600, "2026-10-15 12:00:00"));
		add(new App(104, "City Map", "com.example.map", 2201, 1, 13, "Travel", 9, 9100, "2026-12-10 09:00:00"));
		add(new App(105, "Reader", "com.example.reader", 150, 1, 14, "Books", 8, 4300, "2026-09-20 18:00:00"));
		add(new App(106, "Music Box", "com.example.music", 902, 1, 15, "Music", 9, 6900, "2026-12-12 20:00:00"));
		add(new App(107, "File Keeper", "com.example.files", 511, 1, 11, "Tools", 7, 5200, "2026-08-01 07:00:00"));
		add(new App(201, "Block Puzzle", "com.example.blocks", 120, 2, 21, "Puzzle", 17, 9900, "2026-12-05 11:00:00"));
		add(new App(202, "Racer 3", "com.example.racer", 330, 2, 22, "Racing", 18, 8200, "2026-11-25 16:00:00"));
		add(new App(203, "Chess Club", "com.example.chess", 1010, 2, 21, "Puzzle", 17, 6100, "2026-07-14 14:00:00"));
		add(new App(204, "Tower Guard", "com.example.tower", 740, 2, 23, "Strategy", 19, 7300, "2026-12-14 19:00:00"));
		add(new App(205, "Word Hunt", "com.example.words", 215, 2, 21, "Puzzle", 18, 3900, "2026-06-30 10:00:00"));
	}

	public synchronized void add(App app) {
		apps.add(app);
	}

	public synchronized App byId(int id) {
		for (App a : apps) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	public synchronized App byPkname(String pkname) {
		for (App a : apps) {
			if (a.pkname.equals(pkname)) {
				return a;
			}
		}
		return null;
	}

	/** Apps of catalog (0: all), sub-catalog (0: all) and tag (0: all), in the given order. */
	public synchronized List<App> select(int catalog, int subCatalog, int tagId, Comparator<App> order) {
		List<App> out = new ArrayList<App>();
		for (App a : apps) {
			if ((catalog == 0 || a.catalog == catalog) && (subCatalog == 0 || a.subCatalog == subCatalog)
					&& (tagId == 0 || a.tagId == tagId)) {
				out.add(a);
			}
		}
		Collections.sort(out, order);
		return out;
	}

	/** Apps whose name or package contains q (case ignored), most downloaded first. */
	public synchronized List<App> search(String q) {
		List<App> out = new ArrayList<App>();
		String needle = q == null ? "" : q.toLowerCase(Locale.ENGLISH);
		for (App a : apps) {
			if (a.name.toLowerCase(Locale.ENGLISH).contains(needle) || a.pkname.contains(needle)) {
				out.add(a);
			}
		}
		Collections.sort(out, BY_RANK);
		return out;
	}

	/** The sub-catalogs of catalog, each with the first app's id as its logo source. */
	public synchronized List<App> subCatalogs(int catalog) {
		List<App> out = new ArrayList<App>();
		List<Integer> seen = new ArrayList<Integer>();
		for (App a : apps) {
			if (a.catalog == catalog && !seen.contains(a.subCatalog)) {
				seen.add(a.subCatalog);
				out.add(a);
			}
		}
		return out;
	}

	public static final Comparator<App> BY_RANK = new Comparator<App>() {
		@Override
		public int compare(App a, App b) {
			return b.downloadRank - a.downloadRank;
		}
	};

	public static final Comparator<App> BY_UPDATE = new Comparator<App>() {
		@Override
		public int compare(App a, App b) {
			return b.lastUpdateTime.compareTo(a.lastUpdateTime);
		}
	};

	public static <T> List<T> page(List<T> list, int page, int rows) {
		if (page < 1) {
			page = 1;
		}
		if (rows <= 0) {
			rows = 20;
		}
		int from = Math.min((page - 1) * rows, list.size());
		int to = Math.min(from + rows, list.size());
		return new ArrayList<T>(list.subList(from, to));
	}
}
