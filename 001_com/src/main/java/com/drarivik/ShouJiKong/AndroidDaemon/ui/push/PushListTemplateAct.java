/*
 * Shows a paged list of apps loaded from a URL that arrives in the intent's "SerializableParam"
 * map. onResume calls sendHttpData, which asks AppManager to load the URL built by getUrlParamMap;
 * the result returns through onResult, which routes it to handleMessage: case 0 for the first
 * page, case 2 for later pages and case 1 for failures. mPage holds the next page number and rises
 * after each non-empty page. Installed apps at the head of a page are dropped, up to nine across
 * all pages, and later pages are deduplicated against AllBeanList before being appended. Pulling
 * for more calls onMore, which requests the next page.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.FlyAnimator;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnListScrollListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollOverListView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.TabPopupMenu;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView.RetryViewType;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushListTemplateAct extends BasicActivity implements
		NetworkChangeListener, ResultCallback, PopupWindowHost, OnMoreListener {
	private final String TAG = PushListTemplateAct.class.getSimpleName();

	public static final String FROM_APP_RECM_LIST = "From_App_Recm_List";

	/**
	 * Sent as the "rows" URL parameter; a page with fewer items than this is treated as the last
	 * one.
	 */
	private static final int ROWS = 20;
	/**
	 * When fewer items than this are available after filtering, the "load more" footer is shown
	 * again.
	 */
	private static final int MIN_ROW_COUNT = 10;
	/**
	 * Cap on installed items removed across all pages; mFiltratedCount tracks how many have been
	 * removed so far.
	 */
	private static final int MAX_FILTRATE_COUNT = 9;
	/**
	 * Set once filtering meets a bean it keeps; after that, later pages (case 2) skip filtering.
	 * sendHttpData resets it.
	 */
	private boolean mHasNotInstalledBean = false;
	private int mFiltratedCount = 0;

	/**
	 * 1-based number of the next page to request; onResult uses mPage == 1 to tell a first page
	 * from a later one.
	 */
	private int mPage = 1;
	private boolean mIsGetDataSuccess = false;

	private String mDataPath = null;
	private String mFrom;
	private String[] mParamArray = null;

	/**
	 * Created only when the first page is full (ROWS or more items); while it is null, later pages
	 * are not deduplicated.
	 */
	private List<AppInfo> AllBeanList = null;

	private ScrollOverListView mListView;
	private PullDownView mPullDownView;
	PushListAdapter mAdapter;
	RetryView mRetryView;
	private View mDownloadingView;

	public ImageView animation_img;
	private LinearLayout push_list_layout;

	/**
	 * Restored from saved state in onCreate, then overridden by the intent's "areacode" when
	 * present; it is passed to the adapter and to tab reports.
	 */
	private int mAreaCode = 600;
	/**
	 * Stays "n" unless the intent carries a title, in which case it is replaced by the formatted
	 * title text.
	 */
	private String mContent1 = "n";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mAreaCode = savedInstanceState.getInt("area");
		}
		setContentView(LayoutRes.push_list_template);
		// Must run before initView, because initView hands mContent1 and mAreaCode to the adapter.
		initByIntent();
		initView();
	}

	private void initByIntent() {
		if (getIntent() == null || getIntent().getExtras() == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) getIntent()
				.getExtras().get("SerializableParam");
		if (map == null) {
			return;
		}
		String title = (String) map.get("title");
		mFrom = (String) map.get("from");
		String date = (String) map.get("date");
		String source_from = (String) map.get("source_from");
		String areacode = (String) map.get("areacode");
		if (areacode != null) {
			mAreaCode = Integer.parseInt(areacode);
		}
		if (source_from == null) {
			source_from = "";
		}
		if (title != null) {
			// mContent1 and mAreaCode are both set before sendTabShow below reads them.
			mContent1 = getResources().getString(StringRes.push_list_content_format, Html.fromHtml (title).toString());
			TextView textView = (TextView) findViewById(IdRes.title_text);
			textView.setText(Html.fromHtml(title).toString());
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					UiInstance.getInstance().finishActivity(1, PushListTemplateAct.this);
				}
			});
			// The tab name is the title plus "(source_from)" when source_from is not blank, e.g.
			// title "Games" with source "Hub" becomes "Games(Hub)".
			if (mMapPath != null) {
				StringBuilder rightBtnName = new StringBuilder(title);
				if (!StringUtil.isBlank(source_from)) {
					rightBtnName.append("(").append(source_from).append(")");
				}
				mMapPath.addTab(new TabItem(rightBtnName.toString(),
						19, 0));

				sendTabShow(mMapPath.getTabName(), 1);
			}
		}
		if (date != null) {
			TextView ts = (TextView) findViewById(IdRes.date_text);
			ts.setText(date);
		}
		mDataPath = (String) map.get("dataPath");
		String parameters = (String) map.get("parameters");
		if (parameters != null) {
			// Example: ["page","rows"] loses its brackets and quotes and splits into {"page",
			// "rows"}, the names getUrlParamMap recognises.
			StringBuffer sb = new StringBuffer(parameters);
			if (sb.length() > 0 && sb.charAt(0) == '[') {
				sb.deleteCharAt(0);
			}
			if (sb.length() > 1 && sb.charAt(sb.length() - 1) == ']') {
				sb.deleteCharAt(sb.length() - 1);
			}
			mParamArray = sb.toString().trim().replaceAll("\"", "").split(",");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but sendHttpData only requests data while the adapter is empty, so
		// a list that has already loaded is not fetched again.
		sendHttpData(false);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// Registered on each resume but unregistered only in onDestroy.
		ConnectionChangedReceiver.registerNetworkListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending image loads are dropped while the screen is not in the foreground.
		FaceImageManager.getInstance().cancelPendingRequests();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("area", mAreaCode);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		if (mListView != null) {
			mListView = null;
		}
		if (mAdapter != null) {
			// The adapter is released and the bean list and paging state are reset before the
			// superclass teardown.
			mAdapter.release();
		}
		if (AllBeanList != null) {
			AllBeanList.clear();
			AllBeanList = null;
		}
		mIsGetDataSuccess = false;
		mPage = 1;

		ConnectionChangedReceiver.unregisterNetworkListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through the same UiInstance.finishActivity path as a tap on the title, and
			// returning true stops the default handling.
			UiInstance.getInstance().finishActivity(1,
					PushListTemplateAct.this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initView() {
		animation_img = (ImageView) findViewById(IdRes.animation_img);
		push_list_layout = (LinearLayout) findViewById(IdRes.push_list_layout);

		ViewStub viewStub = (ViewStub) findViewById(IdRes.retry_view_stub);
		mRetryView = new RetryView(viewStub);
		mRetryView.setRetryListener(new RetryCallback() {

			@Override
			public void onRetry() {
				mRetryView.hide();
				sendHttpData(true);
			}
		});
		mDownloadingView = findViewById(IdRes.downloading_view);

		mPullDownView = (PullDownView) findViewById(IdRes.pull_down_view);
		mPullDownView.setMoreListener(this);
		mPullDownView.showLoadMore();
		mListView = (ScrollOverListView) mPullDownView.bindListView(ListViewType.NORMAL);

		// The adapter also serves as the row click listener, and this activity is passed in as its
		// popup host for startPopupwindow.
		mAdapter = new PushListAdapter(this, mMapPath, this);
		mAdapter.setContent1(mContent1);
		mAdapter.setArea(mAreaCode);
		mAdapter.findSectionIndex(getViewId());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);

		mPullDownView.setScrollListener(new OnListScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Images are not loaded during a fling. On idle, the refresh rebinds rows so
				// images skipped during the fling get loaded. Touch scrolling after a fling does the
				// same.
				if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
					mAdapter.setScrollable(false);
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!mAdapter.isScrollable()) {
						mAdapter.setScrollable(true);
						mAdapter.notifyDataSetChanged();
					}
				} else if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState
						&& !mAdapter.isScrollable()) {
					mAdapter.setScrollable(true);
					mAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * Requests data only when the network is up and the adapter holds no items. The filter
	 * counters are reset because a new first page starts over. The call passes 66 when opened from
	 * the recommendation list and 30 otherwise; onMore always passes 30.
	 */
	final void sendHttpData(boolean isDelay) {
		if (NetworkUtils.isNetworkAvailable(this)
				&& (mAdapter.getCount() == 0 || (mAdapter.getCount() < 1 && !mIsGetDataSuccess))) {

			mFiltratedCount = 0;
			mHasNotInstalledBean = false;
			if (mFrom != null && mFrom.equals(FROM_APP_RECM_LIST)) {
				AppManager.getInstance().loadImageWithParams(getViewId(),
						PushListTemplateAct.this, 66, getUrlParamMap());
			} else {
				AppManager.getInstance().loadImageWithParams(getViewId(), 
						PushListTemplateAct.this, 30, getUrlParamMap());
			}
			mDownloadingView.setVisibility(View.VISIBLE);
			mRetryView.hide();
		}
		// Without a network, the first page shows the NoNetwork retry view, delayed by 500 ms when
		// retrying (isDelay true) and shown at once otherwise.
		if (!NetworkUtils.isNetworkAvailable(this) && mPage == 1) {
			mDownloadingView.setVisibility(View.GONE);
			mRetryView.showDelayed(RetryViewType.NoNetwork, isDelay ? 500 : 0);
		}
	}

	/**
	 * Returns null when no data path was given. Example: "/list" with params {"page","rows"} at
	 * page 2 becomes "/list?page=2&rows=20" once the trailing "&" is removed. With "/list?a=1" the
	 * names are appended after "&". Unknown names are skipped; if none match, the deleted
	 * character is the "?" or "&" separator itself.
	 */
	private HashMap<String, Object> getUrlParamMap() {
		if (mDataPath == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(mDataPath);

		if (sb.toString().contains("?")) {
			sb.append("&");
		} else {
			sb.append("?");
		}
		if (mParamArray != null) {
			for (String s : mParamArray) {
				if (s.equals("page")) {
					sb.append("page=");
					sb.append(mPage);
					sb.append("&");
				} else if (s.equals("rows")) {
					sb.append("rows=");
					sb.append(ROWS);
					sb.append("&");
				}
			}
			if (sb.length() > 1) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("url", sb.toString());
		return map;
	}

	@Override
	public void onResult(int requestCode, int requestBackupCode, Response object) {
		// Results that arrive after the activity is destroyed are ignored, because the views they
		// would touch are gone.
		if (isDesdroy()) {
			return;
		}
		if (object.getResponseCode() != ResponseCode.Succeed) {
			mIsGetDataSuccess = false;
			this.handleMessage(1, null);
			return;
		} else {
			mIsGetDataSuccess = true;
		}

		// mPage is still 1 only when no page has been handled yet, so it selects first-page
		// handling.
		if (mPage == 1) {
			this.handleMessage(0, object.getData());
		} else {
			this.handleMessage(2, object.getData());
		}
	}

	private void handleMessage(int what, Object object) {
		switch (what) {
		case 0: {
			if (object != null) {
				@SuppressWarnings("unchecked")
				ArrayList<AppInfo> list = (ArrayList<AppInfo>) object;
				if (list != null && list.size() > 0) {
					mPullDownView.sendDataLoaded();
					// The page number is advanced before filtering, so a page whose items are all
					// filtered out still counts as consumed.
					mPage++;
					if (list.size() < ROWS) {

						// Example: a 20-item first page whose first 12 beans are installed loses
						// only 9 (the cap), leaving 11, which is not below MIN_ROW_COUNT, so no
						// load-more button appears.
						if (MAX_FILTRATE_COUNT > mFiltratedCount) {
							mFiltratedCount += filtrateInstalledBeans(list,
									(MAX_FILTRATE_COUNT - mFiltratedCount));
						}

						if (list.size() > 0) {
							showDataView();
							showNoMoreView();
							// The first page goes through handleItem, while later pages are
							// appended with addItems.
							mAdapter.handleItem(list);
						} else {
							showNoDataView();
						}
					} else {
						if (MAX_FILTRATE_COUNT > mFiltratedCount) {
							mFiltratedCount += filtrateInstalledBeans(list,
									(MAX_FILTRATE_COUNT - mFiltratedCount));
						}

						boolean isButtonMore = false;

						if (list.size() >= 0 && list.size() < MIN_ROW_COUNT) {
							isButtonMore = true;
						}

						if (list.size() > 0) {
							showDataView();
							// Only the first full page seeds the dedupe list, and only if it does
							// not already exist.
							if (AllBeanList == null) {
								AllBeanList = new ArrayList<AppInfo>();
								AllBeanList.addAll(list);
							}
							mAdapter.handleItem(list);
							mPullDownView.sendDataLoaded();
						} else {
							showLoadingView();
						}
						mPullDownView.setFooterLoadState(true, 1);
						if (isButtonMore) {
							mPullDownView.showLoadMore();
						}

					}
				} else {
					showNoDataView();
				}
			} else {
				showNoDataView();
			}
		}
			break;
		case 2: {
			@SuppressWarnings("unchecked")
			ArrayList<AppInfo> list = (ArrayList<AppInfo>) object;
			if (list != null && list.size() > 0) {
				mPullDownView.sendDataLoaded();
				mPage++;
				boolean isButtonMore = false;
				if (list.size() < ROWS) {
					isButtonMore = false;
					// Filtering on later pages stops once an earlier page has met a kept bean or
					// the cap of nine has been reached.
					if (!mHasNotInstalledBean
							&& MAX_FILTRATE_COUNT > mFiltratedCount) {
						mFiltratedCount += filtrateInstalledBeans(list,
								(MAX_FILTRATE_COUNT - mFiltratedCount));
					}
					if (list.size() + mAdapter.getCount() > 0) {
						showDataView();
						showNoMoreView();
					} else {
						showNoDataView();
					}
				} else {
					if (!mHasNotInstalledBean
							&& MAX_FILTRATE_COUNT > mFiltratedCount) {
						mFiltratedCount += filtrateInstalledBeans(list,
								(MAX_FILTRATE_COUNT - mFiltratedCount));
					}

					// This decision counts items already shown plus the new ones before
					// deduplication below, so dedupe can make the shown count smaller than the one
					// tested here.
					if (list.size() + mAdapter.getCount() >= MIN_ROW_COUNT) {
						isButtonMore = false;
					} else {
						isButtonMore = true;
					}

					if (list.size() + mAdapter.getCount() > 0) {
						showDataView();
					} else {
						showLoadingView();
					}
					mPullDownView.sendDataLoaded();

				}
				// Drop items whose package is already listed, as a bean or as one of its children
				if (AllBeanList != null) {
					// The size is taken before the loop, so a page is checked only against earlier
					// items, never against its own entries.
					int allBeanSize = AllBeanList.size();
					nextItem:
					for (int i = 0; i < list.size(); i++) {
						AppInfo appInfo = list.get(i);
						// Items with an empty package name are always dropped. A match against a
						// listed bean ends the inner loop with break, while a match against one of
						// that bean's children jumps to the next item. After each removal, i--
						// revisits the same index, which now holds the next item.
						if (!appInfo.getPkname().equals("")) {
							for (int k = 0; k < allBeanSize; k++) {
								AppInfo bean = AllBeanList.get(k);
								if (bean.getPkname().equals(appInfo.getPkname())) {
									list.remove(i);
									i--;
									break;
								} else if(bean.children != null && bean.children.size() > 0){
									int childSize = bean.children.size();
									for(int j = 0; j < childSize; j++){
										if(bean.children.get(j).getPkname().equals(appInfo.getPkname())) {
											list.remove(i);
											i--;
											continue nextItem;
										}
									}
								}
							}
						} else {
							list.remove(i);
							i--;
						}
					}
					// The survivors are added so that later pages are also checked against them.
					AllBeanList.addAll(list);
				}
				mAdapter.addItems(list);
				if (isButtonMore) {
					mPullDownView.showLoadMore();
				}
			} else {
				// An empty later page ends paging with the no-more footer if anything is shown;
				// otherwise it shows the no-data view.
				if (mAdapter.getCount() > 0) {
					showNoMoreView();
				} else {
					showNoDataView();
				}
			}
		}
			break;
		case 1: {
			showRetryView();
		}
			break;
		}
	}

	private void showLoadingView() {
		mDownloadingView.setVisibility(View.VISIBLE);
		mPullDownView.setVisibility(View.INVISIBLE);
		mRetryView.hide();
	}

	private void showDataView() {
		mRetryView.hide();
		mDownloadingView.setVisibility(View.INVISIBLE);
		mPullDownView.setVisibility(View.VISIBLE);
	}

	private void showNoMoreView() {
		mPullDownView.resetFooter();
		mPullDownView.setFooterLoadState(false, 1);
	}

	private void showNoDataView() {
		mDownloadingView.setVisibility(View.INVISIBLE);
		mRetryView.show(RetryViewType.NoData);
		mPullDownView.setVisibility(View.INVISIBLE);
	}

	private void showRetryView() {
		// A failure on the first page replaces the list with a full retry view (NoData when the
		// network is up, NoNetwork otherwise); a failure on a later page only marks the footer as
		// failed.
		if (1 == mPage) {
			mDownloadingView.setVisibility(View.GONE);
			mPullDownView.setVisibility(View.INVISIBLE);
			if (NetworkUtils.isNetworkAvailable(this))
				mRetryView.show(RetryViewType.NoData);
			else
				mRetryView.show(RetryViewType.NoNetwork);
		} else {
			mPullDownView.onLoadMoreFailed();
			mPullDownView.sendDataLoaded();
		}
	}

	@Override
	public void onStateChange(int arg0, int arg1, int arg2, long arg3, long arg4) {
	}

	@Override
	public void onMore() {
		// Requests page mPage, which handleMessage has already advanced past the last page
		// received.
		AppManager.getInstance().loadImageWithParams(getViewId(), PushListTemplateAct.this,
				30, getUrlParamMap());

	}

	@Override
	public void NetworkChangeNotify(int state) {
	}

	// Removes installed beans from the head of the list, at most maxFiltrateCount of them
	private int filtrateInstalledBeans(ArrayList<AppInfo> beans,
			int maxFiltrateCount) {
		// Scans from index 0 and stops at the first bean whose download type is not 3. Example:
		// types [3,3,1,3] with a cap of 9 remove two beans, return 2 and set mHasNotInstalledBean.
		int count = 0;
		if (beans != null) {
			while (beans.size() > 0 && maxFiltrateCount > 0) {
				if (beans.get(0).getDownLoadType() == 3) {
					maxFiltrateCount--;
					beans.remove(0);
					count++;
				} else {
					mHasNotInstalledBean = true;
					break;
				}
			}
		}
		return count;
	}

	@Override
	public void startPopupwindow(IAnimationPosParam posParam,
			AnimationCallback callback) {
		// Does nothing when the activity is inactive, the layout is missing or posParam is null;
		// otherwise it shows the popup menu on the layout and then starts the fly animation on
		// animation_img.
		if (!isActive()) {
			return;
		}
		if (push_list_layout != null) {

			if (posParam == null) {
				return;
			}
			TabPopupMenu.show(push_list_layout, this, this);

			FlyAnimator flyAnimator = new FlyAnimator(animation_img);
			flyAnimator.startFly(posParam, callback);

		}
	}

	private void sendTabShow(String tab, int action){
		// Builds the tab-show report from the current mAreaCode and mContent1, with fixed "n" and
		// 0 values in the remaining fields.
		Bundle bundle = new Bundle();
		bundle.putString("tabname", tab);
		bundle.putInt("softid", 0);
		bundle.putInt("area", mAreaCode);
		bundle.putString("apppage", "n");
		bundle.putString("content1", mContent1);
		bundle.putString("content2", "n");
		bundle.putInt("site", 0);
		bundle.putInt("action", action);
		KInfocHelper.reportTabShowBundle(bundle);	
	}
}
