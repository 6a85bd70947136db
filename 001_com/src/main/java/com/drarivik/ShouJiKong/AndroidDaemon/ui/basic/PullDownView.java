/*
 * Wraps a ScrollOverListView in a vertical layout and manages its footer, which shows either a
 * progress view or a status text for loading more rows. A load can start in three ways: a tap on
 * the footer panel, the scroll going idle within bottomPosition rows of the end, or the list
 * reporting an upward drag past its last row through onKeyPressed. loadMore sets isLoadingMore and
 * calls the OnMoreListener. The caller then reports the outcome through sendDataLoaded,
 * sendLoadError, onLoadMoreFailed or setFooterLoadState. Touch and scroll events from the list are
 * also turned into extra idle notifications for an outside OnListScrollListener.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

public class PullDownView extends LinearLayout implements
		AbsListView.OnScrollListener, TouchEventListener, MessageHandler {

	private ViewGroup headerContainer;

	private ScrollOverListView listView;

	private OnMoreListener moreListener;

	/**
	 * These are half-turn rotations about the view's centre in opposite directions, each 250 ms
	 * long and held at the end pose.
	 */
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;

	private Context context;
	

	private View pinnedView;
	// 当前用户是否按在列表上
	private boolean isTouching;
	// 前一次down事件的Y坐标
	private float lastTouchY;
	private View footerView;
	private View refreshPanel;

	private TextView statusText;

	private View progressView;
	private int lastVisibleItem = 0;
	private OnListScrollListener scrollListener = null;

	private int pendingPosition;

	// 保存最后一次的滚动状态
	private int lastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * Set on a move when the list cannot scroll any further in the finger's direction. It is read
	 * when a fling starts, to send an extra idle state to the scroll listener.
	 */
	private boolean needsFlingNotify = false;

	// 为true时onTouchPointer()直接返回true，在onTouchDown()中重置
	private boolean isInterceptDecided = false;

	/**
	 * Set by setLoadMoreState, setFooterLoadState and showLoadMore. Load-more started by scrolling
	 * or dragging only happens while it is true.
	 */
	private boolean hasMoreData;

	// 是否正在加载更多
	private boolean isLoadingMore;

	// 为true时不再加载更多，在setLoadMoreDisabled()中赋值
	private boolean loadMoreDisabled;

	public PullDownView(Context context) {
		super(context);
		this.context = context;
		init(context);
		if (listView != null) {
			listView.setScrollingCacheEnabled(false);
		}
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
		if (listView != null) {
			listView.setScrollingCacheEnabled(false);
		}
	}

	/**
	 * Posts code 1 through UiInstance with this view as the handler. In handleMessage this shows
	 * the footer panel and adds the footer back if rows are hidden.
	 */
	public void sendDataLoaded() {
		Message msg = Message.obtain();
		msg.what = 1;
		UiInstance.getInstance().dispatchMessage(msg, this);
	}

	public void sendLoadError() {
		Message msg = Message.obtain();
		msg.what = 5;
		UiInstance.getInstance().dispatchMessage(msg, this);
	}

	public void sendRefreshRequest() {
		Message msg = Message.obtain();
		msg.what = 8;
		UiInstance.getInstance().dispatchMessage(msg, this);
	}

	public void sendHideHeader() {
		Message msg = Message.obtain();
		msg.what = 6;
		UiInstance.getInstance().dispatchMessage(msg, this);
	}

	public void sendShowHeader() {
		Message msg = Message.obtain();
		msg.what = 7;
		UiInstance.getInstance().dispatchMessage(msg, this);
	}

	/**
	 * 提供setMoreListener()接口给外部使用，便于实现加载更多功能的默认实现
	 * 
	 * @param onMoreListener
	 *            OnMoreListener
	 */
	public void setMoreListener(OnMoreListener onMoreListener) {
		moreListener = onMoreListener;
	}

	/**
	 * 返回内部的listView，PINNEDHEARD类型时同时设置listView的类型
	 */
	public ListView bindListView(ListViewType listViewType) {
		// Both branches return the same list; only PINNEDHEARD is stored on it. It has to be
		// stored before setAdapter, or the list will not take the adapter as a
		// PinnedHeaderAdapter.
		if (listViewType == ListViewType.PINNEDHEARD) {
			listView.setListViewType(listViewType);
			return listView;
		}
		return listView;
	}

	/**
	 * The list must already have an adapter, because setBottomPosition throws without one.
	 * lastItemNum is only used when more data exists.
	 */
	public void setLoadMoreState(boolean hasMoreData, int lastItemNum) {
		if (hasMoreData)
			listView.setBottomPosition(lastItemNum);
		this.hasMoreData = hasMoreData;
	}

	/**
	 * With a pinned header, only the list's top position is recorded. Otherwise the container
	 * becomes the list's non-selectable header, added only while no header exists, and stays
	 * hidden until setHeaderVisible(true). A null container does nothing.
	 */
	public void setHeaderView(boolean isPinnedView, int topPosition,
			ViewGroup headerContainerParam) {
		if (headerContainerParam != null) {
			if (isPinnedView) {
				listView.setTopPosition(topPosition);
			} else {
				this.headerContainer = headerContainerParam;
				if (listView.getHeaderViewsCount() == 0) {
					listView.addHeaderView(headerContainerParam, null, false);
				}
				headerContainerParam.setVisibility(GONE);
			}
		} 
	}

	/**
	 * Needs an earlier non-pinned setHeaderView call, since headerContainer is only assigned
	 * there.
	 */
	public void setHeaderVisible(boolean isVisibleParam) {
		if (isVisibleParam) {
			headerContainer.setVisibility(VISIBLE);
		} else {
			headerContainer.setVisibility(GONE);
		}
	}

	public void setLoadMoreDisabled(boolean disabled) {
		loadMoreDisabled = disabled;
	}

	/**
	 * With no more data, the footer is re-added if it was removed, and it shows the last-page text
	 * in place of the progress view.
	 */
	public void setFooterLoadState(boolean hasMoreData, int lastItemNum) {
		if (hasMoreData) {
			listView.setBottomPosition(lastItemNum);
		} else {
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);
			}
			statusText.setText(context
					.getString(StringRes.LOADING_LAST_PAGE));
			statusText.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
		}
		this.hasMoreData = hasMoreData;
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);

		flipUpAnimation = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setDuration(250);
		flipDownAnimation.setFillAfter(true);

		// The footer layout holds both the refresh panel and the pinned view. The panel starts
		// hidden until message code 1 or 7 shows it.
		footerView = LayoutInflater.from(context).inflate(LayoutRes.PULL_DOWN_FOOTER, null);
		refreshPanel = footerView.findViewById(IdRes.REFRESH_PANEL);
		pinnedView = footerView.findViewById(IdRes.PINNED_VIEW);
		statusText = (TextView) refreshPanel.findViewById(IdRes.STATUS_TEXT);
		progressView = refreshPanel.findViewById(IdRes.PROGRESS_VIEW);

		refreshPanel.setVisibility(View.GONE);

		refreshPanel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Without a network a toast is shown, but the load is still attempted unless
				// load-more is disabled.
				if (!NetworkUtils
						.isNetworkAvailable(DaemonApplication.mContext)) {
					Toast.makeText(
							DaemonApplication.mContext,
							DaemonApplication.mContext
									.getText(StringRes.SMARTLINKMSG_NETUNITUSE_NONETWORK),
							Toast.LENGTH_LONG).show();
				}

				if (loadMoreDisabled) {
					return;
				}
				// 在外部实现数据的实际加载，以及加载状态的设置
				loadMore();

			}
		});

		// The footer is added before any adapter is set. The list reports its touches to this view
		// through TouchEventListener.
		listView = new ScrollOverListView(context);

		listView.addFooterView(footerView, null, false);
		listView.setTouchListener(this);
		listView.setCacheColorHint(ColorRes.LIST_CACHE_COLOR);
		listView.setSelector(ColorRes.LIST_CACHE_COLOR);
		listView.setOnScrollListener(this);
		listView.setDivider(null);
		addView(listView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// A listener that does nothing, so loadMore can call onMore before setMoreListener has
		// been used.
		moreListener = new OnMoreListener() {
			public void onMore() {
			}
		};
	}

	private void setPendingPosition(int position) {
		pendingPosition = position;
	}

	/**
	 * The footer is only re-added while rows are still off screen, so a list that fits on screen
	 * gets no footer back.
	 */
	private void addFooterIfNeeded() {
		if (listView.getFooterViewsCount() == 0 && hasHiddenItems()) {
			listView.addFooterView(footerView);
		}
	}

	/**
	 * 隐藏pinnedView
	 */
	public void hidePinnedView() {
		if (pinnedView != null) {
			pinnedView.setVisibility(GONE);
		}
	}

	/**
	 * 显示pinnedView
	 */
	public void showPinnedView() {
		if (pinnedView != null) {
			pinnedView.setVisibility(VISIBLE);
		}
	}

	// 是否还有没显示出来的Item
	private boolean hasHiddenItems() {
		// Example: first 0, last 9 and one footer give 9 rows showing. getCount 15 minus the
		// footer gives 14 rows, and 9 < 14, so items are hidden.
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		// 当前已显示几项
		int countItemsShowing = lastVisiblePosition - firstVisiblePosition + 1
				- listView.getFooterViewsCount();
		// 是否显示不全
		return countItemsShowing < listView.getCount()
				- listView.getFooterViewsCount();
	}

	@Override
	public boolean onKeyPressed(int distance) {
		boolean notifyUp = false;
		if (hasMoreData && !isLoadingMore && hasHiddenItems()
				&& NetworkUtils.isNetworkAvailable(DaemonApplication.mContext)) {
			loadMore();
			notifyUp = true;
		}
		return notifyUp;
	}

	/**
	 * Clears isLoadingMore so a later tap or scroll can retry, and swaps the progress view for the
	 * error text. The toast only appears when the network is down.
	 */
	public void onLoadMoreFailed() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, StringRes.CATALOG_NETWORK_ERROR,
					Toast.LENGTH_SHORT).show();
		}
		isLoadingMore = false;
		statusText
				.setText(context.getText(StringRes.LOADING_ERROR_LOADING_MORE));
		statusText.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchDown(MotionEvent event) {
		isTouching = true;
		isInterceptDecided = false;
		lastTouchY = event.getRawY();

		BasicActivity.hideInputMethod(DaemonApplication.mContext, this);
		return false;
	}

	@Override
	public boolean onTouchPointer(MotionEvent event, int delta) {
		if (!isInterceptDecided) {
			if (!listView.canScroll(-1)) {
				// 列表正在往下滑，但已经不能再滑了，需要告知应用层：已经到最顶端了，请停止滑动
				needsFlingNotify = (event.getRawY() - lastTouchY > 0);
			} else if (!listView.canScroll(1)) {
				// 列表正在往上下滑，但已经不能再滑了，需要告知应用层：已经到最底端了，请停止滑动
				needsFlingNotify = (event.getRawY() - lastTouchY < 0);
			} else {
				// 后面仍然有内容可以滑动，不需要告知应用层
				needsFlingNotify = false;
			}

			Logger.debug("ListBaseAdatpter", "onMotionMove():needNotify="
					+ needsFlingNotify);

			return false;
		}
		return true;
	}

	@Override
	public boolean onTouchMove(MotionEvent event) {
		isTouching = false;
		return false;
	}

	/**
	 * 加载更多数据，以及加载状态的设置
	 */
	public void loadMore() {
		// This guard means repeated triggers from taps, scrolling and dragging start only one
		// load, until a result clears isLoadingMore.
		if (!isLoadingMore && !loadMoreDisabled) {
			isLoadingMore = true;
			moreListener.onMore();
			statusText.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int count, int total) {
		// Index of the last visible row, counting headers. For example, first 10 with 8 visible
		// gives 17.
		lastVisibleItem = i + count - 1;
		// Scroll events are forwarded only for the pinned-header and recommend list types.
		if (scrollListener != null
				&& (listView.getListViewType() == ListViewType.PINNEDHEARD || listView
						.getListViewType() == ListViewType.RECOMMONDLIST)) {
			scrollListener.onScroll(absListView, i, count, total);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: 21 adapter items give total 20, and with bottomPosition 3 the threshold is 17.
		// Going idle with lastVisibleItem at 17 or more then loads more if hasMoreData is set.
		// With no adapter, total is -1.
		int total = (listView.getAdapter() != null ? listView.getAdapter()
				.getCount() : 0) - 1;
		int threshold = total - listView.getBottomPosition();

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItem >= threshold && hasMoreData) {
			loadMore();
		}

		if (scrollListener != null) {
			// fling情况下，也会先发生SCROLL_STATE_FLING
			// 接着发一个SCROLL_STATE_TOUCH_SCROLL状态，
			// 这种情况按SCROLL_STATE_IDLE来处理, 如果是正常滑动到尽端的，也没影响
			if (lastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				scrollListener.onScrollStateChanged(view,
						AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}

			scrollListener.onScrollStateChanged(view, scrollState);

			// 如果一直在fling阶段，而ScrollOver还需要给应用层发送一个IDLE状态
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
					&& needsFlingNotify) {
				scrollListener.onScrollStateChanged(view,
						AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

				Logger.debug("ListBaseAdatpter",
						"onScrollStateChanged():SCROLL_STATE_FLING+SCROLL_STATE_IDLE");
			}
		}

		// Kept so the next call can recognise a fling followed by a touch scroll.
		lastScrollState = scrollState;
	}

	public void setScrollListener(OnListScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes match the send methods: 1 loaded, 5 error, 6 hide panel, 7 show panel, 8 refresh rows.
		switch (msg.what) {
		case 1:
			Logger.error("topten", "topten-->Did_load_data");
			refreshPanel.setVisibility(View.VISIBLE);
			addFooterIfNeeded();
			break;
		case 4:
			setPendingPosition(pendingPosition);
			break;
		case 5:
			isLoadingMore = false;
			statusText.setText(context
					.getString(StringRes.LOADING_ERROR_LOADING_MORE));
			statusText.setVisibility(View.VISIBLE);
			refreshPanel.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
			break;
		case 6:
			refreshPanel.setVisibility(View.GONE);
			break;
		case 7:
			refreshPanel.setVisibility(View.VISIBLE);
			break;
		case 8:
			listView.invalidateViews();
			break;
		default:
			break;
		}

	}

	/**
	 * Puts the footer back into its loading look and re-enables load-more, so a later trigger can
	 * call onMore again.
	 */
	public void showLoadMore() {
		statusText.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		hasMoreData = true;
		setLoadMoreDisabled(false);
		isLoadingMore = false;
	}

	/**
	 * Disables load-more and shows the last-page text. The 1 has no effect, because false is
	 * passed for more data.
	 */
	public void resetFooter() {
		setLoadMoreDisabled(true);
		setFooterLoadState(false, 1);
	}

	/**
	 * Kind of the inner list: plain, with a pinned section header, or the recommend list.
	 */
	public enum ListViewType {
		NORMAL, PINNEDHEARD, RECOMMONDLIST
	}
}
