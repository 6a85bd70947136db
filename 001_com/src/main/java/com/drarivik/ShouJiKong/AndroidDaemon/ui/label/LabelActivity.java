/*
 * Shows a paged list of apps for one tag as a fragment, driven by a LabelParams argument. onCreate
 * reads the params and the path tracker and reports a tab show. onCreateView builds the title, the
 * retry view, the list and a NormalAppAdapter, then requests the first 20 rows. Each request goes
 * to AppManager with this fragment as the callback; onResult sorts the answer into first-page
 * success, first-page failure or a later page and hands it to updateList. The page field holds the
 * next page to request, and both onMore and onResult read it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.label;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayoutNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentStackManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView.RetryViewType;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;

public class LabelActivity extends BasicFragment implements ResultCallback, OnMoreListener {

	private static final String TAG = LabelActivity.class.getName();

	// 标签参数
	private LabelParams labelParams;

	/**
	 * Set once a first page has returned items; a later first-page failure then keeps the list
	 * instead of showing the empty state.
	 */
	private boolean hasData = false;
	/**
	 * Next page to request: starts at 1 and rises by one after each page that returns items, so
	 * onResult compares it with 1 to tell the first page from later ones.
	 */
	private int page = 1;

	private CustomTitileLayoutNew titleLayout;
	private PullDownView pullDownView;
	public ImageView headerImage;
	private ListView listView;
	private RetryView retryView;
	private View loadingView;

	/**
	 * Navigation path taken from the arguments and also handed to the adapter; it may be null.
	 */
	private PathTracker mapPath;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		initArguments();
	}

	/**
	 * Reads the path tracker under "MapPath" and the LabelParams under "SerializableParam". A
	 * missing or wrongly typed params object leaves labelParams null and showTitle at its default
	 * of true.
	 */
	private void initArguments() {
		Bundle args = getArguments();

		if (args != null) {
			mapPath = (PathTracker) args.get("MapPath");

			Object params = args.get("SerializableParam");

			if ((params != null) && (params instanceof LabelParams)) {
				labelParams = (LabelParams) params;
				showTitle = labelParams.showTitle;
			}

            // With a path, this tag is appended as a tab item (with an empty name when there are
            // no params) and one show with action 1 is reported.
            if (mapPath != null)
            {
                mapPath.addTabItem (new TabItem (labelParams == null ? "" : labelParams.getName(), 8, 0));
                reportClick(mapPath.getTabName(), 1);
            }
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(LayoutRes.label_fragment, container, false);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onShow() {
		showPopup();
	}

	@Override
	public void onHide() {

	}

	/**
	 * Puts the tag name into the title of the hosting activity's fragment stack, if that activity
	 * has one; this is also used when the fragment's own title bar is hidden.
	 */
	private void showPopup() {
		FragmentStackManager FSM = UiInstance.getInstance().getFragmentStack((Activity) getActivity());
		if (FSM != null) {
			FSM.setTitle(labelParams.getName());
		}

	}

	@Override
	public String getTitle() {
		return null;
	}

	/**
	 * Each time the fragment resumes, the adapter is marked for refresh and its rows are redrawn;
	 * the adapter stays null until onCreateView has run.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(adapter != null){
			adapter.setNeedRefresh(true);
			adapter.notifyDataSetChanged();
		}
	}

	private NormalAppAdapter adapter;
	private LinearLayout containerLayout = null;
	// 是否显示标题
	private boolean showTitle = true;

	/**
	 * Expects labelParams to have been set in onCreate, because its name and area are read here
	 * without a check. Wires the pull-down view to this fragment for loading more and to the
	 * adapter for clicks and scrolls, then requests the current page with 20 rows.
	 */
	private void initViews(View rootView) {
		titleLayout = (CustomTitileLayoutNew) rootView.findViewById(IdRes.title_layout);
		titleLayout.setTitle(labelParams.getName());
		titleLayout.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				UiInstance.getInstance().finishActivity(1, getActivity());
			}
		});

		containerLayout = (LinearLayout) rootView.findViewById(IdRes.container_layout);

		headerImage = (ImageView) rootView.findViewById(IdRes.header_image);

		// When the fragment has no title bar of its own, the title goes onto the fragment stack
		// instead.
		if (showTitle) {
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.GONE);
			showPopup();
		}

		ViewStub retryStub = (ViewStub) rootView.findViewById(IdRes.retry_stub);
		retryView = new RetryView(retryStub);
		retryView.setRetryListener(new RetryCallback() {

			@Override
			public void onRetry() {
				reload();
			}
		});

		loadingView = rootView.findViewById(IdRes.loading_view);
		pullDownView = (PullDownView) rootView.findViewById(IdRes.pull_down_view);
		pullDownView.setMoreListener(this);
		listView = pullDownView.bindListView(ListViewType.NORMAL);

		adapter = new NormalAppAdapter(getActivity(), mapPath, null, 8);
        adapter.findSectionIndex(1);
        adapter.setArea(labelParams.area);
		adapter.setContent1(getTitleText());
		adapter.setCardStyle(8);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		pullDownView.setScrollListener(adapter);
		pullDownView.sendHideHeader();
		loadPage(page, 20);
	}

	/**
	 * Runs from the retry view. It hides that view, shows the loading view and keeps the list
	 * invisible until a result arrives. With no network the NoNetwork retry view returns after 500
	 * ms; otherwise page 1 is requested again.
	 */
	final void reload() {
		retryView.hide();
		loadingView.setVisibility(View.VISIBLE);
		if (!NetworkUtils.isNetworkAvailable(DaemonApplication.mContext)) {
			retryView.showDelayed(RetryViewType.NoNetwork, 500L);
			pullDownView.setVisibility(View.INVISIBLE);
		} else {
			loadPage(1, 20);
			pullDownView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Packs the tag id, tag type, page and row count into a map and passes it to AppManager with
	 * this fragment as the ResultCallback, so the answer arrives in onResult.
	 */
	private void loadPage(int page, int pagesize) {
		int id = labelParams.getTagId();
		int type = labelParams.getTagType();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tagId", id);
		params.put("tagType", type);
		params.put("page", page);
		params.put("rows", pagesize);

		AppManager.getInstance().loadImageWithParams(1002, this, 18, params);
	}

	ArrayList<AppInfo> items = null;

	/**
	 * Routes the response to updateList: code 0 for a first page with data, 1 for a first page
	 * that failed or came back empty, 2 for any later page with data. A later page that succeeds
	 * without data marks the end of the list, so loading more is switched off; a later page that
	 * fails shows the load error in the footer.
	 */
	@Override
	public void onResult(int code, int id, Response response) {
		if ((response.getResponseCode() == ResponseCode.Succeed) && (response.getData() != null)) {
			if (page == 1)
				updateList(0, response.getData());
			else {
				// 更新第X页的数据
				updateList(2, response.getData());
			}
		} else {
			if (page == 1)
				updateList(1, null);
			else {
				if (response.getResponseCode() == ResponseCode.Succeed) {
					// 无数据时。
					pullDownView.setFooterLoadState(false, 1);
					pullDownView.setLoadMoreDisabled(true);
				}
				else {
					pullDownView.onLoadMoreFailed();
					pullDownView.sendLoadError();
				}
			}
		}
	}

	@Override
	public void onStateChange(int code, int sid, int percent, long finish, long total) {

	}

	/**
	 * Requests the page held in page, which already points past the last page loaded; for example,
	 * after the first page succeeds, page is 2.
	 */
	@Override
	public void onMore() {
		Logger.debug(TAG, "onMore");
		loadPage(page, 20);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops pending icon image requests while the fragment is paused.
		FaceImageManager.getInstance().cancelPendingRequests();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null)
			adapter.release();
		if (items != null)
			items.clear();
	}

	/**
	 * Code 0 handles the first page, 1 a first-page failure, and 2 a later page. Each branch that
	 * gets data hides the retry view and loading view and shows the list.
	 */
	private void updateList(int code, Object obj) {
		switch (code) {
		case 0:
			retryView.hide();
			loadingView.setVisibility(View.INVISIBLE);
			pullDownView.setVisibility(View.VISIBLE);
			if (obj != null) {
				ArrayList<AppInfo> data = (ArrayList<AppInfo>) obj;

				if ((data != null) && (data.size() > 0)) {
					// The first page's data is copied only while items is still null; if items
					// already exists, the new data is not added, but page still advances.
					if (items == null) {
						items = new ArrayList<AppInfo>();
						items.addAll(data);
					}

					hasData = true;
					page++;
					adapter.handleItem(items);
					pullDownView.sendRefreshRequest();
				} else {
					showEmptyState();
				}
			}
			// Twenty or more rows counts as a full page, so the footer offers to load more; fewer
			// rows means the end, so loading more is disabled. This check also runs when the data
			// was empty or null.
			if ((items != null) && (items.size() >= 20)) {
				// 可继续加载更多。
				pullDownView.sendLoadError();
				pullDownView.setFooterLoadState(true, 1);
			}
			else {
				pullDownView.setFooterLoadState(false, 1);
				pullDownView.setLoadMoreDisabled(true);
			}
			break;
		case 1:
			// If nothing has been shown yet, the empty or no-network view appears; otherwise the
			// list stays and only the footer stops loading.
			if (!hasData) {
				showEmptyState();
			} else {
				// 更新失败
				pullDownView.setFooterLoadState(false, 1);
			}
			break;
		case 2:
			retryView.hide();
			loadingView.setVisibility(View.INVISIBLE);
			pullDownView.setVisibility(View.VISIBLE);

			if (obj != null) {
				ArrayList<AppInfo> data = (ArrayList<AppInfo>) obj;

				if ((data != null) && (data.size() > 0)) {
					if (items == null) {
						// error...
						return;
					}

					// Fullness is judged from the raw batch size before filtering. For example, 20
					// rows with 3 duplicates still count as full, so 17 are appended and loading
					// more stays on.
					boolean isFull = (data.size() < 20) ? false : true;
					// Only the items loaded before this batch are compared, so duplicates inside
					// the batch itself are kept.
					int existSize = items.size();

					for (int i = 0; i < data.size(); i++) {
						AppInfo newItem = data.get(i);

						// Items with an empty package name are dropped. Removing at i and stepping
						// i back keeps the following item from being skipped.
						if (newItem.getPkname().equals("")) {
							data.remove(i);
							i--;
							continue;
						}

						// 新数据与已加载的数据重复了，去掉新数据。(过滤掉部分重复的，没有根本解决问题)

						boolean dup = false;

						for (int j = 0; j < existSize; j++) {
							AppInfo exist = items.get(j);

							if (exist.getPkname().equals(newItem.getPkname())) {
								data.remove(i);
								i--;
								dup = true;
								break;
							} else {
								// 超级榜单的内部APP ，PKG是唯一标识
								if ((exist.children != null) && (exist.children.size() > 0)) {
									int childCOunt = exist.children.size();
									for (int j_Child = 0; j_Child < childCOunt; j_Child++) {
										if (exist.children.get(j_Child).getPkname().equals(newItem.getPkname())) {
											data.remove(i);
											i--;
											dup = true;
											break;
										}
									}
									if (dup) {
										break;
									}
								}
							}
						}
					}
					items.addAll(data);
					page++;
					adapter.handleItem(items);

					if (!isFull) {
						pullDownView.setFooterLoadState(false, 1);
						pullDownView.setLoadMoreDisabled(true);
					} else {
						pullDownView.setLoadMoreState(true, 1);
						pullDownView.sendLoadError();
					}
				} else {
					// An empty later page goes to showEmptyState, which marks the footer load as
					// failed when page is past 1.
					showEmptyState();
				}
			} else {
				pullDownView.setFooterLoadState(false, 1);
			}
		}
	}

	/**
	 * On page 1 the list is replaced by the retry view, showing NoData or NoNetwork according to
	 * the current network state; on later pages only the footer reports a failed load.
	 */
	private void showEmptyState() {
		if (1 == page) {
			loadingView.setVisibility(View.GONE);
			pullDownView.setVisibility(View.INVISIBLE);
			if (NetworkUtils.isNetworkAvailable(DaemonApplication.mContext)) {
				retryView.show(RetryViewType.NoData);
			} else {
				retryView.show(RetryViewType.NoNetwork);
			}
		} else {
			pullDownView.onLoadMoreFailed();
			pullDownView.sendLoadError();
		}
	}

	// 标题
	private String title = null;

	/**
	 * Formats the title from the tag name once and caches it; the cached text is reused for the
	 * adapter and for the stat report.
	 */
	private String getTitleText() {
		if (title == null) {
			title = this.getResources().getString(StringRes.label_title_format, labelParams.getName());
		}
		return title;
	}

    /**
     * Sends one tab-show stat bundle with the tab name, the tag's area, the title text and the
     * given action; the remaining keys carry fixed values of 0 or "n".
     */
    private void reportClick(String tabname, int action)
    {
        Bundle bundle = new Bundle();
        bundle.putString ("tabname", tabname);
        bundle.putInt    ("softid",  0);
        bundle.putInt    ("area",    labelParams.area);
        bundle.putString ("apppage", "n");
        bundle.putString ("content1", getTitleText());
        bundle.putString ("content2", "n");
        bundle.putInt    ("site",    0);
        bundle.putInt    ("action",  action);
        KInfocHelper.reportTabShowBundle(bundle);
    }

	@Override
	public boolean handleKeyEvent(KeyEvent event) {
		// Only a back-key press-down is handled, by popping this fragment; every other event
		// returns false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int code = event.getKeyCode();
			if (code == KeyEvent.KEYCODE_BACK) {
				return onRightButtonClick();
			}
		}
		return false;
	}

	@Override
	public boolean onRightButtonClick() {

		// Pops the top fragment from the hosting activity's stack and reports the event as
		// handled; returns false when the activity has no stack.
		FragmentStackManager FSM = UiInstance.getInstance().getFragmentStack((Activity) getActivity());
		if (FSM != null) {
			FSM.popFragment();
			return true;
		}

		return false;
	}

}
