/*
 * Shows a grid of apps for the selected sub-catalog, loaded page by page from AppRequestManager,
 * under a title bar that opens a category popup and slides in or out as the user drags the grid.
 * loadData asks for page 1 and loadNextPage asks for later pages, and both pass this fragment as
 * the ResultCallback. onResult then fills the adapter, advances page and sets hasMore, while
 * handleError chooses between the retry view and an error footer. Touch and scroll listeners on
 * the grid drive showBar, hideBar and next-page loading, and the click listeners turn taps into
 * detail navigation, downloads and StatReporter events. The network listener registered in
 * onCreate is removed in onDestroy.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.AnimRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallChecker;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppLog;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppItem;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppTrackingBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogResult;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.AppListPopup;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.SelectionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialog;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.report.StatReporter;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类页面
 */
@SuppressLint("ValidFragment")
public class CatalogFragment extends BaseFragment implements
		NetworkChangeListener, ResultCallback {
	
	/**
	 * When true, the first page result opens the category popup once, guarded by the
	 * first_into_novel setting, and asks the handler to close it three seconds later.
	 */
	public static boolean showIntro = false;
	/**
	 * Static, so one popup is shared by every instance of this fragment; onDestroy sets it to null
	 * so the next showCatalogPopup builds a new one.
	 */
	static AppListPopup catalogPopup;
	/**
	 * Name of the selected category, sent as content1 in detail and download reports; it holds "n"
	 * until a category name is set.
	 */
	String currentCatalog = "n";
	private ViewGroup contentContainer;
	/** 网络出错时显示的视图 */
	RetryView retryView;
	/** 标题栏，点击时弹出分类列表 */
	RelativeLayout catalogBar;
	/** 标题文本框 */
	TextView titleView;
	
	public ImageView headerIcon;
	public ImageView expandButton;

	/** 应用列表 */
	GridView gridView;
	/** 应用列表适配器 */
	NovelCatalogAdapter adapter;
	/** 动画 */
	private Animation showAnim, hideAnim, showAnimInstant, hideAnimInstant;
	/** 视图加载触发页码 */
	private int triggerPage = 3;
	/** 每页行数 */
	int rowsPerPage = 18;
	/** 当前页码 */
	int page = 1;
	/** 当前子分类ID */
	String subCatalog = "";
	/** 分类列表缓存 */
	private ArrayList<AppItem> categories = new ArrayList<AppItem>();
	/** 当前分类下的应用列表缓存 */
	private ArrayList<AppInfo2> apps = new ArrayList<AppInfo2>();
	/** 触摸起始纵坐标 */
	float scrollStartY = 0;
	/** 滚动距离阈值 */
	private final float scrollThreshold = 10;
	/** 标题栏当前是否显示 */
	boolean barShown = false;
	/** 是否还有更多数据 */
	boolean hasMore = true;
	/** 前一个页码是否返回满额数据 */
	boolean pageFull = false;
	/** 是否启用动画 */
	private boolean animationEnabled = true;
	/**
	 * Passed as the listener argument to the DownloadManager2 and UpgradeDialog calls in
	 * downloadClickListener.
	 */
	PopupCallback appTopTenListener = null;
	/**
	 * Built in initTabs; its last tab is renamed when a sub-catalog is chosen, and its action and
	 * path are copied into download beans and detail dispatches.
	 */
	PathTracker tabBar;
	boolean loaded = true;

	/**
	 * The touch listener shows the bar only while this list is non-empty, and onResult drops its
	 * last element when the adapter has a footer.
	 */
	ArrayList<AppInfo2> pendingApps = new ArrayList<AppInfo2>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets NetworkChangeNotify receive connectivity changes; onDestroy removes the
		// registration.
		ConnectionChangedReceiver.registerNetworkListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is assigned inside initViews, so initViews must run before the return.
		initViews(inflater, container);
		return rootView;
	}

	private View rootView;

	public void initViews(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater
				.inflate(LayoutIds.catalog_fragment, container, false);
		// setContainerVisible toggles this container and each of its direct children together.
		contentContainer = (ViewGroup) rootView.findViewById(IdRes.loading_layout);

		ViewStub errorViewStub = (ViewStub) rootView.findViewById(IdRes.retry_view_stub);
		// Shown by loadData and handleError for the no-network and no-data states; its retry
		// callback reloads page 1.
		retryView = new RetryView(errorViewStub);
		headerIcon = (ImageView) rootView.findViewById(IdRes.header_icon);
		gridView = (GridView) rootView.findViewById(IdRes.app_grid);

		if (gridView != null) {
			gridView.setScrollingCacheEnabled(false);
		}

		expandButton = (ImageView) rootView.findViewById(IdRes.expand_button);

		// initTabs runs here, before any popup, tap or selection can read tabBar.
		initTabs();
		adapter = new NovelCatalogAdapter(this, getActivity());
		adapter.setRetryListener(refreshListener);

		gridView.setAdapter(adapter);
		gridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The listener returns false for every event, so the grid still scrolls and this
				// code only watches drags. A scrollStartY of 0 means there is no reference point
				// yet, and ACTION_UP restores that state.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollStartY = 0;
                    
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (scrollStartY == 0) {
						// The first move after a reset only records the reference point. A finger
						// exactly at y 0 also looks like a reset.
						scrollStartY = event.getY();
					} else if (event.getY() == scrollStartY) {
						// 位置未变化，不处理
					} else if (event.getY() - scrollStartY > scrollThreshold) {// 向下滑动超过阈值
						// Example: reference 100, move to 115 gives +15 > 10, so the bar may show
						// and the reference becomes 115; a later move to 103 gives -12 < -10 and
						// hides it. Each step re-bases the reference, so the threshold applies per
						// step and not to the whole drag.
						scrollStartY = event.getY();

						// Showing the bar also makes the bar and title focusable and clickable
						// again, so expandListener can open the popup.
						if (!barShown && pendingApps.size() > 0) {
							showBar();
							catalogBar.setFocusable(true);
							catalogBar.setClickable(true);
							titleView.setFocusable(true);
							titleView.setClickable(true);
							expandButton
									.setBackgroundResource(DrawableRes.expand_arrow_closed);

						}
					} else if (event.getY() - scrollStartY < -scrollThreshold) {// 向上滑动超过阈值
						scrollStartY = event.getY();

						// Hiding makes the bar and title non-clickable, so the popup cannot be
						// opened while the bar is animating away.
						if (barShown) {
							hideBar();
							catalogBar.setFocusable(false);
							catalogBar.setClickable(false);
							titleView.setFocusable(false);
							titleView.setClickable(false);

						}
					}
				}
				return false;
			}
		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Image loading, which onPause pauses, resumes each time scrolling stops.
					FaceImageManager.getInstance().resume();

					// The bottom is reached when the last visible index plus one equals the item
					// count. Example: 21 apps plus the trailing null entry give a count of 22, so
					// last index 21 triggers.
					if (view.getLastVisiblePosition() + 1 == view.getCount()) {

						if (hasMore) {

							loadNextPage();

						} else {

							// The last-page toast appears only once; the lastDownpage setting
							// stays true until a sub-catalog is picked in the popup.
							if (!AppSettings.getBoolean("lastDownpage")) {

								Toast.makeText(getActivity(),
										StringRes.last_page_tip,
										Toast.LENGTH_SHORT).show();
								AppSettings.setBoolean(
										"lastDownpage", true);
							}

							// At the end of the list the bar is brought back so the user can
							// switch category.
							showBar();
						}

					} else {
						FaceImageManager.getInstance().resume();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		retryView.setRetryListener(new RetryCallback() {

			@Override
			public void onRetry() {
				retryView.hide();
				// Passing true delays the no-network view by 500 ms if the network is still down.
				loadData(true);
			}
		});

		titleView = (TextView) rootView.findViewById(IdRes.catalog_title);
		catalogBar = (RelativeLayout) rootView.findViewById(IdRes.catalog_bar);
		titleView.setOnClickListener(expandListener);
		catalogBar.setOnClickListener(expandListener);
		// The instant variants load the same resources with zero duration. Only showAnim and
		// hideAnim get listeners that change visibility and click handling when they end.
		showAnim = AnimationUtils.loadAnimation(getActivity(),
				AnimRes.bar_show);
		hideAnim = AnimationUtils.loadAnimation(getActivity(),
				AnimRes.bar_hide);
		showAnimInstant = AnimationUtils.loadAnimation(getActivity(),
				AnimRes.bar_show);
		showAnimInstant.setDuration(0);
		hideAnimInstant = AnimationUtils.loadAnimation(getActivity(),
				AnimRes.bar_hide);
		hideAnimInstant.setDuration(0);

		// fillAfter keeps the bar at its final animated position after each animation.
		showAnim.setFillAfter(true);
		hideAnim.setFillAfter(true);
		hideAnimInstant.setFillAfter(true);

		showAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility and the click listener change only when an animation ends, so the bar
				// becomes tappable once it is fully shown and loses expandListener once it is
				// hidden.
				catalogBar.setVisibility(View.VISIBLE);
				catalogBar.setOnClickListener(expandListener);
			}
		});

		hideAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				catalogBar.setVisibility(View.GONE);
				catalogBar.setOnClickListener(null);
			}
		});
	}

	/**
	 * 显示分类下拉列表
	 */
	final void showCatalogPopup() {
		// Built lazily on first show with the categories list held at that moment; later onResult
		// calls assign a new list to the field but not to the existing popup.
		if (catalogPopup == null) {
			catalogPopup = new AppListPopup(getActivity(), categories,
					tabBar);
			SelectionCallback callback = new SelectionCallback() {

				@Override
				public void onItemSelected(int action, AppItem item) {
					if (catalogPopup != null) {
						catalogPopup.hide();
					}
					// Action 1 only closes the popup, resets the arrow and reports; action 2
					// switches to the chosen sub-catalog.
					if (1 == action) {
						expandButton
								.setBackgroundResource(DrawableRes.expand_arrow_closed);
						reportEvent(0, "n", "n", 1, 7);
					} else if (2 == action) {
						titleView.setText(item.getName());
						currentCatalog = item.getName();
						expandButton
								.setBackgroundResource(DrawableRes.expand_arrow_closed);

						subCatalog = item.getCatalogId();
						// Resetting page to 1 lets loadData send a first-page request; pageFull
						// and scrollStartY are cleared to match a fresh list.
						page = 1;
						// Clearing lastDownpage lets the last-page toast show again for the new
						// sub-catalog.
						if (AppSettings.getBoolean("lastDownpage")) {
							AppSettings.setBoolean("lastDownpage", false);
						}

						showTabTitle(item);

						scrollStartY = 0;
						pageFull = false;

						if (catalogPopup != null) {
							// The grid stays hidden until onResult makes it visible for the new
							// sub-catalog's data.
							gridView.setVisibility(View.GONE);
						}

						adapter.setHasFooter(false);
						loadData(false);
						reportEvent(0, item.getName(), "n", item.index
								+ 1, 2);
						// The path string is "3_" followed by the root tab name, the catalog tab
						// name and the chosen item name, joined by underscores.
						StatReporter.reportPath("3_"+getActivity().getResources().getString(StringRes.tab_root_name)+"_"
								+getActivity().getResources().getString(StringRes.tab_catalog_name)+"_"+item.getName());
					}
				}
			};
			catalogPopup.setSelectionCallback(callback);
		}
		expandButton
				.setBackgroundResource(DrawableRes.expand_arrow_open);
		Context ctx = getActivity();
		// Offset below the bar is its height plus the top margin and tab bar height, minus the
		// popup shadow. Example: bar 48 px, margin 4, tab bar 40 and shadow 6 give 86 px.
		int popupOffset = catalogBar.getHeight()
				+ ctx.getResources().getDimensionPixelSize(
						DimenRes.popup_top_margin)
				+ ctx.getResources().getDimensionPixelSize(
						DimenRes.tab_bar_height)
				- ctx.getResources().getDimensionPixelSize(
						DimenRes.popup_shadow_height);

		catalogPopup.show(catalogBar, popupOffset);
		reportEvent(0, "n", "n", 1, 6);
	}

	/**
	 * The null checks let the handler and the back key call this even if the popup or button was
	 * never created; the arrow is always reset to closed.
	 */
	public void dismissPopup() {
		if (catalogPopup != null) {
			catalogPopup.hide();
		}
		if (expandButton != null) {
			expandButton.setBackgroundResource(DrawableRes.expand_arrow_closed);

		}
	}

	/**
	 * 初始化tab信息
	 */
	private void initTabs() {
		tabBar = new PathTracker();
		// Three levels: root, catalog and sub-catalog. showTabTitle renames the last one to the
		// chosen item.
		ArrayList<TabItem> state = new ArrayList<TabItem>();
		state.add(new TabItem(getActivity().getString(
				StringRes.tab_root_name), 11, 5));
		state.add(new TabItem(getActivity().getString(
				StringRes.tab_catalog_name), 270, 26));
		state.add(new TabItem(getActivity().getString(
				StringRes.tab_sub_name), 270, 26));
		tabBar.setTabs(state);
	}

	private void scheduleNotify() {
		// Sends handler message 1, an adapter refresh, after 1500 ms when the network state is 3
		// and after 5000 ms otherwise.
		int delay = (3 == ConnectionChangedReceiver
				.getNetworkState(getActivity())) ? 1500 : 5000;
		handler.sendEmptyMessageDelayed(1, delay);
	}

	private void showTabTitle(AppItem item) {
		tabBar.getLastTab().setName(item.getName());
	}

	/**
	 * Packs one stat event into a Bundle with fixed tabname, area 1300 and content2. title and tab
	 * fill apppage and content1, and site and action come from the caller.
	 */
	final void reportEvent(int softid, String title, String tab, int site,
			int action) {
		Bundle report = new Bundle();
		report.putString("tabname", "n");
		report.putInt("softid", softid);
		report.putInt("area", 1300);
		report.putString("apppage", title);
		report.putString("content1", tab);
		report.putString("content2", "n");

		report.putInt("site", site);
		report.putInt("action", action);
		StatReporter.report(report);
	}

	/**
	 * 在当前分类下加载数据
	 * 
	 * @param flag
	 *            是否带有延迟
	 */
	public void loadData(boolean flag) {
		// Only page 1 is requested here, and loadNextPage handles later pages. With a network,
		// requestFirstPage later calls onResult, and the loading container is shown in the
		// meantime.
		if (NetworkUtils.isNetworkAvailable(DaemonApplication.mContext)) {

			// The contentContainer check means no request is sent before initViews has run.
			if (page == 1 && contentContainer != null) {
				AppRequestManager.getInstance().requestFirstPage(rowsPerPage, this,
						36, buildRequestParams());
				setContainerVisible(true);
				retryView.hide();
			}
		} else if (page == 1) {
			setContainerVisible(true);
			retryView.show(RetryView.RetryViewType.NoNetwork,
					flag ? 500 : 0);
		}
	}

	/**
	 * 加载下一页
	 */
	final void loadNextPage() {
		// Without a network the footer switches to state 3 with a toast, while the grid and title
		// stay visible so already loaded items remain.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			AppRequestManager.getInstance().requestPage(rowsPerPage, this,
					36, buildRequestParams());
		} else {
			setContainerVisible(false);
			titleView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.VISIBLE);
			if (adapter != null) {
				adapter.setFooterState(3);
				Toast.makeText(getActivity(), StringRes.network_unavailable,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 构造应用列表的请求参数
	 */
	private HashMap<String, Object> buildRequestParams() {
		// Rows are fixed at 21, the same count onResult uses to decide whether more pages exist;
		// rowsPerPage is passed to the request methods separately.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("subCatalog", subCatalog);
		params.put("page", page);
		params.put("rows", 21);
		return params;
	}

	@Override
	public void onResult(int action, final int resultCode,
			final Response response) {
		// Replies that arrive after the activity is gone are dropped before any view is touched.
		if (isActivityGone()) {
			return;
		}

		if (Response.ResponseCode.Succeed == response.getResponseCode()
				&& response.getData() != null) {

			if (adapter != null) {
				// Footer state 0 replaces an earlier error state 3 once data arrives.
				adapter.setFooterState(0);
			}

			setContainerVisible(false);
			retryView.hide();

			CatalogResult result = (CatalogResult) response.getData();
			// Each successful reply replaces both caches with the lists from the new
			// CatalogResult.
			categories = result.getCategories();
			apps = result.getApps();

			catalogBar.setFocusable(true);
			catalogBar.setClickable(true);
			titleView.setFocusable(true);
			titleView.setClickable(true);
			gridView.setVisibility(View.VISIBLE);

			if (adapter.hasFooter() && pendingApps.size() > 0) {
				pendingApps.remove(pendingApps.size() - 1);
			}

			// An empty first page clears the adapter, hides the grid and goes through handleError,
			// which shows the no-data view while the network is up.
			if (apps != null && apps.size() == 0 && page == 1) {

				adapter.setData(apps);
				adapter.notifyDataSetChanged();
				gridView.setVisibility(View.GONE);
				handleError(resultCode, 1, response); // empty data
			} else {

				// For the first page, hasMore is taken from the size before the null entry is
				// appended. Example: 21 apps give hasMore true and a 22-entry list, and 15 apps
				// give hasMore false.
				if (1 == page) {
					if (!AppSettings.getBoolean("first_into_novel")
							&& showIntro) {
						showCatalogPopup();
						if (categories.size() > 0) {

							titleView.setText(categories.get(0).getName());
							currentCatalog = categories.get(0).getName();
						}

						AppSettings.setBoolean("first_into_novel",
								true);
						handler.sendEmptyMessageDelayed(0, 3 * 1000);
					}

					if (apps.size() >= 21) {
						hasMore = true;
						pageFull = true;
					} else {
						hasMore = false;
						pageFull = false;

					}
					// The trailing null entry goes with setHasFooter(true), and the scroll
					// listener's bottom check counts it.
					apps.add(null);
					adapter
							.setHasFooter(true);
					adapter.setData(apps);
					adapter.notifyDataSetInvalidated();
					catalogBar.setVisibility(View.VISIBLE);
					// Queues a delayed adapter refresh through handler message 1.
					scheduleNotify();
				}
				
				// For any page, an empty title is filled with the first category's name.
				if (StringUtil.isBlank(titleView.getText()
						.toString()) && categories.size() > 0) {
					titleView.setText(categories.get(0).getName());
					currentCatalog = categories.get(0).getName();
				}

				// For later pages, fewer than 21 apps marks the last page, so the footer is
				// removed and hasMore cleared before appending.
				if (1 < page) {
					if (result.getApps().size() >= 21) {
						hasMore = true;
					} else {
						adapter
								.setHasFooter(false);
						hasMore = false;
					}

					adapter.appendData(apps, hasMore);
				}
				// page advances after every non-empty success, so the next buildRequestParams asks
				// for the following page.
				page++;

			}

		} else {

			handleError(resultCode, 1, response);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// userVisible is inherited from BaseFragment; while it is false, resuming loads page 1
		// here instead of waiting for setPageIndex.
		if (!userVisible) {
			loadData(false);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing hides the popup and stops image loading; the scroll listener resumes loading
		// when scrolling next stops.
		if (catalogPopup != null) {
			catalogPopup.hide();
		}
		FaceImageManager.getInstance().pause();
	}

	/**
	 * 隐藏标题栏
	 */
	final void hideBar() {
		// barShown prevents repeated starts: only a hidden bar animates in, and only a shown bar
		// animates out.
		if (animationEnabled && barShown) {
			catalogBar.startAnimation(hideAnim);
			barShown = false;
		}
	}

	/**
	 * 显示标题栏
	 */
	final void showBar() {
		if (animationEnabled && !barShown) {
			catalogBar.startAnimation(showAnim);
			barShown = true;
		}
	}
	
	@Override
    public boolean onKeyEvent(KeyEvent event){
     // Only the first down event of the back key is consumed, and only while the popup is showing;
     // every other key event goes to the superclass.
     if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
      if(catalogPopup != null && catalogPopup.isShowing()){
           dismissPopup();
           return true;
          }      
      }
     
     return super.onKeyEvent(event);  
	}

	/**
	 * Left empty, so progress updates passed to this method change nothing here.
	 */
	@Override
	public void onStateChange(int percent, int taskStatus, int state,
			long patchSize, long totalSize) {
	}

	@Override
	public void NetworkChangeNotify(int paramInt) {
		// State 4 only shows a toast. State 3 hides the retry view, shows the bar while
		// first_into_novel is still false, and calls loadData, which acts only when page is 1.
		if (paramInt == 4) {
			Toast.makeText(getActivity(), StringRes.network_unavailable, Toast.LENGTH_SHORT)
					.show();
		} else if (paramInt == 3) {
			retryView.hide();

			if (!AppSettings.getBoolean("first_into_novel")) {
				showBar();
			}
			loadData(false);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the cached lists; clearing the static popup reference makes a later fragment
		// build its own popup.
		if (categories != null && categories.size() > 0) {
			categories.clear();
		}
		if (apps != null && apps.size() > 0) {
			apps.clear();
		}

		catalogPopup = null;
		ConnectionChangedReceiver.unregisterNetworkListener(this);
	}

	public void handleError(int resultCode, int type, Object param1) {
		switch (type) {
		case 1:
			// Page 1 failures switch to a full-screen retry view; failures on later pages only set
			// footer state 3 and show a toast.
			if (1 == page) {
				if (NetworkUtils.isNetworkAvailable(getActivity())) {

					// Only a Response argument leads to the no-data view. A null argument
					// changes no view here.
					if (param1 instanceof Response) {

						Response resp = (Response) param1;

						// A GZipError on page 1 turns GZip off in settings and repeats the request
						// with requestPage, returning before any view changes; that request's
						// reply comes back through onResult.
						if (Response.ResponseCode.GZipError == resp.getResponseCode()
								&& page == 1) {
							AppSettings.setNeedGZip(false);

							AppRequestManager.getInstance().requestPage(rowsPerPage, this,
									36,
									buildRequestParams());
							return;
						}
						setContainerVisible(false);
						retryView.show(RetryView.RetryViewType.NoData);
					}
				} else {
					setContainerVisible(false);
					retryView.show(RetryView.RetryViewType.NoNetwork);
				}
			} else {
				if (adapter != null) {
					adapter.setFooterState(3);
					Toast.makeText(getActivity(), StringRes.network_unavailable,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * triggerPage defaults to 3; setPageIndex loads data when the host reports that index.
	 */
	public void setTriggerPage(int page) {
		this.triggerPage = page;
	}

	/**
	 * Passed as rowsPerPage to both request methods.
	 */
	public void setPageRows(int rows) {
		this.rowsPerPage = rows;
	}

	@Override
	public void setPageIndex(int paramInt) {
		// Before onResume has run, the visibility flag is cleared so that the next onResume
		// performs the load.
		if (!resumed) {
			userVisible = false;
			return;
		}

		// Example: with triggerPage 3, index 3 marks the fragment visible and loads page 1, and
		// any other index does nothing.
		if (paramInt == triggerPage) {
			userVisible = true;
			loadData(false);
		}
	}

	/** 0：关闭分类弹窗；1：刷新列表 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 comes from the first-run popup three seconds after it opens; message 1
			// comes from scheduleNotify.
			if (msg.what == 0) {
				dismissPopup();
			} else if (1 == msg.what) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			}

		}
	};

	/**
	 * 根据条目图标在屏幕上的位置构造下载动画参数
	 */
	private AppActionCallback applyCategoryTab(ItemViewHolder holder) {
		// Returns null when there is no holder or no icon view; otherwise it captures the icon's
		// on-screen x and y, its width and height, and its drawable.
		AppActionCallback callback = null;
		if (holder != null) {
			AppIconImageView targetIcon = holder.appView.getIconView();
			int[] loc = new int[2];
			if (targetIcon != null) {
				targetIcon.getLocationOnScreen(loc);
				callback = new AppActionCallback(loc[0], loc[1],
						targetIcon.getWidth(), targetIcon
								.getHeight(),
						targetIcon.getDrawable());
			}
		}
		return callback;
	}

	final int getItemCount() {
		// Category count plus one, taken from the popup once it exists; it is added to item
		// positions to form report site numbers. Example: 8 categories and tapped position 0 give
		// site 0 + 1 + 9 = 10.
		int popupCount = (catalogPopup == null) ? categories.size()
				: catalogPopup.getCategoryCount();
		popupCount += 1;
		return popupCount;
	}

	/**
	 * Set at construction time, so the debounce ignores a download tap within 500 ms of the
	 * fragment's creation.
	 */
	long lastClickTime = System.currentTimeMillis();

	/**
	 * 应用条目点击事件
	 */
	View.OnClickListener appClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The bean and its position are read from tags on the tapped view.
			AppInfo2 app = (AppInfo2) v.getTag(IdRes.tag_app_bean);
			
			int position = (Integer) v.getTag(IdRes.tag_position);

			AppDetailInfo detail = new AppDetailInfo();
			detail.setId(app.getId());
			detail.setCatalog(app.getCatalog());
			detail.setDownloadType(app.getDownLoadType());
			detail.setName(app.getName());
			detail.setDownloadRank(app.getDownloadRankInt());
			detail.setLastUpdateTime(app.getLastUpdateTime());
			detail.setVersion(app.getVersion());
			// Positions are stored and reported 1-based.
			detail.setPosition(position + 1);
			detail.setSize(String.valueOf(app.getSize()));
			detail.setPatchSize(String.valueOf(app.getPatchSize2()));

			detail.setArea(1300);
			detail.setContent1(currentCatalog);
			detail.setContent2("n");
			if (tabBar != null) {

				AppLog.debug("path","adapter click--->"+tabBar.getPath());
				tabBar.setAction(2);
			}
			// Dispatches through the parent activity when the hosting activity has one, and
			// through the fragment's own activity otherwise.
			Activity root = getActivity().getParent();

			if (root != null) {

				ActionDispatcher.getInstance().dispatch(1,
						1, detail, tabBar, root);

			} else {

				ActionDispatcher.getInstance().dispatch(1,
						1, detail, tabBar,
						getActivity());
			}

			reportEvent(app.getId(), app.getName(), currentCatalog,
					position + 1 + getItemCount(),
					2);

		}
	};

	/**
	 * 下载按钮点击事件
	 */
	View.OnClickListener downloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 防抖
			synchronized (this) {
				// Taps less than 500 ms apart are dropped. Example: with taps at t, t+300 and
				// t+600 ms, the second is ignored and the third passes, since lastClickTime stayed
				// at t.
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastClickTime > 500) {
					lastClickTime = currentTime;
				} else {
					return;
				}
			}

			/** 隐藏输入法 */
			BasicActivity.hideInputMethod(getActivity(), v);
			AppInfo2 app = (AppInfo2) v.getTag(IdRes.tag_download_bean);

			// Upgrade-list beans get app action 5 and path action 11; other beans get 3 and 9.
			if (app.isUpgradeListbean()) {

				app.setAction(5);
				if (tabBar != null) {
					tabBar.setAction(11);
				}
			} else {
				app.setAction(3);

				if (tabBar != null) {
					tabBar.setAction(9);
				}
			}

			ItemViewHolder holder = (ItemViewHolder) v.getTag();
			int position = (Integer) v.getTag(IdRes.tag_position);

			if (tabBar != null) {
				app.setTab1(tabBar.getTab1());
				app.setPath(tabBar.getPath());
			}
			app.setPosition(position + 1);
			// Tracking data records area 1300, the current catalog, and a site equal to the
			// 1-based position plus getItemCount().
			AppTrackingBean report = new AppTrackingBean();

			report.setArea(1300);
			report.setContent1(currentCatalog);
			report.setContent2("n");
			report.setApppage("n");
			int site = app.getPosition() + getItemCount();
			report.setSite(site);
			app.setReportData(report);

			int reportAction = 0;
			app.setDownloadTime(System.currentTimeMillis() / 1000);

			// Branches on download type, and each branch sets the action reported at the end: type
			// 0 patch download 13, type 1 plain download 14, type 2 gives 9, type 3 gives 11, and
			// type -2 gives 10 or 8. Any other type keeps 0 and is still reported.
			if (app.getDownLoadType() == 0) {

				DownloadManager2.getInstance().startPatchDownload(app);
				reportAction = 13;
			} else if (app.getDownLoadType() == 1) {

				DownloadManager2.getInstance().startDownload(app, null, null, null);

				reportAction = 14;
			} else if (app.getDownLoadType() == 2) {

				// For type 2, upgrade beans with signature type 1 or 2 open a dialog with the
				// matching tip instead of downloading.
				if (app.getSignatureType() == 1 && app.isUpgradeListbean()) {
					UpgradeDialog.show(app, StringRes.upgrade_signature_type1_tip,
							StringRes.dialog_positive, StringRes.dialog_negative, null, null,
							null, tabBar, null);
				} else if (app.getSignatureType() == 2
						&& app.isUpgradeListbean()) {
					UpgradeDialog.show(app, StringRes.upgrade_signature_type2_tip,
							StringRes.dialog_positive, StringRes.dialog_negative, null, null,
							null, tabBar, null);
				} else {
					DownloadManager2.getInstance().download(getActivity(), app, false,
							true, appTopTenListener,
							applyCategoryTab(holder), null, true);
				}
				reportAction = 9;
			} else if (app.getDownLoadType() == 3) {

				// Type 3 downloads only when the package is not installed, but the event is
				// reported either way.
				if (!AppInstallChecker.isInstalled(app.getPkname(), getActivity())) {

					DownloadManager2.getInstance().download(getActivity(), app, false,
							true, appTopTenListener,
							applyCategoryTab(holder), null, true);
				}
				reportAction = 11;
			} else if (app.getDownLoadType() == -2) {

				if (app.getSignatureType() == 1 && app.isUpgradeListbean()) {
					// Each type -2 path first compares the app's minimum SDK with the device's; a
					// higher minimum shows a toast and starts nothing.
					if (app.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
						Toast.makeText(getActivity(),
								StringRes.sdk_version_too_low,
								Toast.LENGTH_SHORT).show();
					} else {
						if (tabBar != null) {
							tabBar.setAction(11);
						}
						UpgradeDialog.show(app, StringRes.appstore_signature_type1_tip,
								StringRes.appstore_dialog_positive,
								StringRes.appstore_dialog_negative,
								appTopTenListener,
								applyCategoryTab(holder), null,
								tabBar, null);
					}

				} else if (app.getSignatureType() == 2
						&& app.isUpgradeListbean()) {
					if (app.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
						Toast.makeText(getActivity(),
								StringRes.sdk_version_too_low,
								Toast.LENGTH_SHORT).show();
					} else {
						if (tabBar != null) {
							tabBar.setAction(11);
						}
						UpgradeDialog.show(app, StringRes.appstore_signature_type2_tip,
								StringRes.appstore_dialog_positive,
								StringRes.appstore_dialog_negative,
								appTopTenListener,
								applyCategoryTab(holder), null,
								tabBar, null);
					}

				} else {
					if (app.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
						Toast.makeText(getActivity(),
								StringRes.sdk_version_too_low,
								Toast.LENGTH_SHORT).show();
					} else {
						if (tabBar != null) {
							if (app.isUpgradeListbean()) {
								tabBar
										.setAction(11);
							} else {
								tabBar.setAction(9);
							}
						}
						DownloadManager2.getInstance().startDownload(app,
								appTopTenListener,
								applyCategoryTab(holder), null);
					}
				}
				reportAction = app.isUpgradeListbean()
						? 10
						: 8;
			}

			reportEvent(app.getId(), app.getName(), currentCatalog, getItemCount()
					+ (position + 1), reportAction);
			// The grid is redrawn after every handled tap, including taps where nothing was
			// started.
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * 分类展开事件
	 */
	View.OnClickListener expandListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			showCatalogPopup();
		}
	};

	/**
	 * 错误重试
	 */
	View.OnClickListener refreshListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadData(false);
		}
	};
	
	/**
	 * Applies the same visibility to the container and each direct child, and does nothing before
	 * initViews has set the container.
	 */
	private void setContainerVisible(boolean visible) {
		if (contentContainer != null) {
			int count = contentContainer.getChildCount();
			int vis = visible ? View.VISIBLE : View.GONE;
			contentContainer.setVisibility(vis);

			for (int i = 0; i < count; i++) {
				View v = contentContainer.getChildAt(i);
				if (v != null) {
					v.setVisibility(vis);
				}
			}
		}
	}
}
