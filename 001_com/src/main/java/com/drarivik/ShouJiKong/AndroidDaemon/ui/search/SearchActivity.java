/*
 * Drives the search screen: a keyword box, a hot-word panel, history and suggestion popups, and a
 * paged result list. Hot words, history rows, suggestions, launch extras, filters and retries all
 * end in clickSearchButton, which resets paging and calls search. search sends an AppManager
 * request whose reply comes back through onResult into handleMessage. curShowDataType selects the
 * visible panel and is changed through setCurShowDataType, which also hides status views. The
 * small listener classes in this package keep a reference to the activity and call its
 * package-private methods and fields.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ResultGroup;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ResultBundle;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.ResourceCache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomEditText;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.TabPopupMenu;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.UpgradeBadgeView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch.HotSearchClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch.HotSearchListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch.HotSearchManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch.HotSearchTableLayout;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch.HotSearchStateListener;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView.RetryViewType;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BasicActivity implements FilterListener,
		ResultCallback, PopupWindowHost, OnMoreListener, HotSearchClickListener,
		HotSearchStateListener, HotSearchListener, SearchHost,
		ItemClickListener {


	/**
	 * Next result page to request. clickSearchButton resets it to 1, and handleMessage advances it
	 * after merging a reply while the list holds rows.
	 */
	private int searchCurPage = 1; // 1表示第一页

	/**
	 * Rows requested per page. A reply with fewer rows than this is treated as the last page.
	 */
	private static final int countPerPage = 20;

	/**
	 * Static, so each new instance rewrites both labels in initContent and every instance shares
	 * them.
	 */
	private static final String[] CONTENT = new String[2];

	public static final String HISTORY_SEARCH_KEY = "history_search_key";

	/**
	 * Codes passed to handleMessage; no code 2 is used. The value 5 belongs to the delayed
	 * keyboard message sent by showInputMethod and handled by ShowKeyboardMessageHandler.
	 */
	private static final int WHAT_DID_SEARCH_DATA = 0;
	private static final int WHAT_DID_SEARCH_TIPS_DATA = 1;
	private static final int WHAT_DID_SEARCH_DATA_FAIL = 3;
	private static final int WHAT_DID_SEARCH_RECOMMEND_DATA_FAIL = 4;
	private static final int WHAT_DID_SEARCH_openInputmethod = 5;

	private static final String TAG = SearchActivity.class.getSimpleName();

	/**
	 * Sequence part of the ids built by getSequestView. The wrap check there keeps it in 0..32767.
	 */
	private static short viewSequenceId = 0;

	private int searchRecommedCurPage = 1;

	public static final int SEARCH_REMMEND = 0;
	public static final int SEARCH_HISTORY = 1;

	// 搜索关键字来源，同时也用作当前显示的数据类型
	public static final int INPUT_KEYWORD = 1;
	public static final int RECOMMEND_KEYWORD = 2;
	public static final int TAG_KEYWORD = 3;
	public static final int TIPS_KEYWORD = 4;
	public static final int HISTORY_KEYWORD = 5;
	public static final int CAROUSEL_KEYWORD = 6;
	public static final int SUGGEST_KEYWORD = 7;

	/**
	 * Active panel. The code compares it with SEARCH_HISTORY (value 1, the result list),
	 * RECOMMEND_KEYWORD (hot words) and TIPS_KEYWORD (suggestion popup). onItemClick also copies
	 * it into keywordSource.
	 */
	int curShowDataType = 1;

	private SearchTipPopup mSearchTipPopupWindow = new SearchTipPopup();

	SearchPopup mSearchHistoryPopupWindow = new SearchPopup();

	SearchResultItemListener mSearchAppAdapter = null;

	private SearchTipAdapter mSearchTipAdapter = null;

	SearchTipAdapter mSearchHistoryAdapter = null;

	private RelativeLayout no_result_layout = null;// 无结果显示时

	SearchTipHeaderItem mTipheaderItem;

	/**
	 * Rows merged across pages. clickSearchButton empties it, and handleMessage appends each page
	 * after dropping blank-package and duplicate entries.
	 */
	ArrayList<AppInfo> listBeans = new ArrayList<AppInfo>();

	/**
	 * Lets toGetRecommendWord open the keyboard only on its first call.
	 */
	private boolean mFirstInto = true;

	/**
	 * While non-null, clickSearchButton searches this word instead of the typed text. It is shown
	 * as the box hint until cleanPresetHotSearch clears it.
	 */
	String mPresetHotSearchWord = null; // 搜索预置词

	private boolean hasTip = false;// 是否有推荐词

	/**
	 * Sent with result statistics as the origin of the keyword. onItemClick first sets it to
	 * curShowDataType, then may refine it.
	 */
	int keywordSource = INPUT_KEYWORD; // search关键字来源

	String lastKeyword;

	private ResultGroup mResponseTipBean;

	private ImageButton mSelectButton;// 过滤按钮

	private boolean isOfficialFilter = false;

	private boolean isNoAdFilter = false;

	/**
	 * Starts true so that InputFocusChangeListener ignores the first gain of focus. That listener
	 * sets it to false afterwards.
	 */
	boolean isgetHotdata = true;// 判断热门搜索是否获取过数据

	String fromDesk = null; // 从桌面搜索过来的标记

	boolean isResultPage = false;

	private LinearLayout mRealSearchResultHeader;

	private LinearLayout mHotRecommendHead;

	private Bundle mCurrentTabShowBundle;

	/**
	 * Area code attached to result statistics. The default is 100. It becomes 102 for hot words,
	 * 103 for suggestions, 104 for history and 105 for a preset word, and it survives recreation
	 * through onSaveInstanceState.
	 */
	int mCurrentResultSourceArea = 100;

	private HotSearchTableLayout mHotSearchLayout = null;

	private HotSearchManager mHotSearchWordManager = null;

	private RetryView mRetryView;

	private View.OnTouchListener myOntouchLister = new KeyboardHidingTouchListener(this);

	private ImageButton searchButton;

	ImageView clearImageButton;

	private ImageButton returnBtn;

	CustomEditText inputEditText;

	private View downloading_view;

	private PullDownView searchResultPullDownView;

	private ListView searchResultListView;

	private TextView no_result_text;

	private LinearLayout mSuggestLay;

	private Button mSuggestTips;

	private LinearLayout mSuggestLayout;

	private View cleartext_view;

	private RelativeLayout content;

	private ViewGroup mHeadTitleLayout;

	private ViewGroup searchResultHeader;

	private ViewGroup searchHistoryHeader;

	private ViewGroup searchHistoryFooter;

	private ViewGroup searchTipNullFooter;

	private ViewGroup searchFilterNoResultLayout;

	private ListView search_histroy_listview;

	private ListView search_tip_listview;

	public ImageView animation_img;

	public LinearLayout searchframeLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_search);

		if (savedInstanceState != null) {
			// A saved value of 0 counts as absent and keeps the default 100.
			int area = savedInstanceState.getInt("area");
			if (area != 0) {
				mCurrentResultSourceArea = area;
			}
		}

		// An existing tracker gets only the search tab. A new tracker gets a search-title tab and
		// then the search tab.
		if (mMapPath != null) {
			TabItem item = new TabItem(getString(StringRes.search), 2, 0);

			mMapPath.addTab(item);
		} else {
			mMapPath = new PathTracker();
			TabItem item = new TabItem(getString(StringRes.search_title), 11, 0);
			mMapPath.addTab(item);
			item = new TabItem(getString(StringRes.search), 2, 0);
			mMapPath.addTab(item);
		}
		// initView must run before any line below that uses inputEditText, downloading_view or the
		// other views it looks up.
		initContent();

		initView(); // 初始的控件。

		if (getIntent() != null) {
			fromDesk = getIntent().getStringExtra("from");
		}

		// Entry from desktop search shows only the hot-word panel and takes a view id built with
		// view type 2.
		if (fromDesk != null && fromDesk.equals("desk_search")) {
			isResultPage = false;
			UpgradeBadgeView.setDisplayType(19);
			// 显示搜索词典，只展示热门搜索
			sendSearchPvTabShow("1_" + getString(StringRes.search));

			viewId = getSequestView(2);

			toGetRecommendWord();

		} else {
			if (viewParam == null) {
				toGetRecommendWord();
				sendSearchPvTabShow("1_" + getString(StringRes.search));

			} else {// 只有桌面点击H级词直接发送结果。
				// A String extra is searched at once as a tag keyword with area 102. An
				// AppDetailData extra becomes the preset word and hint, and viewParam is cleared
				// so that onExit uses normal back handling.
				if (viewParam instanceof String) {
					keywordSource = TAG_KEYWORD;
					String hotWord = (String) viewParam;
					mCurrentResultSourceArea = 102;
					searchForWord(hotWord);
					hideInputMethod(this, inputEditText);

				} else if (viewParam instanceof AppDetailData) {// 预置词
					keywordSource = CAROUSEL_KEYWORD;
					mCurrentResultSourceArea = 105;
					mPresetHotSearchWord = ((AppDetailData) viewParam)
							.getKeyword();
					viewParam = null;
					inputEditText.setHint(mPresetHotSearchWord);
					toGetRecommendWord();
				}
			}
		}
		Logger.debug(TAG, "searchActivity onCreate!");
		mResponseTipBean = null;
		// The suggestion header is created after initView and reports with area 109, positioned by
		// this screen's view id.
		mTipheaderItem = new SearchTipHeaderItem(this);
		mTipheaderItem.setStatListener(mMapPath);
		mTipheaderItem.setArea(109);
		mTipheaderItem.setPosition(getSearchViewId());

		mHotSearchWordManager = HotSearchManager.getInstance();
		mHotSearchWordManager.setListener(this);
		// Hot words load asynchronously. When they arrive, onLoadDataFinish hides the loading
		// view, but only if the hot-word panel is active.
		mHotSearchWordManager.refreshAsync();
		downloading_view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ResourceCache.trimByTag(22);
		// The observer is unregistered before the later clear() on the same adapter, so clearing
		// cannot reach it.
		if (mSearchHistoryAdapter != null) {
			mSearchHistoryAdapter
					.unregisterDataSetObserver(mSearchHistoryChangedObserver);
		}

		if (mSearchHistoryPopupWindow != null) {
			mSearchHistoryPopupWindow.release();
		}

		if (mSearchTipPopupWindow != null) {
			mSearchTipPopupWindow.release();
		}

		if (mSearchAppAdapter != null) {
			mSearchAppAdapter.release();
		}

		if (mTipheaderItem != null) {
			mTipheaderItem.refreshDownloadState();
		}

		HotSearchManager.getInstance().reset();
		if (mSearchHistoryAdapter != null) {
			mSearchHistoryAdapter.clear();
		}

		if (mSearchTipAdapter != null) {
			mSearchTipAdapter.clear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebinds the suggestion header from the last tip reply, or removes the header when no
		// reply is stored.
		if (mResponseTipBean != null) {
			updateSearchTipHeader(mResponseTipBean.getItems(),
					mResponseTipBean.getTitle());
		} else {
			updateSearchTipHeader(null, null);
		}

		String input = inputEditText.getText().toString();
		if (input == null || (input != null && input.length() == 0)) {
			clearImageButton.setVisibility(View.GONE);
		}

		// Only when results exist: rows are redrawn, and the hot-word grid is refreshed too if the
		// hot-word panel (type 2) is active.
		if (listBeans.size() != 0) {
			Logger.debug(TAG, "searchActivity onresume!");
			if (mSearchAppAdapter != null) {
				mSearchAppAdapter.notifyDataSetChanged();
			}

			if (curShowDataType == 2) {
				mHotSearchLayout.refresh();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideInputMethod(this, inputEditText);
		// Pending face-image loads are cancelled while the screen is not in front.
		FaceImageManager.getInstance().cancelPendingRequests();
	}

	private void initView() {


		// This header holds both the no_result_search banner and the has_result_search bar with
		// the filter button. handleMessage switches between them.
		LinearLayout header = (LinearLayout) this.getLayoutInflater().inflate(
				LayoutRes.search_result_list_header, null);
		mRealSearchResultHeader = (LinearLayout) header
				.findViewById(IdRes.no_result_search);

		searchHistoryHeader = (ViewGroup) getLayoutInflater().inflate(
				LayoutRes.search_histroyber_result_position, null);
		((TextView) (searchHistoryHeader.findViewById(IdRes.search_history_position_text))) // 设置头部分界文字
				.setText(StringRes.search_histroy_button);
		((TextView) (header.findViewById(IdRes.position_text)))
				.setText(StringRes.search_searchresult_position);// 设置头部分界文字

		searchHistoryFooter = (ViewGroup) getLayoutInflater().inflate( // 清空搜索历史
				LayoutRes.search_cleanhistroy_result_item, null);

		searchTipNullFooter = (ViewGroup) getLayoutInflater().inflate(
				LayoutRes.search_tip_null_footer, null);

		searchframeLayout = (LinearLayout) findViewById(IdRes.searchFrameHeader);

		content = (RelativeLayout) findViewById(IdRes.searchContent);

		mSuggestLay = (LinearLayout) findViewById(IdRes.suggestFooter);
		mSuggestTips = (Button) findViewById(IdRes.suggestOrResultTips);
		mSuggestTips.setTextColor(Color.WHITE);

		mSuggestLay.setOnClickListener(null);
		mSuggestLayout = (LinearLayout) findViewById(IdRes.suggestMiddle);

		cleartext_view = findViewById(IdRes.cleartext_view);
		no_result_layout = (RelativeLayout) findViewById(IdRes.no_result_view);
		clearImageButton = (ImageView) findViewById(IdRes.cleartext);
		inputEditText = (CustomEditText) findViewById(IdRes.search_input_edittext);// 输入框
		no_result_text = (TextView) findViewById(IdRes.no_result_text);
		searchButton = (ImageButton) findViewById(IdRes.search_button);// 搜索button
		mHeadTitleLayout = (ViewGroup) findViewById(IdRes.search_title_content);

		// The history and suggestion lists live inside popup windows, so their ListViews are
		// looked up through the popups.
		mSearchHistoryPopupWindow.inflate2(getApplicationContext());
		mSearchHistoryPopupWindow.setDismissListener(new HistoryPopupDismissListener(this));
		search_histroy_listview = (ListView) mSearchHistoryPopupWindow
				.findView(IdRes.search_listview_table);

		if (search_histroy_listview != null) {

			search_histroy_listview.setScrollingCacheEnabled(false);
		}

		mSearchTipPopupWindow.init(getApplicationContext());
		mSearchTipPopupWindow.setOnDismissListener(new TipsPopupDismissListener(this));

		search_tip_listview = (ListView) mSearchTipPopupWindow
				.findPopupView(IdRes.search_listview_table);

		if (search_tip_listview != null) {
			search_tip_listview.setScrollingCacheEnabled(false);
		}

		searchResultPullDownView = (PullDownView) findViewById(IdRes.search_list_pull_down_view);
		// setMoreListener(this) makes the pull-down view call onMore when the next page is needed.
		searchResultPullDownView.sendHideHeader();
		searchResultPullDownView.sendRefreshRequest();
		searchResultPullDownView.setMoreListener(this);
		searchResultListView = searchResultPullDownView
				.bindListView(PullDownView.ListViewType.NORMAL);
		searchResultPullDownView.setHeaderView(false, View.VISIBLE, header);
		searchResultPullDownView.setHeaderVisible(true);

		searchResultHeader = (ViewGroup) header
				.findViewById(IdRes.has_result_search);

		mSearchAppAdapter = new SearchResultItemListener(this, mMapPath, this,
				2);// 搜索结果
		mSearchAppAdapter.setCardPosition(getViewId());
		searchResultListView.setAdapter(mSearchAppAdapter);
		searchResultListView.setOnItemClickListener(mSearchAppAdapter);

		mSearchTipAdapter = new SearchTipAdapter(this);// --》 显示推荐词 搜索框
		mSearchHistoryAdapter = new SearchTipAdapter(this);// 显示搜索历史
		// Header and footer are added before setAdapter and marked non-selectable. The footer is
		// the clear-history row wired just below.
		search_histroy_listview.addHeaderView(searchHistoryHeader, null, false);
		search_histroy_listview.addFooterView(searchHistoryFooter, null, false);
		search_histroy_listview.setAdapter(mSearchHistoryAdapter);

		search_tip_listview.addFooterView(searchTipNullFooter, null, false);

		searchHistoryFooter.setOnClickListener(new ClearHistoryFooterListener(this));// 清空历史信息

		mSearchHistoryAdapter.setItemClickListener(this);
		// The observer stays registered until onDestroy.
		mSearchHistoryAdapter
				.registerDataSetObserver(mSearchHistoryChangedObserver);

		mSearchTipAdapter.setItemClickListener(this);

		search_histroy_listview.setOnTouchListener(myOntouchLister);
		search_tip_listview.setOnTouchListener(myOntouchLister);
		searchResultPullDownView.setOnTouchListener(myOntouchLister);
		content.setOnTouchListener(myOntouchLister);
		searchResultPullDownView.setScrollListener(new ResultListScrollListener(this));

		clearImageButton.setVisibility(View.GONE);
		downloading_view = findViewById(IdRes.downloading_view);

		mHotSearchLayout = (HotSearchTableLayout) findViewById(IdRes.search_recommend_layout);
		mHotSearchLayout.setClickListener(this);
		mHotSearchLayout.setStateListener(this);

		animation_img = (ImageView) findViewById(IdRes.animation_img);

		inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// Touch and focus on the box reopen the history or suggestion popup. Text edits go to
		// myTextWatcher, and the enter key goes to InputEnterKeyListener.
		inputEditText.setOnTouchListener(new InputTouchListener(this));

		// 搜索按钮
		searchButton.setOnClickListener(new SearchButtonClickListener(this));

		clearImageButton.setOnClickListener(new ClearIconClickListener(this));

		cleartext_view.setOnClickListener(new ClearTextClickListener(this));

		inputEditText.setOnKeyListener(new InputEnterKeyListener(this));

		inputEditText.setOnFocusChangeListener(new InputFocusChangeListener(this));
		inputEditText.addTextChangedListener(myTextWatcher);

		ViewStub retryViewStub = (ViewStub) findViewById(IdRes.app_retry_layout);
		mRetryView = new RetryView(retryViewStub);
		mRetryView.setRetryListener(new SearchRetryCallback(this));
		returnBtn = (ImageButton) findViewById(IdRes.gl_back);
		returnBtn.setOnClickListener(new SearchBackClickListener(this));

		mSelectButton = (ImageButton) searchResultHeader
				.findViewById(IdRes.gl_filter);
		// The filter button in the result header and the one in the filter-no-result view open the
		// same dialog.
		mSelectButton.setOnClickListener(new ShowDialogClickListener(this));
		initSearchFilterNoResultLayout();

		mHotRecommendHead = (LinearLayout) findViewById(IdRes.no_result_search);
	}

	/**
	 * Clearing lastKeyword defeats the repeat guard in clickSearchButton, so the same keyword is
	 * actually sent again. When offline, the no-network view comes back after 500 ms.
	 */
	final void performRetry() {
		mRetryView.hide();
		downloading_view.setVisibility(View.VISIBLE);
		if (NetworkUtils.isNetworkAvailable(this)) {
			lastKeyword = "";
			// Retries the request behind the active panel: the result list calls
			// clickSearchButton(false), which also resets the filters, and the hot-word panel
			// refetches the hot words.
			if (curShowDataType == SEARCH_HISTORY) {
				clickSearchButton(false);
			}
			if (curShowDataType == RECOMMEND_KEYWORD) {
				searchRecommend();
			}
		} else {
			mRetryView.showDelayed(RetryViewType.NoNetwork, 500L);
		}
	}

	private void initSearchFilterNoResultLayout() {
		searchFilterNoResultLayout = (ViewGroup) findViewById(IdRes.search_filter_no_result_layout);
		((TextView) searchFilterNoResultLayout.findViewById(IdRes.position_text))
				.setText(StringRes.search_nofilter_result);
		View filterBtn = searchFilterNoResultLayout
				.findViewById(IdRes.gl_filter);
		filterBtn.setOnClickListener(new ShowDialogClickListener(this));
	}

	/**
	 * Empty words are ignored. The word is written into the box first because clickSearchButton
	 * reads the box, not an argument.
	 */
	final void searchForWord(String hotWord) {
		if (!TextUtils.isEmpty(hotWord)) {
			lastKeyword = hotWord;
			inputEditText.setText(hotWord);
			inputEditText.setSelection(hotWord.length());
			clickSearchButton(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// Menu is consumed with no action. Back never reaches the default handler, because onExit
		// chooses between leaving and returning to the hot words.
		case KeyEvent.KEYCODE_MENU: {
			break;
		}
		case KeyEvent.KEYCODE_BACK: {
			isResultPage = false;
			hideSuggestLayout();
			onExit();
			break;
		}
		default: {
			ret = super.onKeyDown(keyCode, event);
		}
		}
		return ret;
	}

	@Override
	public void onMore() { // 下拉加载更多命令
		// On the result list, searchCurPage already points past the last merged page, so this
		// fetches the following page with the trimmed box text. On the hot-word panel it refetches
		// the hot words.
		switch (curShowDataType) {
		case SEARCH_HISTORY:
			String keyword = inputEditText.getText().toString().trim();
			search(keyword, searchCurPage);
			break;
		case RECOMMEND_KEYWORD:
			searchRecommend();
			break;
		}
	}

	/**
	 * Prepares the screen for the history popup: empties the history list (showHistoryRecord
	 * refills it right after), hides status views and the suggestion popup, and hides the results
	 * without changing curShowDataType.
	 */
	private void setHistoryTypeVisibility() {
		mSearchHistoryAdapter.updateData(new ArrayList(),
				SearchActivity.HISTORY_KEYWORD, null);
		mRetryView.hide();
		no_result_layout.setVisibility(View.GONE);
		searchFilterNoResultLayout.setVisibility(View.GONE);
		downloading_view.setVisibility(View.GONE);
		mSearchTipPopupWindow.dismiss(); // 点击任何都要隐藏掉高仿词
		searchResultPullDownView.setVisibility(View.GONE);
	}

	final void setCurShowDataType(int datatype) {
		// Nothing happens when the type is unchanged, so the resets below run only on a real
		// switch. Pending image requests are cancelled on any switch away to a type other than the
		// result list.
		if (curShowDataType != datatype) {
			if (datatype != SEARCH_HISTORY) {
				FaceImageManager.getInstance().cancelPendingRequests();
			}
			curShowDataType = datatype;
			// The suggestion list is emptied on every switch. A later tip reply refills it.
			mSearchTipAdapter.updateData(
					new ArrayList(), curShowDataType, null);

			mRetryView.hide();
			no_result_layout.setVisibility(View.GONE);
			searchFilterNoResultLayout.setVisibility(View.GONE);
			downloading_view.setVisibility(View.GONE);

			switch (curShowDataType) {
			case SEARCH_HISTORY:
				hideHotRecommend();
				mSearchHistoryPopupWindow.dismiss();
				mSearchTipPopupWindow.dismiss();
				searchResultPullDownView.setVisibility(View.VISIBLE);
				break;
			case RECOMMEND_KEYWORD:
				showHotRecommend();
				mHotSearchLayout.refresh();
				mSearchHistoryPopupWindow.dismiss();
				mSearchTipPopupWindow.dismiss();
				searchResultPullDownView.setVisibility(View.GONE);
				break;
			case TIPS_KEYWORD:
				mSearchHistoryPopupWindow.dismiss();
				// The suggestion popup reopens only if the last tip reply reported a non-zero
				// total.
				if (hasTip) {
					mSearchTipPopupWindow.show(mHeadTitleLayout);
				}
				break;
			}

		}
	}

	private void showHotRecommend() {
		// With no hot words cached, the retry view shows no-data when online and no-network when
		// offline.
		if (HotSearchManager.getInstance().hasData()) {
			mHotSearchLayout.setVisibility(View.VISIBLE);
			mHotRecommendHead.setVisibility(View.VISIBLE);
		} else {
			mHotSearchLayout.setVisibility(View.GONE);
			mHotRecommendHead.setVisibility(View.GONE);
			if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
				mRetryView.show(RetryViewType.NoData);
			} else {
				mRetryView.show(RetryViewType.NoNetwork);
			}
		}
	}

	private void hideHotRecommend() {
		mHotSearchLayout.setVisibility(View.GONE);
		mHotRecommendHead.setVisibility(View.GONE);
	}

	/**
	 * Switches to the result list, saves the keyword to history, and replaces any in-flight type 5
	 * request for this view. The reply comes back to onResult as request type 5.
	 */
	private void search(String keyword, int pageNum) {
		setCurShowDataType(SEARCH_HISTORY);
		lastKeyword = keyword;
		SearchHistory.saveKeyword(lastKeyword, this);

		HashMap<String, Object> map = new HashMap<String, Object>();
		Logger.info("curpage", " " + String.valueOf(pageNum));
		map.put("page", pageNum);
		map.put("rows", countPerPage);
		map.put("q", keyword);
		// Example: unfiltered page 1 for "map" sends page=1, rows=20, q=map and noResultSupport=1.
		// With the official filter, official=1 is sent instead of noResultSupport.
		if (!isOfficialFilter && !isNoAdFilter) {
			map.put("noResultSupport", 1);
		}
		if (isOfficialFilter) {
			map.put("official", 1);
		}
		if (isNoAdFilter) {
			map.put("noAds", 1);
		}

		// A viewId of -1 means none was assigned yet, so getViewId() supplies the id.
		AppManager.getInstance().cancelRequestsByAction(
				viewId == -1 ? getViewId() : viewId, 5);
		AppManager.getInstance().loadImageWithParams(
				viewId == -1 ? getViewId() : viewId, this, 5, map);
		// The detail report goes out for the first page only, so paging does not repeat it.
		if (pageNum == 1) {
			KInfocHelper.reportAppSearchDetail(0, keywordSource,
					keyword, " ", " ", 0, 0, 0);
		}
		mSearchAppAdapter.setAreaInfo(mCurrentResultSourceArea, inputEditText
				.getText().toString());
		// Every call here passes pageNum equal to searchCurPage, so the position is the zero-based
		// page index, for example 0 for a new search.
		sendSearchResultPvTabShow(mCurrentResultSourceArea, lastKeyword,
				searchCurPage - 1); //上报结果页pv
	}

	private void searchRecommend() {
		// Unlike the result path, this shows the loading view and hides the grid until
		// onLoadDataFinish reports.
		setCurShowDataType(SearchActivity.RECOMMEND_KEYWORD);
		downloading_view.setVisibility(View.VISIBLE);
		mHotSearchLayout.setVisibility(View.GONE);
		mHotSearchWordManager.refreshAsync();
	}

	@Override
	public void onResult(int viewId, final int requestType,
			final Response response) {
		// Replies that arrive after destruction are dropped before any view is touched.
		if (isDesdroy()) {
			return;
		}
		// On success, types 5 (results) and 7 (tips) are handled. On failure, types 5 and 16 are
		// handled. Any other combination is ignored.
		if (response.getResponseCode() == Response.ResponseCode.Succeed) {
			switch (requestType) {

			case 5: {
				handleMessage(WHAT_DID_SEARCH_DATA, response.getData());
				break;
			}
			case 7: {
				handleMessage(WHAT_DID_SEARCH_TIPS_DATA, response.getData());
				break;
			}
			}
		} else {
			switch (requestType) {
			case 5: {
				handleMessage(WHAT_DID_SEARCH_DATA_FAIL, response.getData());
				break;
			}
			case 16: {
				handleMessage(WHAT_DID_SEARCH_RECOMMEND_DATA_FAIL,
						response.getData());
				break;
			}
			}
		}
	}

	@Override
	public void onStateChange(int requestId, int requestType, int state,
			long current, long total) {

	}

	/**
	 * Reads the keyword from the box, not from a parameter. filter is true only from onFilter: it
	 * keeps the chosen filters and skips the repeat guard.
	 */
	final void clickSearchButton(boolean filter) {
		String searchInput = inputEditText.getText().toString().trim();
		// Empty input is allowed only when a preset word exists, which then replaces it.
		if (searchInput == null || (searchInput != null && searchInput.length() == 0)) {
			if (mPresetHotSearchWord == null) {
				return; // 不处理
			}
		}
		// While a preset word is set, it overrides whatever was typed and is reported with action
		// 2.
		if (mPresetHotSearchWord != null) {
			inputEditText.setText(mPresetHotSearchWord);
			inputEditText.setSelection(mPresetHotSearchWord.length());
			searchInput = mPresetHotSearchWord;
			sendInfocOfPresetHotSearchWord((byte) 2);

		}

		// 防止用户连续点击搜索按钮的操作。（特殊操作）
		if (curShowDataType == SearchActivity.SEARCH_HISTORY
				&& searchInput.equals(lastKeyword)
				&& (listBeans.size() > 0 || searchCurPage == 1) && !filter) {
			// Repeat guard: a new tap for the keyword already on the result list sends nothing,
			// whether rows exist or page 1 is still pending or empty. For example, tapping twice
			// for "qq" before the first page arrives sends one request.
			return;
		}

		if (!filter) {
			// A fresh search starts unfiltered.
			resetFilter();
		}

		isResultPage = true;// 设置为搜索结果页
		setCurShowDataType(SearchActivity.SEARCH_HISTORY);// 设置查詢狀態
		searchResultPullDownView.showLoadMore();
		inputEditText.requestFocus();
		BasicActivity.hideInputMethod(SearchActivity.this, inputEditText);
		// Paging restarts here: the list is emptied and the adapter rebound before page 1 is
		// requested, so rows from the previous keyword never mix with the new ones.
		listBeans.clear();
		searchCurPage = 1;
		mSearchAppAdapter.handleItem(listBeans);
		searchResultPullDownView.setVisibility(View.GONE);
		searchResultPullDownView.sendHideHeader(); // 下拉列表的头部归位
		downloading_view.setVisibility(View.VISIBLE);
		no_result_layout.setVisibility(View.GONE);
		searchFilterNoResultLayout.setVisibility(View.GONE);
		search(searchInput, searchCurPage);
		reportKInfoc((byte) 6, 0, 0, 0, 0); // 搜索按钮点击上报搜索词
	}

	/**
	 * Quotes the keyword and cuts anything longer than 7 characters. "abcdefghij" becomes
	 * "abcdefg..." in quotes, and "qq" becomes "qq" in quotes.
	 */
	private String handleKeyword(String keyword) {
		String filterword = "";
		if (keyword.length() > 7) {
			filterword = keyword.substring(0, 7);
			filterword += "...";
		} else {
			filterword = keyword;
		}
		StringBuffer sb = new StringBuffer("\"");
		sb.append(filterword).append("\"");
		return sb.toString();

	}

	/**
	 * The header is added only when missing, and setAdapter is called again after it. ListView on
	 * older Android rejects addHeaderView after setAdapter with IllegalStateException, which is
	 * caught and printed here.
	 */
	private void updateSearchTipHeader(List<AppInfo> items, String title) {
		if (items != null && items.size() > 0) {
			if (search_tip_listview.getHeaderViewsCount() == 0) {
				try {
					search_tip_listview.addHeaderView(mTipheaderItem);
					search_tip_listview.setAdapter(mSearchTipAdapter);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			mTipheaderItem.bindData(items, title);
		} else {
			// With no items the header is removed, and the popup keeps only the suggestion rows.
			search_tip_listview.removeHeaderView(mTipheaderItem);
		}
	}

	private void handleMessage(int what, Object data) {
		switch (what) {
		case WHAT_DID_SEARCH_DATA:
			if (data != null) {
				ResultBundle resultbean = (ResultBundle) data;
				ArrayList<AppSummaryBean> beans = resultbean.getEntries();
				ArrayList<String> names = resultbean.getNames();

				// Proceeds when this page has rows, or when earlier pages exist. In the second
				// case an empty later page still updates the footer state.
				if (beans != null && (beans.size() > 0 || listBeans.size() > 0)) {
					// beans 数据不小于20 就认为还可以再次拉去数据。
					boolean isHasMoreData = beans.size() < countPerPage ? false : true;
					// 删除包名为空的项
					for (int i = 0; i < beans.size(); i++) {
						// isHasMoreData was decided on the raw count before this removal, so a
						// page of 20 with 2 blank package names still counts as having more. i--
						// re-checks the element that slid into the removed slot.
						if (beans.get(i).getPkname().equals("")) {
							beans.remove(i);
							i--;
						}
					}

					// Later pages are de-duplicated by package name against every earlier row and
					// that row's children. Page 1 is taken as is.
					if (searchCurPage > 1 && listBeans != null
							&& listBeans.size() > 0) {
						// 过滤重复
						int size = listBeans.size();
						for (int i = 0; i < beans.size(); i++) {
							AppInfo bean = beans.get(i);
							pkLoop:
							for (int j = 0; j < size; j++) {
								AppInfo appInfo = listBeans.get(j);
								if (appInfo.getPkname().equals(
										bean.getPkname())) {
									beans.remove(i);
									i--;
									// The label pkLoop marks the j loop, so both this break and
									// break pkLoop just end the scan for the removed bean.
									break;
								} else if (appInfo.children != null
										&& appInfo.children.size() > 0) {
									int csize = appInfo.children.size();
									for (int k = 0; k < csize; k++) {
										if (appInfo.children.get(k).getPkname()
												.equals(bean.getPkname())) {
											beans.remove(i);
											i--;
											break pkLoop;
										}
									}

								}
							}
						}
					}
					listBeans.addAll(beans);
					int allSearchResultNumber = 0;
					if (listBeans.size() > 0) {
						// The total hit count is read from the first row's getTotalNum.
						allSearchResultNumber = listBeans.get(0).getTotalNum();
					}
					// Statistics for the first page only. A searchResult of 0 is reported with
					// result code 3. Otherwise result 1 is used when the top row scores 1 and
					// image display is enabled. Counts are capped, so 1000 hits is reported as
					// 255. Reports are skipped under a filter, but setStatParams always runs.
					if (searchCurPage == 1 && !lastKeyword.equals("")
							&& listBeans.size() > 0) {

						if (listBeans.get(0).getSearchResult() == 0) {
							if (!isOfficialFilter && !isNoAdFilter) {
								KInfocHelper
										.reportSearchResultList(
												lastKeyword,
												"",
												"",
												0,
												keywordSource,
												3,
												0, 0, 0);
							}

							SearchResultItemListener.setStatParams(keywordSource,
									lastKeyword, 0,
									3, "");
						} else {
							String word = "";
							int result = 3;
							AppSummaryBean bean = (AppSummaryBean) listBeans.get(0);
							if (bean.getScore() == 1
									&& AppConfig.isImgDisplayEnabled()) {
								word = bean.getName();
								result = 1;
							}

							SearchResultItemListener.setStatParams(
									keywordSource,
									lastKeyword,
									allSearchResultNumber > 255 ? 255
											: allSearchResultNumber, result, word);
							if (!isOfficialFilter && !isNoAdFilter) {
								KInfocHelper.reportSearchResultList(
										lastKeyword,
										"",
										word,
										allSearchResultNumber > 255 ? 255
												: allSearchResultNumber,
										keywordSource, result, 0, 0, 0);
							}
						}

					}
					if (listBeans.size() > 0) {// 当listbean还有数据的时候统一处理，数据没有的时候就不管。

						no_result_layout.setVisibility(View.GONE);
						searchFilterNoResultLayout.setVisibility(View.GONE);
						mRetryView.hide();

						// A value of 0 shows the no_result_search banner, hides the filter button
						// and greys the bar. Any other value builds a coloured line with the total
						// and the typed keyword.
						int isNoResult = listBeans.get(0).getSearchResult();
						if (isNoResult == 0) {
							mRealSearchResultHeader.setVisibility(View.VISIBLE);
							((TextView) searchResultHeader
									.findViewById(IdRes.position_text))
									.setText(StringRes.search_searchresult_position);
							mSelectButton.setVisibility(View.GONE);
							((TextView) searchResultHeader
									.findViewById(IdRes.position_text))
									.setTextColor(getResources().getColor(
											ColorRes.app_color_97));

						} else {
							mRealSearchResultHeader.setVisibility(View.GONE);
							mSelectButton.setVisibility(View.VISIBLE);
							((TextView) searchResultHeader
									.findViewById(IdRes.position_text))
									.setText(Html
											.fromHtml("<font color=#8caac7>"
													+ getResources()
															.getString(
																	StringRes.search_searchresult_position_first)
													+ "</font><font color=#f3643e>"
													+ listBeans.get(0)
															.getTotalNum()
													+ "</font><font color=#8caac7>"
													+ getResources()
															.getString(
																	StringRes.search_searchresult_position_second)
													+ "</font><font color=#f3643e> \""
													+ inputEditText.getText()
															.toString()
													+ "\" </font><font color=#8caac7>"
													+ getResources()
															.getString(
																	StringRes.search_searchresult_position_three)
													+ "</font>"));
						}

						// 默认为搜索界面不是的话就不理了，这样顺畅些。

						if (curShowDataType == SearchActivity.SEARCH_HISTORY) {

							// The adapter gets the rows only while the result list is still the
							// active panel.
							inputEditText.requestFocus();
							downloading_view.setVisibility(View.GONE);
							searchResultPullDownView.setVisibility(View.VISIBLE);
							mSearchAppAdapter.handleItem(listBeans);
							// Page 1 scrolls back to the top. Later pages keep the user's
							// position.
							if (searchCurPage == 1) {
								searchResultListView.setSelection(0);
							}
						}

						searchResultPullDownView.sendDataLoaded();

						// Load-more is disabled after a short page (fewer than 20 rows) or a
						// searchResult-0 reply. Otherwise the footer is armed for onMore.
						if (!isHasMoreData || isNoResult == 0) {
							searchResultPullDownView.setFooterLoadState(false,
									1);
							searchResultPullDownView.setLoadMoreDisabled(true);
						} else {
							searchResultPullDownView.setLoadMoreState(true,
									1);
							searchResultPullDownView.sendLoadError();
						}
						// Advanced whenever the merged list holds rows, including after an empty
						// later page. That page is also shorter than 20, so load-more is already
						// disabled.
						searchCurPage++;
					}
					// Related-search links are evaluated for each reply that reaches this branch,
					// using the reply's total count and names.
					isDisplaySuggestLayout(resultbean.getTotalCount(), names);
				} else if (listBeans.size() == 0 && searchCurPage == 1) { // 请求没有返回任何数据，找个没有结果的页面说一声得了。
					// An empty first page resets and hides the list. When the result list is
					// active, it then shows the filter-specific or general no-result view with the
					// shortened keyword.
					searchResultListView.setOnItemClickListener(mSearchAppAdapter);
					mSearchAppAdapter.setAreaInfo(mCurrentResultSourceArea,
							inputEditText.getText().toString());

					mSearchAppAdapter.handleItem(listBeans); // 为了空点击不报错
					searchResultPullDownView.sendHideHeader(); // 下拉列表的头部归位
					searchResultPullDownView.sendRefreshRequest();
					searchResultPullDownView.setVisibility(View.GONE);

					mRetryView.hide();

					if (curShowDataType == SearchActivity.SEARCH_HISTORY) {
						downloading_view.setVisibility(View.GONE);
						if (isNoAdFilter || isOfficialFilter) {
							searchFilterNoResultLayout
									.setVisibility(View.VISIBLE);
							no_result_layout.setVisibility(View.GONE);
						} else {
							searchFilterNoResultLayout.setVisibility(View.GONE);
							no_result_layout.setVisibility(View.VISIBLE);
							no_result_text.setText(getString(StringRes.no_result_search)
									+ handleKeyword(lastKeyword));
						}
					}
				}
			} else if (listBeans.size() == 0) {
				// A null reply with nothing listed shows the same no-result views as an empty
				// first page.
				searchResultPullDownView.setVisibility(View.GONE);
				if (curShowDataType == SearchActivity.SEARCH_HISTORY) {
					downloading_view.setVisibility(View.GONE);
					if (isNoAdFilter || isOfficialFilter) {
						searchFilterNoResultLayout.setVisibility(View.VISIBLE);
						no_result_layout.setVisibility(View.GONE);
					} else {
						searchFilterNoResultLayout.setVisibility(View.GONE);
						no_result_layout.setVisibility(View.VISIBLE);
						no_result_text.setText(getString(StringRes.no_result_search)
								+ handleKeyword(lastKeyword));
					}
				}
				mRetryView.hide();
			} else {
				// A null reply while rows are already listed only stops further paging.
				searchResultPullDownView.setFooterLoadState(false, 1);
				searchResultPullDownView.setLoadMoreDisabled(true);
			}
			break;
		case WHAT_DID_SEARCH_TIPS_DATA:
			if (data != null) {

				// 用户选择的瞬间点击停止造成的结果不应该显示。
				if (curShowDataType == TIPS_KEYWORD) {
					// Tip replies matter only while the suggestion popup is the active state. The
					// reply is stored in every case but applied only if its title equals the box
					// text exactly. For example, a reply titled "we" that arrives after the box
					// reads "wec" is kept but not shown.
					ResultGroup searchBean = (ResultGroup) data;
					mResponseTipBean = searchBean;
					String inputString = inputEditText.getText().toString();
					if (searchBean.getTitle().equals(inputString)) {
						if (searchBean.isItemsEmpty()) {
							updateSearchTipHeader(null, null);
						} else {
							updateSearchTipHeader(searchBean.getItems(),
									searchBean.getTitle());
						}

						// hasTip follows the reply's total count and decides between showing and
						// dismissing the popup. The adapter is attached here if
						// updateSearchTipHeader has not done it.
						if (searchBean.getTotalCount() > 0) {
							hasTip = true;
							if (search_tip_listview.getAdapter() == null) {
								search_tip_listview.setAdapter(mSearchTipAdapter);
							}
							mSearchTipAdapter.updateData(searchBean.getTags(),
									curShowDataType, searchBean.getTitle());
						} else {
							hasTip = false;

						}

						if (hasTip) {
							mSearchTipPopupWindow.show(mHeadTitleLayout);
						} else {
							mSearchTipPopupWindow.dismiss();
						}
					}
				}
			}
			break;
		case WHAT_DID_SEARCH_DATA_FAIL:
			// Past page 1, the pull-down footer reports the failure and offers its own reload. On
			// page 1 the result area is replaced by the retry view, whose callback runs
			// performRetry.
			if (searchCurPage > 1) { // 其余情况要显示异常界面提示重新加载。这个本身已经可以重新加载了。不要重复加载。
				searchResultPullDownView.onLoadMoreFailed();
				searchResultPullDownView.sendLoadError();
			} else {
				if (curShowDataType == SearchActivity.SEARCH_HISTORY) {
					searchResultPullDownView.setVisibility(View.GONE); // listview要不显示不能老放记录
					no_result_layout.setVisibility(View.GONE);
					searchFilterNoResultLayout.setVisibility(View.GONE);
					downloading_view.setVisibility(View.GONE);
					// networkerror
					if (NetworkUtils.isNetworkAvailable(this)) {
						mRetryView.show(RetryViewType.NoData);
					} else {
						mRetryView.show(RetryViewType.NoNetwork);
					}
				}
			}

			break;

		case WHAT_DID_SEARCH_RECOMMEND_DATA_FAIL: {
			// Handled only while the hot-word panel is active and searchRecommedCurPage is at most
			// 1.
			if (searchRecommedCurPage <= 1
					&& curShowDataType == SearchActivity.RECOMMEND_KEYWORD) {
				searchResultPullDownView.setVisibility(View.GONE); // listview要不显示不能老放记录
				no_result_layout.setVisibility(View.GONE);
				searchFilterNoResultLayout.setVisibility(View.GONE);
				downloading_view.setVisibility(View.GONE);
				// networkerror
				if (NetworkUtils.isNetworkAvailable(this)) {
					mRetryView.show(RetryViewType.NoData);
				} else {
					mRetryView.show(RetryViewType.NoNetwork);
				}
			}
			break;
		}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so onCreate can restore the area after recreation.
		outState.putInt("area", mCurrentResultSourceArea);
		super.onSaveInstanceState(outState);
	}

	private SearchTextWatcher myTextWatcher = new SearchTextWatcher(this);

	final void cleanPresetHotSearch() {
		// Clearing the preset word restores the default hint, so later searches use typed text
		// only.
		if (mPresetHotSearchWord != null) {
			mPresetHotSearchWord = null;
			inputEditText.setHint(StringRes.input_search_word_and_search);
		}
	}

	final void showHistoryRecord() {
		// The history is read again for the adapter, after setHistoryTypeVisibility has emptied it
		// and the popup has been shown.
		if (SearchHistory.getHistory(SearchActivity.this).size() > 0) {

			setHistoryTypeVisibility();
			mSearchHistoryPopupWindow.show(mHeadTitleLayout);
			mSearchHistoryAdapter.updateData(
					SearchHistory.getHistory(SearchActivity.this),
					SearchActivity.HISTORY_KEYWORD, null);
			search_histroy_listview.setSelection(0);

		} else {
			mSearchHistoryPopupWindow.dismiss();
		}

	}

	final void showTipsRecord() {
		// Reuses the last tip reply instead of sending a request. It is shown only when the reply
		// matches the box text ignoring case; otherwise the popup is closed.
		String input = inputEditText.getText().toString();

		if (mResponseTipBean == null || TextUtils.isEmpty(input)
				|| !input.equalsIgnoreCase(mResponseTipBean.getTitle())) {
			mSearchTipPopupWindow.dismiss();
		} else {
			mSearchHistoryPopupWindow.dismiss();
			mSearchTipPopupWindow.show(mHeadTitleLayout);

			if (mResponseTipBean.isItemsEmpty()) {
				updateSearchTipHeader(null, null);
			} else {
				updateSearchTipHeader(mResponseTipBean.getItems(),
						mResponseTipBean.getTitle());
			}

			mSearchTipAdapter.updateData(mResponseTipBean.getTags(),
					TIPS_KEYWORD, mResponseTipBean.getTitle());
		}
	}

	/**
	 * Created at construction, so it already exists when initView registers it. onDestroy
	 * unregisters it.
	 */
	private DataSetObserver mSearchHistoryChangedObserver = new HistoryEmptyObserver(this);

	@Override
	public void onItemClick(BaseAdapter adapter, View view, int position,
			long arg3) {
		if (adapter != null) {
			// The source starts as the active panel type and is refined below for string items.
			keywordSource = curShowDataType;
			String searchTxt = "";
			Object obj = adapter.getItem(position);
			if (obj instanceof String) {
				searchTxt = (String) adapter.getItem(position);
				// A string from the history popup is reported with its raw position and area 104.
				// A suggestion string is reported 1-based, so the first row is 1, with area 103
				// and a word-report entry.
				if (mSearchHistoryPopupWindow.isShowing()) {// 搜索历史中的某条记录的点击
					keywordSource = HISTORY_KEYWORD;
					sendActionTabShow(
							107,
							getString(StringRes.search_histroy_button),
							searchTxt, position,
							5);

					mCurrentResultSourceArea = 104;
				} else {// 搜索框联想词某一条记录的点击

					sendActionTabShow(
							107,
							inputEditText.getText().toString(),
							searchTxt, position + 1,
							24);

					mCurrentResultSourceArea = 103;
					reportKInfoc((byte) 5, 0, position + 1,
							mSearchTipAdapter.getCount(), 0);
				}
			} else if (obj instanceof SearchItem) {
				// A SearchItem contributes its keyword without the reports above.
				SearchItem searchItem = (SearchItem) adapter.getItem(position);
				searchTxt = searchItem.getKeyword();
			}

			Logger.debug(TAG, "searchTxt = " + searchTxt);
			// Empty text starts nothing. Otherwise the text is written into the box, because
			// clickSearchButton reads it from there.
			if (!TextUtils.isEmpty(searchTxt)) {
				lastKeyword = searchTxt;
				inputEditText.setText(searchTxt);
				inputEditText.setSelection(searchTxt.length());
				clickSearchButton(false);
			}
		}
	}

	/**
	 * The second report value is 1 when the stored tip reply matches the box ignoring case and
	 * either a best app is found in its items or its total is above 0, and 0 otherwise. Without a
	 * matching reply, the raw box text is reported with 0.
	 */
	private void reportKInfoc(byte actionType, int from, int position,
			int allTipSize, int ranking) {
		String input = inputEditText.getText().toString();
		if (mResponseTipBean != null && !TextUtils.isEmpty(input)
				&& input.equalsIgnoreCase(mResponseTipBean.getTitle())) {
			AppInfo appInfo = mTipheaderItem.pickBestApp(mResponseTipBean
					.getItems());
			if (appInfo != null) {
				KInfocHelper.reportSearchWord(actionType, 1,
						mResponseTipBean.getTitle(), appInfo.getName(),
						from, position, allTipSize, ranking);
			} else {
				if (mResponseTipBean.getTotalCount() > 0) {
					KInfocHelper.reportSearchWord(actionType, 1,
							mResponseTipBean.getTitle(), null, from,
							position, allTipSize, ranking);
				} else {
					KInfocHelper.reportSearchWord(actionType, 0,
							mResponseTipBean.getTitle(), null, from,
							position, allTipSize, ranking);
				}
			}
		} else {
			KInfocHelper.reportSearchWord(actionType, 0, inputEditText
					.getText().toString(), null, from, position, allTipSize,
					ranking);
		}
	}

	final void onExit() {
		// Opened with an extra still set: back always leaves.
		if (viewParam != null) { // 是有searchFrmae或者是detail跳转过来的。
			reportKInfoc((byte) 7, 0, 0, 0, 0);
			UiInstance.getInstance().finishActivity(0, this);

		} else {
			// Back leaves from the hot-word panel when no history popup is open. From any other
			// state it closes the popup, returns to the hot words and clears the box.
			if (curShowDataType == SearchActivity.RECOMMEND_KEYWORD
					&& !mSearchHistoryPopupWindow.isShowing()) {
				if (UiInstance.getInstance().getTopActivity() instanceof SearchActivity ) {
					UpgradeBadgeView.setDisplayType(2);
				}
				UiInstance.getInstance().finishActivity(0, this);
			} else {
				if (mSearchHistoryPopupWindow.isShowing()) {
					mSearchHistoryPopupWindow.dismiss();
				}
				setCurShowDataType(SearchActivity.RECOMMEND_KEYWORD);
				reportKInfoc((byte) 7, 0, 0, 0, 0);
				inputEditText.setText("");
				toGetRecommendWord(); // 点击返回状态，搜索词清掉， 此时应该刷一下推荐热词,类似第一次点进来。
				KInfocHelper.reportWordShow((byte) 4);
			}
		}

	}

	private void resetFilter() {
		isNoAdFilter = false;
		isOfficialFilter = false;
	}

	@Override
	public void onFilter(boolean isOfficialFilter, boolean isNoAdFilter) {
		// Acts only on a real change. lastKeyword is put back in the box because clickSearchButton
		// reads the box. Reported codes are 3 for both filters, 1 for official only and 2 for
		// no-ads only; clearing both sends no report.
		if (this.isOfficialFilter != isOfficialFilter
				|| this.isNoAdFilter != isNoAdFilter) {
			this.isOfficialFilter = isOfficialFilter;
			this.isNoAdFilter = isNoAdFilter;
			inputEditText.setText(lastKeyword);
			inputEditText.setSelection(lastKeyword.length());

			if (this.isOfficialFilter && this.isNoAdFilter) {
				KInfocHelper.reportSearchFilter(lastKeyword, 3);
			} else if (this.isOfficialFilter) {
				KInfocHelper.reportSearchFilter(lastKeyword, 1);
			} else if (this.isNoAdFilter) {
				KInfocHelper.reportSearchFilter(lastKeyword, 2);
			}

			clickSearchButton(true);
		}
	}

	public boolean isOfficialFilter() {
		return isOfficialFilter;
	}

	public void setOfficialFilter(boolean isOfficialFilter) {
		this.isOfficialFilter = isOfficialFilter;
	}

	public boolean isNoAdFilter() {
		return isNoAdFilter;
	}

	public void setNoAdFilter(boolean isNoAdFilter) {
		this.isNoAdFilter = isNoAdFilter;
	}

	@Override
	public void startPopupwindow(IAnimationPosParam posParam,
			AnimationCallback cb) {
		// Runs only while the activity is active and both the frame and the position are present.
		// Any exception from the popup or the animation is swallowed.
		try {
			if (isActive()) {
				if (null == searchframeLayout) {
					return;
				}
				if (null == posParam) {
					return;
				}
				TabPopupMenu.show(searchframeLayout, SearchActivity.this, this);
				new FlyAnimator(animation_img).startFly(posParam, cb);
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected int getSequestView(int viewType) {
		// Packs the view type into the high 16 bits and the sequence into the low 16. For example,
		// type 2 with sequence 5 gives 0x00020005. Past 32767 the short wraps negative and is
		// reset to 0.
		viewType <<= 16;
		viewType &= 0xFFFF0000;
		int viewId = viewType | (viewSequenceId & 0xFFFF);
		viewSequenceId++;
		if (viewSequenceId < 0) {
			viewSequenceId = 0;
		}

		return viewId;
	}

	private void initContent() {
		// Labels are padded with spaces for display.
		CONTENT[0] = "  " + getString(StringRes.title_recommed_search) + "  ";
		CONTENT[1] = "  "
				+ getString(StringRes.search_histroy_button) + " ";
	}

	/**
	 * Assigns curShowDataType directly, so none of the panel changes in setCurShowDataType run
	 * here.
	 */
	public void toGetRecommendWord() {
		if (mFirstInto) {
			showInputMethod();
			mFirstInto = false;
		}
		curShowDataType = SearchActivity.RECOMMEND_KEYWORD;
	}

	public void toGetHistoryWord() {
		keywordSource = HISTORY_KEYWORD;

	}

	public int getSearchViewId() {
		// The id is created on first use and reused afterwards.
		if (viewId == -1) {
			viewId = getSequestView(2); // 使用的searchActivity的seqID
		}
		return viewId;
	}

	public void showInputMethod() {
		Message mgs = new Message();
		// What 5, delivered after 200 ms to ShowKeyboardMessageHandler, which focuses the box and opens the
		// keyboard.
		mgs.what = 5;
		UiInstance.getInstance().sendMessageDelayed(mgs, 200L,
				new ShowKeyboardMessageHandler(this));
	}

	private void sendSearchPvTabShow(String tabName) {
		// Page-view report with area 107 and action 1.
		sendTabShow(tabName, 107, 0, "n", "n", "n", 0, 1);
	}
	
	private void sendSearchResultPvTabShow(int area, String content1, int position) {
		sendTabShow("n", area, 0, content1, "n", "n", position, 1);
	}


	final void sendActionTabShow(int area, String content1, String content2,
			int position, int action) {
		sendTabShow("n", area, 0, content1, "n", content2, position, action);
	}

	/**
	 * One Bundle is reused and every key rewritten on each call. Null strings are sent as "n".
	 */
	private void sendTabShow(String tabName, int area, int softId,
			String content1, String content2, String appPage, int position,
			int action) {
		if (mCurrentTabShowBundle == null) {
			mCurrentTabShowBundle = new Bundle();
		}

		mCurrentTabShowBundle.putString("tabname",
				tabName == null ? "n" : tabName);
		mCurrentTabShowBundle.putInt("area", area);
		mCurrentTabShowBundle.putInt("softid", softId);
		mCurrentTabShowBundle.putString("content1",
				content1 == null ? "n" : content1);
		mCurrentTabShowBundle.putString("content2",
				content2 == null ? "n" : content2);
		mCurrentTabShowBundle.putString("apppage",
				appPage == null ? "n" : appPage);
		mCurrentTabShowBundle.putInt("site", position);
		mCurrentTabShowBundle.putInt("action", action);

		KInfocHelper.reportTabShowBundle(mCurrentTabShowBundle);
	}

	private void sendInfocOfPresetHotSearchWord(byte action) {
		if (mPresetHotSearchWord != null) {
			KInfocHelper.reportSearchBox(action, mPresetHotSearchWord);
		}
	}

	@Override
	public void onLoadDataFinish() {
		// The screen is updated only while the hot-word panel is active, so a late arrival during
		// a search leaves the results alone.
		if (curShowDataType == SearchActivity.RECOMMEND_KEYWORD) {
			downloading_view.setVisibility(View.GONE);
			mRetryView.hide();
			if (mHotSearchWordManager.hasData()) {
				mHotSearchLayout.setVisibility(View.VISIBLE);
				mHotSearchLayout.show();
				mHotSearchLayout.report((byte) 1);
			} else {
				if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
					mRetryView.show(RetryViewType.NoData);
				} else {
					mRetryView.show(RetryViewType.NoNetwork);
				}
			}
		}
	}

	@Override
	public void onClick(HotSearchWord hotSearchWord) {
		// A tapped hot word is searched with source RECOMMEND_KEYWORD and area 102.
		keywordSource = RECOMMEND_KEYWORD;
		mCurrentResultSourceArea = 102;
		searchForWord(hotSearchWord.getWord());
	}

	@Override
	public void onManualRefresh() {
		// A manual refresh of the hot words closes the keyboard.
		hideInputMethod(this, inputEditText);
	}

	private void isDisplaySuggestLayout(int total,
			ArrayList<String> mSuggestInfoList) {
		Logger.debug(TAG, " resultType = " + total);

		// 始终只显示3条相关搜索
		if (total == 2 || total == 3) {
			// Only totals 2 and 3 show related searches. Lists of four or more are cut to the
			// first three, and total 2 then drops the first entry. For example, total 2 with five
			// names shows names 2 and 3, and total 3 with two names shows both. If nothing is left
			// after the drop, the links area is not rebuilt and keeps its visibility.
			if (mSuggestInfoList != null && mSuggestInfoList.size() > 0) {

				if (mSuggestInfoList.size() >= 4) {
					filterSuggestList(mSuggestInfoList);
				}

				if (total == 2) {
					mSuggestInfoList.remove(0);
				}
				buildSuggestLayout(mSuggestInfoList);

			} else {
				mSuggestLay.setVisibility(View.GONE);
			}
		} else {
			mSuggestLay.setVisibility(View.GONE);
		}

	}

	/**
	 * Called only with four or more entries, so indexes 0 to 2 exist. The caller's list is
	 * replaced in place by its first three entries.
	 */
	private void filterSuggestList(ArrayList<String> mSuggestInfoList) {
		ArrayList<String> mFilterSuggestList = new ArrayList<String>();

		if (mFilterSuggestList.size() > 0) {
			mFilterSuggestList.clear();
		}

		for (int i = 0; i < 3; i++) {
			mFilterSuggestList.add(mSuggestInfoList.get(i));
		}

		if (mSuggestInfoList.size() > 0) {
			mSuggestInfoList.clear();
		}

		mSuggestInfoList.addAll(mFilterSuggestList);

	}

	/**
	 * Rebuilds the links from scratch each time. Each link is an underlined, single-line,
	 * ellipsized text view whose click listener carries that word.
	 */
	private void buildSuggestLayout(ArrayList<String> suggestLayoutInfoList) {
		if (suggestLayoutInfoList != null && suggestLayoutInfoList.size() > 0) {
			mSuggestLay.setVisibility(View.VISIBLE);
			if (mSuggestLayout != null) {
				mSuggestLayout.removeAllViews();
			}
			for (int i = 0; i < suggestLayoutInfoList.size(); i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_VERTICAL;

				TextView suggestWord = new TextView(this);
				suggestWord.setText(suggestLayoutInfoList.get(i));
				suggestWord
						.setTextSize(
								TypedValue.COMPLEX_UNIT_PX,
								getResources().getDimensionPixelSize(
										DimenRes.textSize_10));
				suggestWord.setTextColor(getResources().getColor(
						ColorRes.blue_link_textcolor));
				suggestWord.setPadding(0, 0, UiUtil.dpToPx(this, 20.0F), 0);
				suggestWord.setSingleLine(true);
				suggestWord.setEllipsize(TextUtils.TruncateAt.END);
				suggestWord.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				suggestWord.getPaint().setAntiAlias(true);
				suggestWord.setLayoutParams(lp);
				suggestWord
						.setOnClickListener(new KeywordSearchClickListener(
								this, suggestLayoutInfoList.get(i)));
				mSuggestLayout.addView(suggestWord);
			}
		}

	}

	final void hideSuggestLayout() {
		// Hides the related-search area only if it is currently visible.
		if (mSuggestLay != null && mSuggestLay.getVisibility() == View.VISIBLE) {
			mSuggestLay.setVisibility(View.GONE);
		}
	}

	public String getPresetHotSearch() {
		return mPresetHotSearchWord;
	}

	/**
	 * Like searchForWord, but also records the caller's area code and hides the hot-word panel
	 * first.
	 */
	public void clickRecommend(String keyWord, int presetHotWordSource) {
		if (!TextUtils.isEmpty(keyWord)) {
			mCurrentResultSourceArea = presetHotWordSource;
			hideHotRecommend();
			lastKeyword = keyWord;
			inputEditText.setText(keyWord);
			inputEditText.setSelection(keyWord.length());
			clickSearchButton(false);
		}
	}

	/**
	 * The fragment receives the tracker and this screen's view id, which is created on first use
	 * by getSearchViewId.
	 */
	HotSearchFragment newInstance(int pos, SearchActivity activity) {
		HotSearchFragment result = new HotSearchFragment(activity, mMapPath);
		result.setType(pos);
		result.setIndex(getSearchViewId());
		return result;

	}
}
