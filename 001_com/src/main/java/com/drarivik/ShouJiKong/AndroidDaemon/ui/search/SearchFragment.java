/*
 * Drives an app-search screen. The user types or picks a keyword, the fragment asks AppManager for
 * pages of 20 matching apps, and replies come back through onResult into handleResponseData, which
 * filters, deduplicates and appends them to results and updates the list, header text and empty or
 * retry views. The integer viewMode picks what is visible: 1 shows result pages, 2 shows the
 * hot-search table fed by HotSearchManager through onLoadDataFinish, and 4 shows a popup of
 * keyword tips built from cachedHint. Text-field listeners, two popups and their adapters send
 * clicks back into performSearch, and most steps also send statistics through KInfocHelper.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.FilterListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.FlyAnimator;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppSummaryBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HotSearchWord;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ResultBundle;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ResultGroup;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.ResourceCache;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomEditText;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnListScrollListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.TabPopupMenu;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch.HotSearchClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch.HotSearchListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch.HotSearchManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch.HotSearchStateListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch.HotSearchTableLayout;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements many listener and host interfaces so that popups, adapters, the hot-search table, the
 * pull-down list and the network layer can all call back into one object. Every callback reads and
 * changes the shared fields below, so callbacks arriving in any order see the same viewMode,
 * keyword, pageNum and results.
 */
public class SearchFragment extends BasicFragment implements FilterListener,
		ResultCallback, PopupWindowHost,
		OnMoreListener, HotSearchClickListener, HotSearchStateListener,
		HotSearchListener, SearchHost, ItemClickListener, SearchCallback {

	/**
	 * Footer of the history list inside suggestPopup; clicking it deletes saved search history.
	 */
	private ViewGroup footerView;
	/**
	 * Reused by sendStatistics for every report; each call overwrites all its keys before sending.
	 */
	private Bundle statBundle;
	/**
	 * Statistics path handed to the result adapter and the tip header; onCreate fills it with a
	 * home entry followed by a search entry.
	 */
	private PathTracker tabList;

	ImageButton filterButton;

	/**
	 * Where the current search came from, passed into search statistics. Typing and clearing reset
	 * it to 1, hot-word clicks set 2, and list item clicks set viewMode or 5.
	 */
	int searchSource = 1;
	/**
	 * Keyword of the last requested search; performSearch and the submit button compare new input
	 * against it to avoid repeating the same search.
	 */
	String keyword;
	/**
	 * Area code sent with search statistics and saved across recreation under "area". Entry points
	 * set values such as 102, 103, 104 and 108, and the submit button resets it to 100.
	 */
	int searchType = 100;
	// Tags to identify the command of different request
	private static final int SEARCH_KEYWORD_COMMAND = 5;
	/**
	 * onResult routes a successful response with this command to the hot-word tip handling, which
	 * acts only in mode 4.
	 */
	private static final int SEARCH_HOTWORD_COMMAND = 7;

	// Count for the number of distinct request
	private static short requestCounter = 0;

	// Flag for the page number
	private int pageNum = 1;

	/**
	 * Checked by the hot-word error handling, which shows a retry view only while this is at most
	 * 1.
	 */
	private int tipPageNum = 1;

	private RelativeLayout mainLayout;
	/**
	 * Row of underlined suggested keywords built by showTagViews; hideTips and updateResultTips
	 * hide it.
	 */
	private LinearLayout suggestLayout;

	// Content of searchEdit
	CustomEditText searchEdit;

	// Root View
	private View rootView;

	/**
	 * Built from a ViewStub in initViews; its retry callback leads to retrySearch.
	 */
	private RetryView retryView;

	private Button searchButton;
	private ImageButton submitButton;
	/**
	 * Button in the result header, shown only when the first result has a non-zero search-result
	 * value.
	 */
	private ImageButton clearHistoryButton;
	/**
	 * Shown and hidden together with hotSearchTable by updateHotSearchView and hideHotSearchView.
	 */
	private LinearLayout hotSearchContainer;
	/**
	 * Part of the result header shown when the first result's search-result value is 0; the header
	 * then reads as a recommendation instead of a match count.
	 */
	private LinearLayout noResultLayout;
	/**
	 * Original colors of the header tip text, captured in initViews so the match-count text can
	 * get them back after the recommendation color was applied.
	 */
	private ColorStateList tipTextColors;

	// Mode for the UI-interface
	int viewMode = 1;

	// Place holder view
	private TextView emptyText;

	// ListView used to show hint words
	private ListView tipsList;

	// View to show loading data
	private View loadingView;

	/**
	 * Header of the list in suggestPopup, titled as search history.
	 */
	private ViewGroup headerView;

	/**
	 * The result_header part of the list header, holding the count or recommendation text and
	 * clearHistoryButton.
	 */
	private ViewGroup historyHeader;
	private ViewGroup historyFooter;
	/**
	 * Holds the TextViews built by showTagViews; it is emptied before each rebuild.
	 */
	private LinearLayout tagContainer;

	/**
	 * Second tap target that behaves exactly like clearButton.
	 */
	private View clearView;
	/**
	 * View that both popups are shown against.
	 */
	private ViewGroup historyAnchor;
	/**
	 * Popup holding tipsList, which shows the tag tips of cachedHint below the optional tipHeader.
	 */
	private SearchTipPopup historyPopup = new SearchTipPopup();

	/**
	 * Request id shared by search requests, their cancellation and the tip header; it stays -1
	 * until getTipHeaderId or setTipHeaderId assigns it.
	 */
	int tipHeaderId = -1;
	/**
	 * Shown instead of emptyLayout2 when a filtered search finds nothing; initNoResultHeader finds
	 * and wires it.
	 */
	private ViewGroup noResultTip;

	/**
	 * Popup whose list, resultList, shows saved search history with a clear-history footer.
	 */
	SearchPopup suggestPopup = new SearchPopup();
	/**
	 * Adapter and item-click handler of normalList, the paged result list.
	 */
	SearchResultItemListener resultAdapter = null;
	private SearchTipAdapter tipAdapter = null;
	/**
	 * Feeds the history list in suggestPopup; suggestObserver watches it.
	 */
	SearchTipAdapter suggestAdapter = null;

	// Layouts to show different views
	private RelativeLayout emptyLayout2 = null;

	/**
	 * Wraps normalList, provides the load-more footer and calls onMore when the next page is
	 * wanted.
	 */
	private PullDownView pullDownView;
	private ListView normalList;
	/**
	 * The list inside suggestPopup, which shows history entries rather than search results.
	 */
	private ListView resultList;

	// Data container for result
	ArrayList<AppInfo> results = new ArrayList<AppInfo>();

	private boolean showInitial = true;

	private static final String TAG = SearchFragment.class.getSimpleName();

	@Override
	public String getTitle() {
		return null;
	}

	/**
	 * HotSearchManager calls this after a refresh started by onCreateView, showSearchHistory,
	 * retrySearch or switchToHistory. It acts only in mode 2, so a late load cannot cover results
	 * or tips. It then either shows and reports the table or picks the retry screen from the
	 * network state.
	 */
	@Override
	public void onLoadDataFinish() {
		if (viewMode == 2) {
			this.loadingView.setVisibility(View.GONE);
			retryView.hide();
			if (hotSearchManager.hasData()) {
				this.hotSearchTable.setVisibility(View.VISIBLE);
				hotSearchTable.reset();
				hotSearchTable.report((byte) 1);
			} else {
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					retryView.show(RetryView.RetryViewType.NoData);
				} else {
					retryView.show(RetryView.RetryViewType.NoNetwork);
				}
			}
		}
	}

	@Override
	public void onClick(HotSearchWord word) {
		// A hot-word tap sets source 2 and area 102 before applyKeyword, so those values go into
		// the statistics of the search it starts.
		searchSource = 2;
		searchType = 102;
		applyKeyword(word.getWord());
	}

	/**
	 * Puts the text into the field with the cursor at its end, records it as keyword and calls
	 * performSearch; empty or null text is ignored.
	 */
	void applyKeyword(String str) {
		if (!TextUtils.isEmpty(str)) {
			keyword = str;
			searchEdit.setText(str);
			searchEdit.setSelection(str.length());
			performSearch(false);
		}
	}

	private HotSearchTableLayout hotSearchTable = null;
	private HotSearchManager hotSearchManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the search area. A value of 0, which getInt returns for a missing key, keeps
		// the default of 100.
		if (savedInstanceState != null) {
			int type = savedInstanceState.getInt("area");
			if (type != 0) {
				searchType = type;
			}
		}

		// add stats
		if (tabList != null) {
			// An existing path only gets the search entry appended; otherwise a new path starts
			// with home before search.
			tabList.add(new TabItem(getString(StringRes.tab_search), 2, 0));
		} else {
			tabList = new PathTracker();
			tabList.add(new TabItem(getString(StringRes.tab_home), 11, 0));
			tabList.add(new TabItem(getString(StringRes.tab_search), 2, 0));
		}

		initTabTitles();
	}

	/**
	 * Static, so every instance shares it; initTabTitles overwrites both entries on each onCreate.
	 */
	private static final String[] tabTitles = new String[2];
	

	public SearchFragment() {
		super();
	}

	@Override
	public boolean handleKeyEvent(final KeyEvent event) {
		// Only the first down event of the back key is handled here, and its result is whatever
		// onRightButtonClick returns. Back therefore counts as handled only when the screen
		// actually went back to mode 2; every other key goes to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			return onRightButtonClick();
		}
		return super.handleKeyEvent(event);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {


		// rootView must exist before initViews, which looks up every view through it.
		rootView = inflater.inflate(LayoutRes.search_main, container, false);


		initViews(inflater, container);

		// Set directly rather than through switchMode, so none of switchMode's hiding and
		// dismissing runs; the loading view stays up until onLoadDataFinish.
		viewMode = 2;

		Logger.info(TAG, "searchActivity onCreate!");

		cachedHint = null;

		tipHeader = new SearchTipHeaderItem(getActivity());
		tipHeader.setStatListener(tabList);
		tipHeader.setArea(109);
		// getTipHeaderId creates the request id on first use, so the header and later search
		// requests share one id.
		tipHeader.setPosition(getTipHeaderId());
		tipHeader.setCallback(this);

		hotSearchManager = HotSearchManager.getInstance();
		// The listener is registered before refreshAsync so that the finished load reaches
		// onLoadDataFinish.
		hotSearchManager.setListener(this);
		hotSearchManager.refreshAsync();
		loadingView.setVisibility(View.VISIBLE);

		return rootView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The observer on suggestAdapter is removed before the adapters are released and cleared,
		// so clearing it cannot reach suggestObserver. The shared HotSearchManager singleton is
		// also reset here.
		ResourceCache.trimByTag(22);
		if (suggestAdapter != null) {
			suggestAdapter.unregisterDataSetObserver(suggestObserver);
		}
		if (this.suggestPopup != null) {
			this.suggestPopup.release();
		}
		
		if (this.historyPopup != null) {
			this.historyPopup.release();
		}
		
		if (this.resultAdapter != null) {
			this.resultAdapter.release();
		}
		
		if (this.tipHeader != null) {
			this.tipHeader.refreshDownloadState();
		}
		
		HotSearchManager.getInstance().reset();
		
		if (suggestAdapter != null) {
			suggestAdapter.clear();
		}
		
		if (tipAdapter != null) {
			tipAdapter.clear();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the tip header from cachedHint, or removes it when there is none. The clear
		// button is hidden while the field is empty. When results exist, the result rows are
		// redrawn, and in mode 2 the hot-search table is refreshed.
		if (cachedHint != null) {
			updateTipHeader(cachedHint.getItems(), cachedHint.getTitle());
		} else {
			updateTipHeader((List<AppInfo>) null, (String) null);
		}
		String str = searchEdit.getText().toString();
		if (str == null || (str != null && str.length() == 0)) {
			clearButton.setVisibility(View.GONE);
		}

		if (results.size() != 0) {
			Logger.info(TAG, "searchActivity onresume!");
			if (resultAdapter != null) {
				resultAdapter.notifyDataSetChanged();
			}
			if (viewMode == 2) {
				hotSearchTable.refresh();
			}
		}
	}

	// Perform clean up operation
	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard and cancels pending face-image requests while the fragment is paused.
		BasicActivity.hideInputMethod(getActivity(), searchEdit);
		FaceImageManager.getInstance().cancelPendingRequests();
	}


	final void retrySearch() {
		// Called from the retry view; the retry screen is hidden and loading shown before the
		// network is checked.
		retryView.hide();

		loadingView.setVisibility(View.VISIBLE);

		boolean isNetAvailable = NetworkUtils
				.isNetworkAvailable(this.getActivity());
		if (isNetAvailable) {
			// Clearing keyword stops performSearch from taking its same-keyword shortcut, so the
			// request really goes out again. In mode 2 the hot-search data is reloaded instead.
			keyword = "";
			if (viewMode == 1) {
				performSearch(false);
			}

			if (viewMode == 2) {
				showSearchHistory();
			}

		} else {
			// Without a network the no-network screen comes back after 500 ms.
			retryView.showDelayed(RetryView.RetryViewType.NoNetwork, 500L);
		}
	}


	@Override
	public void onAction() {
		searchEdit.setText(null);
		historyPopup.dismiss();
		suggestPopup.dismiss();
		BasicActivity.hideInputMethod(getActivity(), searchEdit);
	}
	
	// Response handler
	@Override
	public void onResult(int request, int code, Response res) {
		// Responses arriving after the fragment is detached are dropped. Routing uses the command
		// value in code, not the request id.
		if (!isAdded()) {
			return ;
		}
		if (res.getCode() == Response.ResponseCode.Succeed) {
			switch (code) {
			case SEARCH_KEYWORD_COMMAND:
				handleResponseData(DATA_TYPE_KEYWORD, res.getData());
				break;
			case SEARCH_HOTWORD_COMMAND:
				handleResponseData(DATA_TYPE_HOTWORD, res.getData());
				break;
			default:
				break;
			}
		} else {
			// A failed keyword response and a failed response with code 16 go to the error
			// handling; any other failure is ignored.
			switch (code) {
			case SEARCH_KEYWORD_COMMAND:
				handleResponseData(DATA_TYPE_ERROR, res.getData());
				break;
			case 16:
				handleResponseData(DATA_TYPE_HOTWORD_ERROR, res.getData());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onStateChange(int code, int total, int count, long lowBound,
			long upBound) {
	}

	// Define the type of response data
	static final int DATA_TYPE_KEYWORD = 0;
	public static final int DATA_TYPE_HOTWORD = 1;
	static final int DATA_TYPE_ERROR = 3;
	static final int DATA_TYPE_HOTWORD_ERROR = 4;

	/**
	 * Looks up and wires every view. Later steps use views found earlier: historyHeader must be
	 * taken from header before tipTextColors and clearHistoryButton are read from it, and
	 * hotSearchTable before its listeners are set.
	 */
	private void initViews(LayoutInflater inflater, ViewGroup container) {
		// Inflated without a parent; setHeaderView below makes it the header of the result list.
		final LinearLayout header = (LinearLayout) inflater.inflate(
				LayoutRes.search_result_header, null);
		noResultLayout = (LinearLayout) header.findViewById(IdRes.recommend_layout);

		headerView = (ViewGroup) inflater.inflate(LayoutRes.search_history_header, null);
		((TextView) headerView.findViewById(IdRes.history_title)).setText(StringRes.search_history);

		((TextView) header.findViewById(IdRes.result_tip_text))
				.setText(StringRes.search_recommend);

		footerView = (ViewGroup) inflater.inflate(LayoutRes.search_history_footer, null);
		historyFooter = (ViewGroup) inflater.inflate(LayoutRes.search_tip_footer, null);
		searchBarLayout = (LinearLayout) rootView.findViewById(IdRes.search_bar_layout);

		mainLayout = (RelativeLayout) rootView.findViewById(IdRes.main_layout);
		suggestLayout = (LinearLayout) rootView.findViewById(IdRes.suggest_layout);

		searchButton = (Button) rootView.findViewById(IdRes.suggest_button);
		searchButton.setTextColor(Color.WHITE);
		suggestLayout.setOnClickListener(null);

		tagContainer = (LinearLayout) rootView.findViewById(IdRes.tag_container);

		clearView = rootView.findViewById(IdRes.clear_area);

		emptyLayout2 = (RelativeLayout) rootView.findViewById(IdRes.empty_layout);

		clearButton = (ImageView) rootView.findViewById(IdRes.clear_button);
		searchEdit = (CustomEditText) rootView.findViewById(IdRes.search_edit);
		
		emptyText = (TextView) rootView.findViewById(IdRes.empty_text);

		submitButton = (ImageButton) rootView.findViewById(IdRes.submit_button);

		historyAnchor = (ViewGroup) rootView.findViewById(IdRes.popup_anchor);

		// Both popups are built with the application context, and their inner lists are then
		// fetched by id.
		suggestPopup.inflate2(getActivity()
				.getApplicationContext());
		// When suggestPopup closes outside modes 2 and 4, the screen falls back to mode 2.
		// switchMode stores the new mode before dismissing, so a dismissal caused by entering mode
		// 4 keeps mode 4.
		suggestPopup.setDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (viewMode != 2 && viewMode != 4) {
					switchMode(2);
				}
			}
		});

		resultList = ((ListView) suggestPopup
				.findView(IdRes.popup_list));
		if (resultList != null) {
			resultList.setScrollingCacheEnabled(false);
		}

		historyPopup.init(getActivity()
				.getApplicationContext());

		// Same fallback for historyPopup, except that mode 1 is also kept.
		historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (viewMode != 2 && viewMode != 4 && viewMode != 1) {
					switchMode(2);
				}
			}
		});
		tipsList = (ListView) historyPopup
				.findPopupView(IdRes.popup_list);
		if (tipsList != null) {
			tipsList.setScrollingCacheEnabled(false);
		}

		this.pullDownView = ((PullDownView) rootView.findViewById(IdRes.pull_down_view));
		this.pullDownView.setBackgroundColor(rootView.getResources().getColor(
				ColorRes.search_list_background));
		this.pullDownView.sendHideHeader();
		this.pullDownView.sendRefreshRequest();
		this.pullDownView.setMoreListener(this);
		this.normalList = this.pullDownView
				.bindListView(PullDownView.ListViewType.NORMAL);
		this.pullDownView.setHeaderView(false, 0, header);

		this.pullDownView.setHeaderVisible(true);
		historyHeader = (ViewGroup) header.findViewById(IdRes.result_header);
		tipTextColors = ((TextView) historyHeader.findViewById(IdRes.result_tip_text)).getTextColors();

		resultAdapter = new SearchResultItemListener(getActivity(),
				tabList, null, 2);
		resultAdapter.setCardPosition(tipHeaderId);
		normalList.setAdapter(resultAdapter);
		normalList.setOnItemClickListener(resultAdapter);

		tipAdapter = new SearchTipAdapter(getActivity());
		suggestAdapter = new SearchTipAdapter(getActivity());

		// Header and footer go in before setAdapter, because ListView on older platform versions
		// throws IllegalStateException for headers added after an adapter; both are
		// non-selectable.
		resultList.addHeaderView(headerView, null, false);
		resultList.addFooterView(footerView, null, false);
		resultList.setAdapter(suggestAdapter);
		tipsList.addFooterView(historyFooter, null, false);
		// Reports the action, deletes saved history and replaces the history list with an empty
		// one.
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportSearchAction(107,
						getString(StringRes.search_history),
						"n", 0,
						22);
				SearchHistory.clearHistory(getActivity());
				suggestAdapter.updateData(new ArrayList(),
						5, null);

			}
		});

		suggestAdapter.setItemClickListener(this);
		suggestAdapter.registerDataSetObserver(suggestObserver);
		tipAdapter.setItemClickListener(this);

		// Touching any of these lists or layouts hides the keyboard. The listener returns false,
		// so the touch still reaches the view.
		resultList.setOnTouchListener(hideKeyboardListener);
		tipsList.setOnTouchListener(hideKeyboardListener);
		pullDownView.setOnTouchListener(hideKeyboardListener);
		mainLayout.setOnTouchListener(hideKeyboardListener);
		// While flinging, the adapter is marked not scrollable. When the list comes to rest, or a
		// touch scroll starts after a fling, the flag is set back and notifyDataSetChanged binds
		// the visible rows again.
		pullDownView.setScrollListener(new OnListScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
					resultAdapter.setScrollable(false);
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!resultAdapter.isScrollable()) {
						resultAdapter.setScrollable(true);
						resultAdapter.notifyDataSetChanged();
					}
				} else if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState
						&& !resultAdapter.isScrollable()) {
					resultAdapter.setScrollable(true);
					resultAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

		this.clearButton.setVisibility(View.GONE);
		loadingView = rootView.findViewById(IdRes.loading_view);
		hotSearchTable = (HotSearchTableLayout) rootView
				.findViewById(IdRes.hot_search_table);
		hotSearchTable.setClickListener(this);
		hotSearchTable.setStateListener(this);
		searchIcon = (ImageView) rootView
				.findViewById(IdRes.search_icon);
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// On finger down the field offers tips: saved history when the field is empty and history
		// exists, otherwise the cached tips for the current text. Returning false lets the
		// EditText handle the touch as usual.
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				searchEdit.setFocusableInTouchMode(true);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					String str = searchEdit.getText().toString();
					if (TextUtils.isEmpty(str)) {
						if (SearchHistory.getHistory(getActivity()).size() != 0) {
							showHistoryTips();

						}
					} else {
						showCachedTips();
					}
				}
				return false;
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input is ignored unless a keyword was preselected, and input equal to the
				// last keyword is ignored too.
				String str = searchEdit.getText().toString().trim();
				if (str.length() == 0 && selectedKeyword == null) {
					return;
				}

				if (str.equals(keyword)) {
					return;
				}

				if (searchType != 107) {
					reportSearchAction(searchType, null, searchEdit.getText()
							.toString(), 0, 23);

				} else {
					reportSearchAction(107, null,
							searchEdit.getText().toString(), 0,
							23);
				}

				// Source 6 survives only when keyword is null or empty. Example: source 6 with
				// keyword "" and input "abc" keeps 6; with keyword "x" and input "abc", type
				// becomes 100 and source 1.
				if (!(searchSource == 6) || 
						(searchSource == 6 && keyword 
								!= null && !keyword.equals("") && !str.equals(keyword))){
					searchType = 100;
					searchSource = 1;
				}
				
				performSearch(false);
			}
		});
		this.clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empties the field, resets the source to 1 and reopens the keyboard.
				searchEdit.setText("");
				searchSource = 1;
				BasicActivity.showInputMethod(getActivity(),
						searchEdit);

			}
		});

		clearView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.setText("");
				searchSource = 1;
				BasicActivity.showInputMethod(getActivity(),
						searchEdit);

			}
		});

		searchEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key down sets area 108 and searches.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					searchEdit.setFocusableInTouchMode(true);
					searchType = 108;
					performSearch(false);
				}
				// Runs for every key event and after any Enter search, so that search still used
				// the previous source.
				searchSource = 1;
				return false;
			}
		});
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// skipFocusTip swallows the first focus gain; after any focus change it is false,
				// and later focus gains show cached tips for non-empty text.
				if (hasFocus && !skipFocusTip) {
					String key = searchEdit.getText().toString();
					if (!TextUtils.isEmpty(key)) {
						showCachedTips();
					}
				}
				skipFocusTip = false;
			}
		});
		
		searchEdit.addTextChangedListener(textWatcher);
		
		ViewStub stub = (ViewStub) rootView.findViewById(IdRes.retry_stub);
		retryView = new RetryView(stub);
		retryView.setRetryListener(new RetryCallback() {

			@Override
			public void onRetry() {
				retrySearch();
			}
		});

		filterButton = (ImageButton) rootView
				.findViewById(IdRes.filter_button);
		filterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the screen came from desk_search, a tap goes back only once per started
				// search, because performSearch sets deskSearchPending and this clears it.
				// Otherwise the suggestion tags are hidden and the screen returns to mode 2.
				if (fromSource != null
						&& fromSource.equals("desk_search")) {
					if (deskSearchPending) {
						switchToHistory();
						deskSearchPending = false;
					}
				} else {
					hideTips();
					switchToHistory();
				}
			}
		});		
		
		clearHistoryButton = (ImageButton) historyHeader
				.findViewById(IdRes.filter_entry);
		clearHistoryButton.setOnClickListener(new SearchDialogClickListener(this));
		
		this.initNoResultHeader();
		hotSearchContainer = (LinearLayout) rootView
				.findViewById(IdRes.recommend_layout);

	}

	/**
	 * Lets a caller supply the request id; any value other than -1 stops getTipHeaderId from
	 * generating one.
	 */
	public void setTipHeaderId(int id) {
		this.tipHeaderId = id;
	}

	/**
	 * Cuts text longer than 7 characters to 7 plus "..." and wraps it in double quotes. Example:
	 * "abcdefghij" becomes "abcdefg..." in quotes, while "abc" stays whole.
	 */
	private String formatQuoted(String str) {
		int len = str.length();
		if (len > 7) {
			str = str.substring(0, 7) + "...";
		}

		StringBuffer buf = new StringBuffer();
		buf.append("\"").append(str).append("\"");

		return buf.toString();
	}

	/**
	 * Created with this fragment when the field is initialised and attached to searchEdit at the
	 * end of initViews.
	 */
	private SearchTextWatcher2 textWatcher = new SearchTextWatcher2(this);

	/**
	 * Closes suggestPopup whenever suggestAdapter reports a change to zero items while the popup
	 * is showing.
	 */
	private DataSetObserver suggestObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			super.onChanged();
			if (suggestAdapter != null && suggestAdapter.getCount() == 0
					&& suggestPopup.isShowing()) {
				suggestPopup.dismiss();
			}

		}

	};

	/**
	 * Reports the preselected keyword with the given source byte; nothing is sent when no keyword
	 * is selected.
	 */
	private void reportKeyword(byte actSource) {
		if (selectedKeyword != null) {
			KInfocHelper.reportSearchBox(actSource, selectedKeyword);
		}
	}

	/**
	 * Empties the history list and hides the retry, empty, no-result and loading views, the tip
	 * popup and the result list. This leaves the screen clear for the history popup that
	 * showHistoryTips opens next.
	 */
	private void clearResults() {
		suggestAdapter.updateData(new ArrayList(), 5, null);
		retryView.hide();
		emptyLayout2.setVisibility(View.GONE);
		noResultTip.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		historyPopup.dismiss();
		pullDownView.setVisibility(View.GONE);
	}

	/**
	 * Does nothing when the mode is unchanged. Otherwise it cancels image loads unless entering
	 * mode 1 and stores the mode before dismissing popups, so their dismiss listeners see it. It
	 * empties tipAdapter and hides overlays, then shows what the mode needs: results for 1, the
	 * hot-search table for 2, or the tip popup for 4 when tags exist.
	 */
	final void switchMode(int mode) {
		if (this.viewMode != mode) {
			if (mode != 1) {
				FaceImageManager.getInstance().cancelPendingRequests();
			}
			this.viewMode = mode;
			tipAdapter.updateData(new ArrayList(), viewMode, null);
			retryView.hide();
			this.emptyLayout2.setVisibility(View.GONE);
			noResultTip.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			switch (this.viewMode) {
			case 1: {
				hideHotSearchView();
				this.suggestPopup.dismiss();
				historyPopup.dismiss();
				this.pullDownView.setVisibility(View.VISIBLE);
				break;
			}
			case 2: {
				updateHotSearchView();
				hotSearchTable.refresh();
				this.suggestPopup.dismiss();
				historyPopup.dismiss();
				this.pullDownView.setVisibility(View.GONE);
				break;
			}
			case 4: {
				this.suggestPopup.dismiss();
				if (this.hasPopupTags) {
					historyPopup.show(historyAnchor);
				}
				break;
			}
			default:
				break;
			}

		}
	}

	private void updateHotSearchView() {
		// Shows the table only when the singleton holds data; otherwise both views hide and the
		// retry screen shows no data or no network.
		if (HotSearchManager.getInstance().hasData()) {
			this.hotSearchTable.setVisibility(View.VISIBLE);
			hotSearchContainer.setVisibility(View.VISIBLE);
		} else {
			this.hotSearchTable.setVisibility(View.GONE);
			this.hotSearchContainer.setVisibility(View.GONE);
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				retryView.show(RetryView.RetryViewType.NoData);
			} else {
				retryView.show(RetryView.RetryViewType.NoNetwork);
			}
		}
	}

	private void hideHotSearchView() {
		this.hotSearchTable.setVisibility(View.GONE);
		hotSearchContainer.setVisibility(View.GONE);
	}

	/**
	 * Builds and sends one page request. Example: keyword "qq" on page 2 with no filters sends
	 * page=2, rows=20, q=qq and noResultSupport=1. Earlier keyword requests under the same id are
	 * cancelled first, so only this reply is handled.
	 */
	private void requestSearch(String str, int curpage) {
		switchMode(1);
		keyword = str;

		// The keyword is saved to history for every page, including load-more requests.
		SearchHistory.saveKeyword(keyword, getActivity());

		final HashMap<String, Object> params = new HashMap<String, Object>();
		Logger.debug("curpage", " " + String.valueOf(curpage));

		params.put("page", curpage);
		params.put("rows", 20);
		params.put("q", str);
		// noResultSupport is asked for only when no filter is on; each filter adds its own flag.
		if (!officialOnly && !noAdsOnly) {
			params.put("noResultSupport", 1);
		}

		if (officialOnly) {
			params.put("official", 1);
		}

		if (noAdsOnly) {
			params.put("noAds", 1);
		}
		AppManager.getInstance().cancelRequestsByAction(tipHeaderId,
				SEARCH_KEYWORD_COMMAND);
		AppManager.getInstance().loadImageWithParams(tipHeaderId, this,
				SEARCH_KEYWORD_COMMAND, params);

		// The detailed search report goes out only for the first page.
		if (curpage == 1) {
			KInfocHelper.reportAppSearchDetail(
					0, searchSource, str,
					" ",
					" ",
					0,
					0,
					0);
		}

		resultAdapter.setAreaInfo(searchType,
				searchEdit.getText().toString());
		// pageNum - 1 is reported as the position, so a fresh search reports 0 and the load of
		// page 2 reports 1.
		reportAction(searchType, keyword, pageNum - 1);
	}

	/**
	 * Switches to mode 2 and reloads hot-search data; the table stays hidden behind the loading
	 * view until onLoadDataFinish.
	 */
	private void showSearchHistory() {
		switchMode(2);
		loadingView.setVisibility(View.VISIBLE);
		hotSearchTable.setVisibility(View.GONE);
		hotSearchManager.refreshAsync();
	}

	SearchTipHeaderItem tipHeader;

	ImageView clearButton;

	private void performSearch(boolean fromFilter) {
		String str = searchEdit.getText().toString().trim();

		// A selected keyword replaces whatever was typed and is written into the field.
		if ((str == null || str.length() == 0) && selectedKeyword == null) {
			// Must input the key word
			return;
		}

		if (selectedKeyword != null) {
			searchEdit.setText(selectedKeyword);
			searchEdit.setSelection(selectedKeyword.length());
			str = selectedKeyword;
			reportKeyword((byte) 2);
		}

		// Skips a repeat of the keyword already shown in mode 1. pageNum is still 1 while the
		// first page is pending or returned nothing. A filter change passes fromFilter to force
		// the search anyway.
		if ((this.viewMode == 1) && str.equals(keyword)
				&& (results.size() > 0 || (pageNum == 1)) && !fromFilter) {
			return;
		}

		// A normal search drops the filters; a filter-triggered one keeps them.
		if (!fromFilter) {
			resetFilters();
		}

		// Arms the one-shot return of the filter button for the desk_search source.
		deskSearchPending = true;

		this.switchMode(1);
		this.pullDownView.showLoadMore();
		searchEdit.requestFocus();
		BasicActivity.hideInputMethod(getActivity(),
				searchEdit);
		// Results are emptied and the adapter rebound before the request, so page 1 starts fresh
		// and handleResponseData skips its duplicate check.
		results.clear();
		pageNum = 1;
		resultAdapter.handleItem(results);
		this.pullDownView.setVisibility(View.GONE);
		this.pullDownView.sendHideHeader();
		this.loadingView.setVisibility(View.VISIBLE);
		this.emptyLayout2.setVisibility(View.GONE);
		noResultTip.setVisibility(View.GONE);
		requestSearch(str, pageNum);
		reportSearchStat((byte) 6, 0, 0, 0, 0);

	}

	public ImageView searchIcon;

	/**
	 * tipHeader is added only while tipsList has no header, and the adapter is set after it. The
	 * catch covers platform versions that reject headers added after an adapter. With no items the
	 * header is removed, and the adapter is set if still missing.
	 */
	private void updateTipHeader(List<AppInfo> items, String title) {

		if (items != null && items.size() > 0) {
			if (tipsList.getHeaderViewsCount() == 0) {
				try {
					tipsList.addHeaderView(tipHeader);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				tipsList.setAdapter(tipAdapter);
			}

			tipHeader.bindData(items, title);
		} else {
			tipsList.removeHeaderView(tipHeader);
			if (tipsList.getAdapter() == null) {
				tipsList.setAdapter(tipAdapter);
			}
		}
	}

	private boolean officialOnly = false;

	private boolean noAdsOnly = false;

	/**
	 * True until the first focus change, so the first focus the field gets opens no tips.
	 */
	boolean skipFocusTip = true;

	String fromSource = null;

	/**
	 * Set by performSearch and cleared by the back action or the filter button; it gates the
	 * filter button when fromSource is "desk_search".
	 */
	boolean deskSearchPending = false;

	/**
	 * Keyword chosen ahead of typing. When non-null it overrides the field text in performSearch
	 * and lets submit go ahead on empty input; clearSelectedKeyword drops it.
	 */
	String selectedKeyword = null;

	@SuppressWarnings("unchecked")
	private void handleResponseData(final int type, final Object obj) {
		switch (type) {
		case DATA_TYPE_KEYWORD: {
			if (obj != null) {
				final ResultBundle rb = (ResultBundle) obj;
				final ArrayList<AppSummaryBean> list = rb.getEntries();
				final ArrayList<String> tips = rb.getNames();
				if (list != null && (list.size() > 0 || results.size() > 0)) {
					// A page of 20 entries, the requested rows, means more may follow. The size is
					// taken before blank entries are removed, so 20 raw entries still allow more.
					boolean canLoadMore = list.size() < 20 ? false : true;
					// Entries with an empty package name are removed in place; index steps back
					// after each removal so the next entry is not skipped.
					for (int index = 0; index < list.size(); index++) {
						final AppInfo info = list.get(index);
						if (info.getPkname().equals("")) {
							list.remove(index);
							index--;
						}
					}

					// From page 2 on, a new entry is dropped when its package name matches an
					// existing result or any child of one. Example: results hold A with child B,
					// and a new page of B and C keeps only C. break oldLoop leaves both loops
					// after a child match.
					if (pageNum > 1 && results != null && results.size() > 0) {
						final int count = results.size();
						for (int index = 0; index < list.size(); index++) {
							final AppInfo current = list.get(index);
							oldLoop: for (int i = 0; i < count; i++) {
								final AppInfo old = results.get(i);

								if (old.getPkname().equals(current.getPkname())) {
									list.remove(index);
									index--;
									break;
								} else {
									if (old.children != null
											&& old.children.size() > 0) {
										final int childrencount = old.children
												.size();
										for (int childrenindex = 0; childrenindex < childrencount; childrenindex++) {
											final AppSummaryBean item = (AppSummaryBean) old.children
													.get(childrenindex);
											if (item.getPkname().equals(
													current.getPkname())) {
												list.remove(index);
												index--;
												break oldLoop;
											}
										}
									}
								}
							}
						}
					}

					results.addAll(list);
					int index = 0;
					int totalCount = 0;
					// The total number of matches is read from the first result, not from the
					// reply bundle.
					if (results.size() > 0) {
						AppInfo info = results.get(index);
						totalCount = info.getTotalNum();
					}

					// First-page statistics. A first result with search-result value 0 reports
					// site 3 and no title. Otherwise the site is 1 with the app name when its
					// score is 1 and image display is on, else 3. Counts above 255 are sent as
					// 255, so 1000 becomes 255.
					if (pageNum == 1 && !keyword.equals("")
							&& results.size() > 0) {
						AppInfo info = results.get(0);
						int hitResult = info.getSearchResult();

						if (hitResult == 0) {
							// While a filter is on, the list report is skipped, but setStatParams
							// still runs.
							if (!this.officialOnly && !this.noAdsOnly) {
								KInfocHelper
										.reportSearchResultList(
												keyword,
												"",
												"",
												0,
												searchSource,
												3,
												0, 0, 0);
							}
							SearchResultItemListener.setStatParams(
									searchSource, keyword, 0,
									3,
									"");
						} else {
							AppSummaryBean bean = (AppSummaryBean) results.get(0);
							int hitSite = 3;
							String title = "";
							int score = bean.getScore();
							if (score == 1 && AppConfig.isImgDisplayEnabled()) {
								hitSite = 1;
								title = bean.getName();
							}
							SearchResultItemListener
									.setStatParams(
											searchSource,
											keyword,
											totalCount > 255 ? 255
													: totalCount, hitSite,
											title);

							if (!officialOnly && !noAdsOnly) {
								KInfocHelper.reportSearchResultList(
										keyword, "", title,
										totalCount > 255 ? 255 : totalCount,
										searchSource, hitSite,
										0, 0, 0);
							}
						}
					}

					if (results.size() > 0) {
						emptyLayout2.setVisibility(View.GONE);
						noResultTip.setVisibility(View.GONE);
						this.retryView.hide();

						// A non-zero value shows the match count and the field text in coloured
						// HTML, plus the header button. A value of 0 shows the recommendation
						// heading in its own colour with the button hidden.
						int changeWord = results.get(0).getSearchResult();
						if (changeWord != 0) {
							noResultLayout.setVisibility(View.GONE);
							clearHistoryButton.setVisibility(View.VISIBLE);
							((TextView) historyHeader.findViewById(IdRes.result_tip_text)).setTextColor(tipTextColors);
							((TextView) historyHeader.findViewById(IdRes.result_tip_text)).setText(Html.fromHtml("<font color=#8caac7>"
																						+ getResources().getString(StringRes.search_result_count_prefix)
																						+"</font>"
																						+"<font color=#f3643e>"
																						+ results.get(0).getTotalNum()
																						+"</font>"
																						+"<font color=#8caac7>"
																						+ getResources().getString(StringRes.search_result_count_middle)
																						+"</font>"
																						+"<font color=#f3643e> "
																						+"\""
																						+ searchEdit.getText()
																								.toString() + "\" </font>"
																						+"<font color=#8caac7>"
																						+ getResources().getString(StringRes.search_result_count_suffix)
																						+"</font>"
																						));
						} else {
							noResultLayout.setVisibility(View.VISIBLE);
							((TextView) historyHeader.findViewById(IdRes.result_tip_text)).setText(StringRes.search_recommend);
							clearHistoryButton.setVisibility(View.GONE);
							((TextView) historyHeader.findViewById(IdRes.result_tip_text)).setTextColor(
																				getResources().getColor(ColorRes.search_recommend_text));
						}
						// The list is rebound and revealed only in mode 1; in other modes the new
						// entries just stay in results.
						if (viewMode == 1) {
							this.searchEdit.requestFocus();
							this.loadingView.setVisibility(View.GONE);
							this.filterButton.setVisibility(View.VISIBLE);
							this.pullDownView.setVisibility(View.VISIBLE);
							resultAdapter.handleItem(results);
							if (pageNum == 1) {
								normalList.setSelection(0);
							}
						}

						this.pullDownView.sendDataLoaded();
						// Load-more stays enabled only for a full page of real matches; otherwise
						// the footer is turned off.
						if (canLoadMore && changeWord != 0) {
							pullDownView.setLoadMoreState(true,
									1);
							this.pullDownView.sendLoadError();
						} else {
							this.pullDownView.setFooterLoadState(
									false, 1);
							this.pullDownView.setLoadMoreDisabled(true);
						}

						// pageNum advances only when results are non-empty, so onMore then asks
						// for the next page.
						pageNum++;
					}

					// The bundle's total count is passed as the result type that decides whether
					// suggested keywords appear.
					updateResultTips(rb.getTotalCount(), tips);
				} else if (this.results.size() == 0 && pageNum == 1) {
					// No entries at all for a first page: the list is cleared and hidden. In mode
					// 1 the filtered no-result tip or the plain no-result text with the quoted
					// keyword is shown.
					this.normalList.setOnItemClickListener(resultAdapter);
					resultAdapter.setAreaInfo(searchType,
							searchEdit.getText().toString());
					resultAdapter.handleItem(results);
					this.pullDownView.sendHideHeader();
					this.pullDownView.sendRefreshRequest();
					this.pullDownView.setVisibility(View.GONE);
					this.retryView.hide();

					if (this.viewMode == 1) {
						this.loadingView.setVisibility(View.GONE);
						if (this.noAdsOnly || this.officialOnly) {
							noResultTip.setVisibility(View.VISIBLE);
							emptyLayout2.setVisibility(View.GONE);
						} else {
							noResultTip.setVisibility(View.GONE);
							emptyLayout2.setVisibility(View.VISIBLE);
							emptyText.setText(getString(StringRes.search_no_result)
									+ formatQuoted(keyword));
						}
					}
				}
			} else {
				// A null payload leaves existing results alone and only ends load-more; with no
				// results it shows the same empty screens as above.
				if (this.results.size() == 0) {
					this.pullDownView.setVisibility(View.GONE);
					if (this.viewMode == 1) {
						this.loadingView.setVisibility(View.GONE);
						if (this.noAdsOnly || this.officialOnly) {
							noResultTip.setVisibility(View.VISIBLE);
							emptyLayout2.setVisibility(View.GONE);
						} else {
							noResultTip.setVisibility(View.GONE);
							emptyLayout2.setVisibility(View.VISIBLE);
							this.emptyText.setText(getString(StringRes.search_no_result)
									+ formatQuoted(keyword));
						}
					}
					this.retryView.hide();
				} else {
					this.pullDownView.setFooterLoadState(false,
							1);
					this.pullDownView.setLoadMoreDisabled(true);
				}
			}
			break;
		}
		case DATA_TYPE_HOTWORD: {
			// Used only in mode 4. The group is cached even when its title no longer matches the
			// field text, but the header and popup change only for a match, so a reply for older
			// text cannot replace the tips for newer text.
			if (obj != null && this.viewMode == 4) {
				final ResultGroup group = (ResultGroup) obj;
				cachedHint = group;
				String str = searchEdit.getText().toString();
				if (group.getTitle().equals(str)) {
					if (group.isItemsEmpty()) {
						updateTipHeader((List)null, (String)null);
					} else {
						updateTipHeader(group.getItems(), group.getTitle());
					}

					// hasPopupTags follows the group's total count and decides whether
					// historyPopup is shown, both here and when switchMode enters mode 4.
					if (group.getTotalCount() > 0) {
						hasPopupTags = true;
						tipAdapter.updateData(group.getTags(), viewMode,
								group.getTitle());
					} else {
						hasPopupTags = false;
					}

					if (hasPopupTags) {
						historyPopup.show(historyAnchor);
					} else {
						historyPopup.dismiss();
					}
				}
			}

			break;
		}
		case DATA_TYPE_HOTWORD_ERROR: {
			// Shows the retry screen only in mode 2 and picks no data or no network from the
			// current connection.
			if (this.tipPageNum <= 1) {
				if (this.viewMode == 2) {
					this.pullDownView.setVisibility(View.GONE);
					this.emptyLayout2.setVisibility(View.GONE);
					noResultTip.setVisibility(View.GONE);
					this.loadingView.setVisibility(View.GONE);
					if (NetworkUtils
							.isNetworkAvailable(getActivity())) {
						retryView.show(RetryView.RetryViewType.NoData);
					} else {
						retryView
								.show(RetryView.RetryViewType.NoNetwork);
					}
				}
			}
			break;
		}
		case DATA_TYPE_ERROR: {
			// For a later page only the load-more footer reports the failure and loaded results
			// stay. A failed first page shows the retry screen in mode 1, chosen by network state.
			if (pageNum > 1) {
				this.pullDownView.onLoadMoreFailed();
				this.pullDownView.sendLoadError();
			} else {
				if (this.viewMode == 1) {
					this.pullDownView.setVisibility(View.GONE);
					this.emptyLayout2.setVisibility(View.GONE);
					noResultTip.setVisibility(View.GONE);
					this.loadingView.setVisibility(View.GONE);
					if (NetworkUtils
							.isNetworkAvailable(getActivity())) {
						retryView.show(RetryView.RetryViewType.NoData);
					} else {
						retryView
								.show(RetryView.RetryViewType.NoNetwork);
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

	private void initNoResultHeader() {
		// Sets the filter-no-result text and wires the filter entry with the same click listener
		// type as clearHistoryButton.
		this.noResultTip = (ViewGroup) rootView.findViewById(IdRes.no_result_tip);
		((TextView) noResultTip.findViewById(IdRes.result_tip_text)).setText(StringRes.search_filter_no_result);
		noResultTip.findViewById(IdRes.filter_entry)
				.setOnClickListener(new SearchDialogClickListener(this));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores searchType under the key that onCreate reads back.
		outState.putInt("area", searchType);

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onRightButtonClick() {
		deskSearchPending = false;
		hideTips();
		return switchToHistory();
	}

	/**
	 * Restores the normal hint only when a keyword was selected.
	 */
	final void clearSelectedKeyword() {
		if (selectedKeyword != null) {
			selectedKeyword = null;
			searchEdit.setHint(StringRes.search_hint);
		}
	}

	private boolean hasPopupTags = false;

	final void showHistoryTips() {
		// With no saved history the popup is closed; otherwise the screen is cleared and the popup
		// opened at the top of the list.
		if (SearchHistory.getHistory(getActivity()).size() > 0) {
			clearResults();
			suggestPopup.show(historyAnchor);
			suggestAdapter.updateData(
					SearchHistory.getHistory(getActivity()),
					5, null);
			resultList.setSelection(0);
		} else {
			suggestPopup.dismiss();
		}
	}

	/**
	 * Last hot-word tip group received in mode 4. It is used only while its title equals the field
	 * text, ignoring case, and onCreateView sets it to null.
	 */
	private ResultGroup cachedHint;

	final void showCachedTips() {
		// Shows tips only when the text matches cachedHint ignoring case, so a title "QQ" serves
		// the text "qq". Any mismatch, empty text or missing group just closes the tip popup.
		String str = searchEdit.getText().toString();
		if (cachedHint == null || TextUtils.isEmpty(str)
				|| !str.equalsIgnoreCase(cachedHint.getTitle())) {
			historyPopup.dismiss();

			return;
		}
		suggestPopup.dismiss();

		historyPopup.show(historyAnchor);

		if (cachedHint.isItemsEmpty()) {
			updateTipHeader((List)null, (String)null);
		} else {
			updateTipHeader(cachedHint.getItems(), cachedHint.getTitle());
		}

		tipAdapter.updateData(cachedHint.getTags(), 4,
				cachedHint.getTitle());
	}

	@Override
	public void onItemClick(BaseAdapter adapter, View currentView,int position, long id) {
		if (adapter == null) {
			return;
		}
		searchSource = viewMode;
		String searchTxt = "";
		Object obj = adapter.getItem(position);
		if (obj instanceof String) {
			searchTxt = (String) adapter.getItem(position);
			if (suggestPopup.isShowing()) {
				searchSource = 5;
				reportSearchAction(107,
						getString(StringRes.search_history), searchTxt,
						position, 5);
				searchType = 104;

			} else {
				reportSearchAction(107,
						searchEdit.getText().toString(), searchTxt,
						position + 1, 24);
				searchType = 103;
				reportSearchStat((byte) 5, 0, position + 1,
						tipAdapter.getCount(), 0);
			}
		} else if (obj instanceof SearchItem) {
			searchTxt = ((SearchItem) adapter.getItem(position)).getKeyword();

		}
		Logger.info(TAG, "searchTxt = " + searchTxt);

		if (!TextUtils.isEmpty(searchTxt)) {
			keyword = searchTxt;
			searchEdit.setText(searchTxt);
			searchEdit.setSelection(searchTxt.length());
			performSearch(false);
		}

	}

	/**
	 * Picks the second report argument: 0 when the field text does not match cachedHint. With a
	 * match it is 1 when tipHeader picks an app or the group has a positive total count, else 0,
	 * and the app name is sent only when an app was picked.
	 */
	private void reportSearchStat(byte op, int extra1, int extra2,
			int extra3, int extra4) {
		String in = searchEdit.getText().toString();
		if (cachedHint == null || TextUtils.isEmpty(in)
				|| !in.equalsIgnoreCase(cachedHint.getTitle())) {
			KInfocHelper.reportSearchWord(op,
					0, searchEdit
							.getText().toString(), null, extra1, extra2,
							extra3, extra4);
			return;
		}

		AppInfo appInfo = tipHeader.pickBestApp(cachedHint.getItems());
		if (appInfo != null) {
			KInfocHelper.reportSearchWord(op,
					1, cachedHint.getTitle(),
					appInfo.getName(), extra1, extra2, extra3, extra4);
		} else {
			if (cachedHint.getTotalCount() > 0) {
				KInfocHelper.reportSearchWord(op,
						1,
						cachedHint.getTitle(), null, extra1, extra2,
						extra3, extra4);
			} else {
				KInfocHelper.reportSearchWord(op,
						0,
						cachedHint.getTitle(), null, extra1, extra2,
						extra3, extra4);
			}
		}

	}

	/**
	 * Acts only when not in mode 2 or while the history popup is open. It closes the popup, enters
	 * mode 2, reports, clears the field, reloads hot-search data and hides the filter button,
	 * returning true only in that case.
	 */
	final boolean switchToHistory() {

		boolean ret = false;
		if (viewMode != 2 || suggestPopup.isShowing()) {
			if (suggestPopup.isShowing()) {
				suggestPopup.dismiss();
			}
			switchMode(2);
			reportSearchStat((byte) 7, 0, 0, 0, 0);
			searchEdit.setText("");
			hotSearchManager.refreshAsync();
			KInfocHelper.reportWordShow((byte) 4);
			filterButton.setVisibility(View.GONE);
			ret = true;
		}
		return ret;
	}

	private void resetFilters() {
		this.noAdsOnly = false;
		this.officialOnly = false;
	}

	@Override
	public void onFilter(boolean official, boolean noAd) {
		if (this.officialOnly != official || this.noAdsOnly != noAd) {
			this.officialOnly = official;
			this.noAdsOnly = noAd;
			searchEdit.setText(keyword);
			searchEdit.setSelection(keyword.length());
			if (officialOnly && noAdsOnly) {
				KInfocHelper.reportSearchFilter(keyword,
						3);
			} else if (officialOnly) {
				KInfocHelper.reportSearchFilter(keyword,
						1);
			} else if (noAdsOnly) {
				KInfocHelper.reportSearchFilter(keyword,
						2);
			}
			performSearch(true);

		}
	}

	private View.OnTouchListener hideKeyboardListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the touched view go on handling the event.
			BasicActivity.hideInputMethod(getActivity(), v);
			return false;
		}
	};

	public LinearLayout searchBarLayout = null;

	@Override
	public void onMore() {
		// In mode 1, pageNum already points at the next page because handleResponseData advanced
		// it after the last one; in mode 2 the hot-search data is reloaded.
		switch (viewMode) {
		case 1:
			requestSearch(searchEdit.getText().toString().trim(), pageNum);
			break;
		case 2:
			showSearchHistory();
			break;
		default:
			break;
		}

	}

	@Override
	public void onManualRefresh() {
		BasicActivity.hideInputMethod(getActivity(), searchEdit);
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onShow() {
	}

	@Override
	public void startPopupwindow(IAnimationPosParam param, AnimationCallback cb) {
		// Returns early unless the fragment is attached and both the search bar and a position
		// exist; any exception from the menu or the animation is swallowed.
		try {
			if ((!this.isAdded()) || searchBarLayout == null || param == null) {
				return;
			}
			TabPopupMenu.show(searchBarLayout, getActivity(), getActivity());

			FlyAnimator flyAnimator = new FlyAnimator(this.searchIcon);
			flyAnimator.startFly(param, cb);
		} catch (Exception ex) {
			// do nothing;
		}
	}

	/**
	 * Packs tag into the high 16 bits and the counter into the low 16. Example: counter 5 with tag
	 * 2 gives 0x20005, which is 131077.
	 */
	protected int makeRequestCode(int tag) {
		int code = requestCounter;
		code = code & 0x0FFFF;
		tag = tag << 16;
		tag = tag & 0xFFFF0000;
		code = code | tag;
		requestCounter++;
		// The short counter wraps from 32767 to -32768 on increment, so it restarts at 0 to keep
		// the low half non-negative.
		if (requestCounter < 0) {
			requestCounter = 0;
		}
		return code;
	}

	/**
	 * totalCount acts as a result type here: only 2 and 3 show suggested keywords. Example: five
	 * tips with type 2 are cut to three, then the first is dropped, leaving two.
	 */
	private void updateResultTips(int totalCount, ArrayList<String> tipsList) {
		Logger.info(TAG, " resultType = " + totalCount);

		if (totalCount != 2 && totalCount != 3) {
			suggestLayout.setVisibility(View.GONE);
		} else {
			if (tipsList == null || tipsList.size() <= 0) {
				suggestLayout.setVisibility(View.GONE);
				return;
			}

			int tipsSize = tipsList.size();

			if (tipsSize >= 4) {
				keepFirstThree(tipsList);
			}

			if (totalCount == 2) {
				tipsList.remove(0);
			}

			showTagViews(tipsList);

		}
	}

	/**
	 * The caller guarantees at least four entries. The list is changed in place, so the caller's
	 * reference sees only the first three.
	 */
	private void keepFirstThree(ArrayList<String> tipsList) {
		ArrayList<String> tmpList = new ArrayList<String>();
		if ((tmpList != null) && tmpList.size() > 0) {
			tmpList.clear();
		}
		int firstThree = 3;

		for (int i = 0; i < firstThree; i++) {
			tmpList.add(tipsList.get(i));
		}

		if ((tipsList != null) && tipsList.size() > 0) {
			tipsList.clear();
		}
		tipsList.addAll(tmpList);
	}

	/**
	 * Builds one underlined, single-line TextView per tip with 20 dp right padding; each click
	 * starts a search for that word through SearchKeywordClickListener.
	 */
	private void showTagViews(ArrayList<String> tipsList) {
		if (tipsList == null || tipsList.size() <= 0) {
			return;
		}

		suggestLayout.setVisibility(View.VISIBLE);
		if (tagContainer != null) {
			tagContainer.removeAllViews();
		}
		for (int i = 0; i < tipsList.size(); i++) {
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutparams.gravity = Gravity.CENTER_VERTICAL;

			TextView tv = new TextView(getActivity());
			tv.setText(tipsList.get(i));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(DimenRes.search_tag_text_size));
			tv.setTextColor(getResources().getColor(ColorRes.search_tag_text));
			tv.setPadding(0, 0,
					UiUtil.dpToPx(getActivity(), 20.0F), 0);

			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv.getPaint().setAntiAlias(true);

			tv.setLayoutParams(layoutparams);

			tv.setOnClickListener(new SearchKeywordClickListener(
					SearchFragment.this, tipsList.get(i)));

			tagContainer.addView(tv);
		}
	}

	final void hideTips() {
		if (suggestLayout != null && suggestLayout.getVisibility() == View.VISIBLE) {
			suggestLayout.setVisibility(View.GONE);
		}
	}

	private void initTabTitles() {
		// Pads both titles with spaces on each side.
		tabTitles[0] = "  " + this.getString(StringRes.search_tab_title) + "  ";
		tabTitles[1] = "  " + this.getString(StringRes.search_history) + " ";
	}

	public int getTipHeaderId() {
		// First call builds the id with tag 2 in the high bits; later calls return the same id.
		if (this.tipHeaderId == -1) {
			this.tipHeaderId = this
					.makeRequestCode(2);
		}
		return this.tipHeaderId;
	}

	private void reportAction(int area, String label, int position) {

		// Reports with action 1 and "n" in the unused text slots.
		sendStatistics("n", area, 0, label,
				"n", "n",
				position, 1);

	}

	void reportSearchAction(int area, String label, String tip,
			int position, int action) {

		sendStatistics("n", area, 0, label,
				"n", tip, position, action);

	}

	/**
	 * Null strings become "n"; the shared bundle is refilled completely on every call, so no value
	 * from an earlier report leaks into this one.
	 */
	private void sendStatistics(String tab, int area, int softid,
			String content1, String content2, String appPage, int sequence,
			int action) {
		if (statBundle == null) {
			statBundle = new Bundle();
		}
		statBundle.putString("tabname",
				tab == null ? "n" : tab);
		statBundle.putInt("area", area);
		statBundle.putInt("softid", softid);
		statBundle
				.putString("content1",
						content1 == null ? "n"
								: content1);
		statBundle
				.putString("content2",
						content2 == null ? "n"
								: content2);
		statBundle.putString("apppage", appPage == null ? "n"
				: appPage);
		statBundle.putInt("site", sequence);
		statBundle.putInt("action", action);

		KInfocHelper.reportTabShowBundle(statBundle);
	}

}
