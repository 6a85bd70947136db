/*
 * Shows a recommendation set: a title, a More link, and a non-scrolling grid of apps taken from a
 * CategoryBean. Grid taps open the app detail screen through handleAppClick. The More link calls
 * handleCategoryClick, which opens a list screen for type 0; for type 2 it opens a URL, launches
 * an installed package, or falls back to the detail screen. Screens start through UiInstance on
 * the parent activity when there is one, otherwise on the hosting activity, so the context must be
 * an Activity. The PathTracker from bind is tagged with source 2 before navigating, and stats are
 * reported through KInfocHelper.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CategoryBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailListAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.NoScrollGridView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RecommendSetLayout extends LinearLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Context context = null;

	private TextView titleView = null;

	private TextView moreView = null;

	private NoScrollGridView gridView = null;

	private AppDetailListAdapter adapter;

	private PathTracker pathTracker;

	private CategoryBean category = null;

	private ArrayList<AppInfo> items = null;

	/**
	 * Read only when the grid adapter is first created; later setSourceIndex calls do not reach an
	 * existing adapter.
	 */
	private int sourceIndex = -1;

	public RecommendSetLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public RecommendSetLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public RecommendSetLayout(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViews();
	}

	private void findViews() {
		this.titleView = ((TextView) findViewById(IdRes.recommend_title));
		this.moreView = ((TextView) findViewById(IdRes.recommend_more));
		this.gridView = ((NoScrollGridView) findViewById(IdRes.recommend_grid));

		this.gridView.setOnItemClickListener(this);
		// Negative spacing draws the grid columns 10dp closer together.
		this.gridView.setHorizontalSpacing(UiUtil.dpToPx(this.context, -10.0F));

		this.moreView.setOnClickListener(this);
	}

	public void bind(AppInfo appInfo, boolean visible,
			PathTracker pathTracker, PopupWindowHost host) {
		// Data that is not a CategoryBean is ignored, so the previous binding stays.
		if ((appInfo instanceof CategoryBean)) {
			this.category = ((CategoryBean) appInfo);
			this.pathTracker = pathTracker;
			this.titleView.setText(appInfo.getName());
			if (this.category != null) {
				this.items = this.category.getItems();
			}
			// The adapter is built once, with the host and tracker of the first bind; later binds
			// only replace its items.
			if (this.adapter == null) {
				int topListMode = 2;
				String curKeyword = null;
				this.adapter = new AppDetailListAdapter(host, this.context,
						topListMode, this.sourceIndex, this.pathTracker,
						curKeyword);

				this.gridView.setAdapter(this.adapter);
			}

			this.adapter.setItems(this.items);
		}
	}

	@Override
	public void onClick(View v) {
		// Uses the category from the latest bind, which is null before any bind.
		handleCategoryClick(this.category);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes items directly, the same list the adapter shows.
		if (this.items != null) {
			int index = position;
			AppInfo apk = this.items.get(index);
			int softId = apk.getId();
			handleAppClick(index, apk, softId, false);
		}
	}

	public void handleCategoryClick(CategoryBean category) {
		// Type 0 opens a list screen and type 2 handles links and packages; any other type does
		// nothing.
		if (category.getType() == 0) {
			int areaCode = category.getStatArea();
			HashMap<String, String> data = new HashMap();
			data.put("dataPath", category.getPatchLoadUrl());
			data.put("parameters", category.getSubtitle());

			// Week and date are added only when an update time is set; a time of 0 leaves them
			// out.
			if (category.getUpdateTime() > 0L) {
				Date d = new Date(category.getUpdateTime());
				String week = StringUtil.getWeekdayName(d);
				String date = StringUtil.formatMonthDay(d);
				data.put("week", week);
				data.put("date", date);
			}

			data.put("title", category.getName());
			data.put("areacode", String.valueOf(category.getStatArea()));
			int tabid = 0;
			int tabitem = 0;
			// Only area 3107 adds the from tag and nonzero tab ids; other areas report tab 0 and
			// item 0.
			if (areaCode == 3107) {
				data.put("from", "From_App_Recm_List");
				tabid = 7;
				tabitem = 6;
			}
			this.pathTracker.setSource(2);

			// The parent activity is preferred when this activity is embedded in another one. The
			// cast requires an Activity context.
			Activity parent = ((Activity) this.context).getParent();
			if (parent != null) {
				UiInstance.getInstance().startActivity(19, 1, data,
						this.pathTracker, parent);
			} else {
				UiInstance.getInstance().startActivity(19, 1, data,
						this.pathTracker, (Activity) this.context);
			}
			KInfocHelper.reportMarketAppTab(tabitem, category.getName(), tabid,
					0);
		} else if (category.getType() == 2) {
			String packageName = category.getUrl();
			String url = category.getPatchLoadUrl();
			// If the package is blank or not a listed browser, an http(s) URL opens through a VIEW
			// intent. Otherwise the package is launched, or its detail screen opens if it is
			// missing.
			if (StringUtil.isBlank(packageName)
					|| !isBrowserPackage(packageName)) {
				if (isHttpUrl(url)) {
					boolean isBrowserInstalled = com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper
							.isPackageInstalled("com.drarivik.browser_fast");
					openUrl(url, isBrowserInstalled, "com.drarivik.browser_fast");
				} else {
					launchPackage(packageName, category);
				}
			} else if (com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper
					.isPackageInstalled(packageName)) {
				int action = 0;
				if (isHttpUrl(url)) {
					openUrl(url, true, packageName);
					action = 27;
				} else {
					com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper
							.launchApp(packageName, this.context);
					action = 28;
				}
				String apppage = packageName;
				// Underscores become spaces in the reported page name.
				apppage = apppage.replace("_", " ");
				// getCount() serves as the soft id here and in the detail-screen fallbacks.
				int softid = category.getCount();
				int areacode = category.getStatArea();
				String content1 = category.getName();
				int site = category.getPosition();
				reportEvent(softid, apppage, areacode, content1, site, action);
			} else {
				// The download type is set before the detail screen opens for the missing package.
				category.setDownLoadType(-2);
				int newPos = category.getPosition();
				handleAppClick(newPos, category, category.getCount(), true);
			}
		}
	}

	/**
	 * Copies the app's fields into AppDetailData and opens the detail screen. append is true for
	 * category fallbacks: the name then goes into the category title instead of the app name, and
	 * otherwise the category title is "n".
	 */
	private void handleAppClick(int adapterPos, AppInfo app, int softId,
			boolean append) {
		AppDetailData data = new AppDetailData();
		data.setSoftId(softId);
		data.setCatalog(app.getCatalog());
		data.setDownloadType(app.getDownLoadType());
		// The position is reported 1-based, so grid item 0 becomes 1.
		data.setPosition(adapterPos + 1);
		data.setSourceType(15);

		if (!append)
			data.setAppName(app.getName());

		data.setDownloadCount(app.getDownloadRankInt());
		data.setLastUpdateTime(app.getLastUpdateTime());
		data.setVersion(app.getVersion());
		data.setSize(String.valueOf(app.getSize()));
		data.setPatchSize(String.valueOf(app.getPatchSize2()));
		// Needs a bound category even when the app comes from the grid.
		data.setArea(this.category.getStatArea());

		if (append) {
			data.setCategoryTitle(app.getName());
		} else {
			String categoryTitle = "n";
			data.setCategoryTitle(categoryTitle);
		}
		String categoryName = "n";
		data.setCategoryName(categoryName);
		Activity parent = ((Activity) this.context).getParent();
		// With a null tracker, the source tag is skipped and null is passed on.
		if (this.pathTracker != null)
			this.pathTracker.setSource(2);

		if (parent != null)
			UiInstance.getInstance().startActivity(1, 1, data,
					this.pathTracker, parent);
		else {
			UiInstance.getInstance().startActivity(1, 1, data,
					this.pathTracker, (Activity) this.context);
		}
		SearchResultItemListener.findSectionIndex(-1);
	}

	public void setSourceIndex(int sourceIndex) {
		this.sourceIndex = sourceIndex;
	}

	private void launchPackage(String packageName, CategoryBean category) {
		boolean installed = com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper
				.isPackageInstalled(packageName);
		if (installed) {
			com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper
					.launchApp(packageName, this.context);
		} else {
			category.setDownLoadType(-2);
			handleAppClick(category.getPosition(), category,
					category.getCount(), true);
		}
	}

	private boolean isBrowserPackage(String packageName) {
		// Only exact matches count, so any other spelling is not treated as a listed browser.
		boolean is = packageName.equals("com.drarivik.browser")
				|| packageName.equals("com.drarivik.browser_fast")
				|| packageName.equals("com.ksmobile.cb");

		return is;
	}

	private boolean isHttpUrl(String url) {
		// The scheme may appear anywhere in the string, not only as a prefix, and a null url is
		// not a URL.
		if (url != null && (url.contains("http://") || url.contains("https://"))) {
			return true;
		}
		return false;
	}

	private void openUrl(String url, boolean fastInstalled, String packageName) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		// When fastInstalled is false no package is set, and the system chooses the handler.
		if (fastInstalled) {
			intent.setPackage(packageName);
		}
		intent.addCategory("android.intent.category.DEFAULT");
		// NEW_TASK lets the intent start from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(intent);
	}

	private void reportEvent(int softid, String apppage, int areacode,
			String content1, int site, int action) {
		Bundle bundle = new Bundle();
		// "n" fills the fields that have no value for this event.
		bundle.putString("tabname", "n");
		bundle.putInt("softid", softid);
		bundle.putInt("area", areacode);
		bundle.putString("apppage", apppage);
		bundle.putString("content1", content1);
		bundle.putString("content2", "n");
		bundle.putInt("site", site);
		bundle.putInt("action", action);
		KInfocHelper.reportTabShowBundle(bundle);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}

	public void release() {
		// The adapter reference is kept, so a later bind reuses the same adapter.
		if (this.adapter != null)
			this.adapter.release();
	}
}
