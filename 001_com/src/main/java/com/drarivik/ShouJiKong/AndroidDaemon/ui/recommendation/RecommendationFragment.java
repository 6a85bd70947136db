/*
 * Shows a recommendation screen: a pull-down list of apps fetched page by page through AppManager,
 * with a header holding four entry icons that open ranking screens. loadData sends the first-page
 * request only while pageIndex is 1, and onMore asks for later pages; both are handled in onResult
 * under type 15, which removes duplicates, appends to items and the adapter, then advances
 * pageIndex. While the first page is pending or the network is down, the content container or
 * RetryView is shown and the list stays hidden. onShow and qualifying network changes trigger
 * loading plus a delayed adapter redraw through RefreshTask, which reads refreshTask and adapter
 * directly.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AppTime.util.DensityUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.TopTenAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.ToptenBasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListBaseAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.report.StatReporter;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推荐页
 * */

public class RecommendationFragment extends BasicFragment implements
        View.OnClickListener, NetworkChangeListener, ResultCallback,
        OnMoreListener{
    private View rootView;
    private ViewGroup contentContainer;
    RetryView retryView;
    private PullDownView pullDownView;
    ListBaseAdapter adapter;
    private LinearLayout headerLayout;
    private PathTracker statsCollector;
    private ImageView iconFirst;
    private ImageView iconSecond;
    private ImageView iconThird;
    private ImageView iconFourth;
    private LinearLayout footerLayout;
    /**
     * Items requested per call and also given to the adapter as its view mode; setPageSize keeps
     * the two in step.
     */
    private int pageSize = 18;
    private int tabType = 2;
    private ListView listView = null;
    /**
     * Next page to request; starts at 1 and grows only after a successful type-15 reply, so any
     * value above 1 means items has already been created.
     */
    private int pageIndex = 1;
    /**
     * Every app shown so far, used to filter duplicates out of later pages; recreated when page 1
     * arrives.
     */
    ArrayList<AppInfo> items = null;

    /**
     * Pending delayed redraw; package-private so RefreshTask can clear it when it runs.
     */
    RefreshTask refreshTask = null;

	/**
	 * Registers for network changes here, paired with unregistering in onDestroy, and creates the
	 * path tracker that the adapter and the entry screens share.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ConnectionChangedReceiver.registerNetworkListener(this);

        statsCollector = new PathTracker();
        ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
        tabItems.add(new TabItem(getActivity().getString(R.string.recommend_tab_first),
                11,
                5));
        tabItems.add(new TabItem(getActivity().getString(R.string.recommend_tab_second),
                12, 22));
        statsCollector.setTabs(tabItems);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        initView(inflater, container);
        return rootView;
    }
	
	/**
	 * Builds the view tree; the host activity must implement PopupWindowHost or the cast passed to
	 * the adapter fails. The list starts GONE and only onResult makes it visible, after the first
	 * page arrives.
	 */
	private void initView(LayoutInflater inflater, ViewGroup container){
		rootView = inflater.inflate(R.layout.fragment_recommendation, container, false);

        contentContainer = (ViewGroup) rootView
                .findViewById(R.id.content_container);
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.retry_stub);

        retryView = new RetryView(viewStub);
        retryView.setRetryListener(new RetryCallback() {

            @Override
            public void onRetry() {
                retryView.hide();
                loadData(true);
            }
        });

        UiUtil.createCenteredLayoutParams(getActivity()).topMargin = 0;

        pullDownView = (PullDownView) rootView.findViewById(R.id.pull_down_view);
        listView = pullDownView.bindListView(PullDownView.ListViewType.NORMAL);
        adapter = new TopTenAdapter(getActivity(), statsCollector,
                (PopupWindowHost) getActivity());
        ((TopTenAdapter) adapter)
                .setSourceId(1100);
        ((TopTenAdapter) adapter).setPositionOffset(4);
        ((TopTenAdapter) adapter).setViewMode(pageSize);
        listView.setOnItemClickListener(adapter);
        headerLayout = (LinearLayout) inflater.inflate(R.layout.recommendation_header, null);
        pullDownView.setMoreListener(this);
        pullDownView.setHeaderView(false, 1, headerLayout);
        listView.setAdapter(adapter);
        pullDownView.setHeaderVisible(true);
        pullDownView.setFooterLoadState(true, 10);
        // Despite the name, the icon rows go into a container inside the list header, not a
        // footer.
        footerLayout = (LinearLayout) headerLayout.findViewById(R.id.topten_entry_container);
        initIconButtons(footerLayout);
        pullDownView.setScrollListener(adapter);
        // A fully transparent selector, so tapped rows show no highlight.
        listView.setSelector(new ColorDrawable(0));
        pullDownView.setVisibility(View.GONE);

	}
	
	 /**
	  * Creates the four entry icons in two rows, ids 3 and 4 in the first and ids 1 and 2 in the
	  * second; only the second icon of each row gets a right margin, so both outer edges of a row
	  * have the same gap.
	  */
	 private void initIconButtons(LinearLayout footerLayout) {

	        iconThird = new ImageView(getActivity());
	        iconFourth = new ImageView(getActivity());
	        iconFirst = new ImageView(getActivity());
	        iconSecond = new ImageView(getActivity());

	        // onClick compares against these small fixed ids, so they must stay distinct.
	        iconThird.setId(3);

	        iconFourth.setId(4);

	        iconFirst.setId(1);

	        iconSecond.setId(2);

	        iconThird.setBackgroundResource(R.drawable.topten_entry_type2);
	        iconFourth.setBackgroundResource(R.drawable.topten_entry_type3);
	        iconFirst.setBackgroundResource(R.drawable.topten_entry_type0);
	        iconSecond.setBackgroundResource(R.drawable.topten_entry_type1);

	        iconFirst.setOnClickListener(this);
	        iconSecond.setOnClickListener(this);
	        iconThird.setOnClickListener(this);
	        iconFourth.setOnClickListener(this);

	        int margin = UiUtil.dpToPx(getActivity(), 10.0F);
	        setIconLayout(iconThird, margin, margin, 0, 0);
	        setIconLayout(iconFourth, margin, margin, margin, 0);
	        setIconLayout(iconFirst, margin, margin, 0, 0);
	        setIconLayout(iconSecond, margin, margin, margin, 0);

	        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);

	       

	        LinearLayout layoutRow1 = new LinearLayout(getActivity());
	        layoutRow1.addView(iconThird);
	        layoutRow1.addView(iconFourth);
	        layoutRow1.setLayoutParams(param1);

	        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	        LinearLayout layoutRow2 = new LinearLayout(getActivity());
	        layoutRow2.addView(iconFirst);
	        layoutRow2.addView(iconSecond);
	        param2.setMargins(0, 0, 0, 0);
	        layoutRow2.setLayoutParams(param2);

	        footerLayout.addView(layoutRow1);
	        footerLayout.addView(layoutRow2);

	    }
	 
	    /**
	     * Makes each icon 80 dp tall and half the screen width minus 10 px wide, with weight 1 so
	     * two icons share a row. Example: if getScreenSize returns 1080 first, the width is 1080 /
	     * 2 - 10 = 530 px before margins.
	     */
	    private void setIconLayout(ImageView imgView, int left, int top,int right, int bottom) {
	        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT, 0);
	        param1.weight = 1.0F;
	        param1.height = UiUtil.dpToPx(getActivity(), 80.0F);
	        param1.width = DensityUtil.getScreenSize(getActivity())[0] / 2 - 10;
	        param1.setMargins(left, top, right, bottom);
	        imgView.setLayoutParams(param1);
	    }
	    
	    /**
	     * Acts only while pageIndex is 1, so once the first page has loaded further calls do
	     * nothing and paging continues through onMore. With network it requests pageSize items as
	     * type 15 and shows the content container; without it shows the no-network retry view,
	     * after 500 ms when delay is true (the retry button) or at once.
	     */
	    private void loadData(boolean delay) {
	        if (NetworkUtils.isNetworkAvailable(getActivity())) {
	            if (pageIndex == 1 && contentContainer != null) {
	            	AppManager.getInstance().loadImageAsync(pageSize, this,
                            15, null);//加载应用列表数据
	                setContentVisible(true);
	                pullDownView.setVisibility(View.GONE);
	                retryView.hide();
	            }
	        } else {
	            if (pageIndex == 1) {
	                setContentVisible(true);
	                pullDownView.setVisibility(View.GONE);
	                retryView.showDelayed(RetryView.RetryViewType.NoNetwork,
	                        delay ? 500 : 0);
	            }
	        }
	    }
	    
	    @Override
	    public void onResume() {
	        super.onResume();
	        // When onShow did not mark the fragment visible, loading happens here; onShow loads by
	        // itself when it runs while already resumed.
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
	        // Cancels image requests still queued when the screen pauses.
	        FaceImageManager.getInstance().cancelPendingRequests();
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Releases the adapter and removes the listener added in onCreate, so network
	        // notifications stop reaching this fragment.
	        if (adapter != null) {
	            adapter.release();
	        }

	        ConnectionChangedReceiver.unregisterNetworkListener(this);
	    }
	    
	    @Override
	    public void onShow() {
	        // If not yet resumed, clears userVisible so the coming onResume loads instead;
	        // otherwise loads now and schedules a redraw.
	        if (!resumed) {
	            userVisible = false;
	        } else {
	            userVisible = true;
	            loadData(false);
	            scheduleRefresh();
	        }
	    }

	    @Override
	    public void onHide() {

	    }

	    @Override
	    public String getTitle() {
	        return DaemonApplication.mContext
	                .getString(R.string.recommend_title);
	    }
	    
	    /**
	     * Keeps one live redraw: an earlier task stays posted but is flagged cancelled so it does
	     * nothing, and a new one is posted to run after 400 ms.
	     */
	    public void scheduleRefresh() {
	        if (refreshTask != null) {
	            refreshTask.cancelled = true;
	            refreshTask = null;
	        }
	        refreshTask = new RefreshTask(this);
	        UiInstance.getInstance().postDelayed(refreshTask, 400);
	    }
	    
	    public void setTabType(int tabType) {
	        this.tabType = tabType;
	    }
	    
	    /**
	     * Also works before initView, since the adapter is updated only when it exists.
	     */
	    public void setPageSize(int pageSize) {
	        this.pageSize = pageSize;
	        if (adapter != null) {
	            ((TopTenAdapter) adapter).setViewMode(pageSize);
	        }
	    }

	    @Override
	    public void onMore() {
	        HashMap<String, Object> extras = new HashMap<String, Object>();
	        extras.put("page", pageIndex);
	        extras.put("rows", 20);
	        AppManager.getInstance().loadImageWithParams(pageSize,
	                this, 15, extras);
	    }

	    @Override
	    public void onResult(int serialId, int type, Response result) {
	        if (result.getCode() == Response.ResponseCode.Succeed
	                && result.getData() != null) {
	            if (type == 15) {
	                @SuppressWarnings("unchecked")
					ArrayList<AppInfo> newItems = (ArrayList<AppInfo>) result
	                        .getData();
	                // hasMore is judged on the raw reply size before duplicates are removed: 20 or
	                // more items mean another page may follow.
	                boolean hasMore = false;
	                if (newItems != null
	                        && newItems.size() >= 20) {
	                    hasMore = true;
	                }
	                // Page 1 starts a fresh list without filtering; later pages filter against
	                // items, which exists because pageIndex only passes 1 after this branch has
	                // run.
	                if(pageIndex == 1){ //首页
	                	items = new ArrayList<AppInfo>();
	                } else { //非首页
	                	//数据去重
	                	int itemCount = items.size();
	                	int listCount = 0;
	                	// Example: items holds A with children [B], and the new page is [A, B, C];
	                	// A matches a listed app, B matches a child of A, so only C is appended.
	                	newItemLoop:
	                	for(int i = 0 ; i < newItems.size(); i++){
	                		AppInfo tempItem = newItems.get(i);//获取当前应用
	                		// Drops entries with an empty package name; i is stepped back because
	                		// removal shifts the next entry into index i.
	                		if (tempItem.getPkname().equals("")) {
	                			newItems.remove(i);
								i --;
	                			continue;
	                		}
	                		
	                		for(int j = 0 ; j < itemCount; j ++){
	                			AppInfo mainItem = items.get(j);//当前列表中的应用
	                			
	                			// 主列表去重
	                			if(mainItem.getPkname().equals(tempItem.getPkname())){
	                				// A match with a listed app removes the new entry, and break
	                				// leaves the inner loop so the outer loop resumes from the
	                				// stepped-back i.
	                				newItems.remove(i);
	                				i --;
	                				break;
	                			}

								// 子列表去重
								if (mainItem.children != null
										&& mainItem.children.size() > 0) {
									// Children of a listed app count as well: a match removes the
									// new entry and the labelled continue moves straight to the
									// next outer iteration.
									listCount = mainItem.children.size();
									for (int k = 0; k < listCount; k++) {
										if (mainItem.children.get(k).getPkname().equals(tempItem.getPkname())) {
											newItems.remove(i);
											i--;
											continue newItemLoop;
										}
									}
								}
	                		}
	                	}
	              
	                }
	                
	                // Only the filtered entries are appended and passed to the adapter, so a page
	                // made entirely of duplicates adds nothing yet still advances pageIndex.
	                items.addAll(newItems);
	                adapter.handleItem(newItems);
	                pullDownView.sendDataLoaded();
	                pullDownView.setLoadMoreState(true, 1);
	                // Ends the load, so the next pull loads the next page.
	                pullDownView.showLoadMore();
	                // Swaps the loading container for the list once data exists.
	                setContentVisible(false);
	                pullDownView.setVisibility(View.VISIBLE);
	                retryView.hide();
	                pullDownView.showPinnedView();
	                // With fewer than 20 raw items, load-more is switched off and stays off.
	                if (!hasMore) {
	                    pullDownView.setFooterLoadState(false, 1);
	                    pullDownView.setLoadMoreDisabled(true);
	                }
	                pageIndex++;
	            }
	        } else {
	            if (type == 15) {
	                switch (result.getCode()) {
	                // Reached when the code is Succeed but the data is null, which is treated as
	                // the end of the list.
	                case Succeed:
	                    pullDownView.setFooterLoadState(false, 1);
	                    pullDownView.setLoadMoreDisabled(true);
	                    break;
	                case GZipError:
	                    //try again. no gzip
	                    if (pageIndex == 1) {
	                        // Only on page 1: disables gzip in AppConfig and repeats the first
	                        // request; on later pages a gzip error does nothing.
	                        AppConfig.setNeedGZip(false);
	                        AppManager.getInstance().loadImage(pageSize, this,
	                                15);
	                    }
	                    break;
	                default:
	                    // Any other error marks the load-more attempt as failed and reports a load
	                    // error to the pull view.
	                    pullDownView.onLoadMoreFailed();
	                    pullDownView.sendLoadError();
	                    break;
	                }
	            }
	        }
	    }

	    @Override
	    public void onStateChange(int oldState, int newState, int extra,
	            long downloadId, long completedSize) {

	    }
	    
	    /**
	     * Each icon records event 22, pushes a new ToptenBasicActivity with a matching type and no
	     * title, then reports the click. Id to type and site: 1 gives type 0, site 3; 2 gives 1,
	     * 4; 3 gives 2, 1; 4 gives 3, 2.
	     */
	    @Override
	    public void onClick(View view) {
	        if (view.getId() == 1) {
	            statsCollector.record(22);
	            Intent intent = new Intent();
	            intent.putExtra("type", 0);
	            intent.putExtra("isShowTitle", false);
	            UiInstance.getInstance()
	                    .getViewControl((Activity) getActivity())
	                    .pushFragmentWithArgs(new ToptenBasicActivity(), intent,
	                            statsCollector);
	            reportClick(getActivity().getResources().getString(
	                    R.string.topten_entry_type0_name), 3, 2);
	        } else if (view.getId() == 2) {
	            statsCollector.record(22);
	            Intent intent = new Intent();
	            intent.putExtra("type", 1);
	            intent.putExtra("isShowTitle", false);
	            UiInstance.getInstance()
	                    .getViewControl((Activity) getActivity())
	                    .pushFragmentWithArgs(new ToptenBasicActivity(), intent,
	                            statsCollector);
	            reportClick(getActivity().getResources().getString(
	                    R.string.topten_entry_type1_name), 4, 2);
	        } else if (view.getId() == 3) {
	            statsCollector.record(22);
	            Intent intent = new Intent();
	            intent.putExtra("type", 2);
	            intent.putExtra("isShowTitle", false);
	            UiInstance.getInstance()
	                    .getViewControl((Activity) getActivity())
	                    .pushFragmentWithArgs(new ToptenBasicActivity(), intent,
	                            statsCollector);
	            reportClick(getActivity().getResources().getString(
	                    R.string.topten_entry_type2_name), 1, 2);
	        } else if (view.getId() == 4) {
	            statsCollector.record(22);
	            Intent intent = new Intent();
	            intent.putExtra("type", 3);
	            intent.putExtra("isShowTitle", false);
	            UiInstance.getInstance()
	                    .getViewControl((Activity) getActivity())
	                    .pushFragmentWithArgs(new ToptenBasicActivity(), intent,
	                            statsCollector);
	            reportClick(getActivity().getResources().getString(
	                    R.string.topten_entry_type3_name), 2, 2);
	        }
	    }
	    
	    /**
	     * Sends a tab-show bundle with area 1100, the same source id given to the adapter, and the
	     * entry name as apppage, plus fixed "n" text fields; every caller here passes action 2.
	     */
	    private void reportClick(String itemName, int site, int action) {


			Bundle b = new Bundle();
			b.putString("tabname", "n");
			b.putInt("softid", 0);

			b.putInt("area", 1100);
			b.putString("apppage", itemName);
			b.putString("content1", "n");
			b.putString("content2", "n");
			b.putInt("site", site);
			b.putInt("action", action);
			StatReporter.reportTabShowBundle(b);
	    }

	    @Override
	    public void NetworkChangeNotify(int newType) {
	        if (resumed && newType == 3) {
	            loadData(false);
	            scheduleRefresh();
	        }
	    }
	    
	    /**
	     * Gives the container and each of its direct children the same visibility; does nothing
	     * before initView has created the container.
	     */
	    private void setContentVisible(boolean visible) {
	        if (contentContainer != null) {
	            int count = contentContainer.getChildCount();
	            contentContainer.setVisibility(visible ? View.VISIBLE
	                    : View.GONE);
	            for (int i = 0; i < count; i++) {
	                View view = contentContainer.getChildAt(i);
	                if (view != null) {
	                    view.setVisibility(visible ? View.VISIBLE
	                            : View.GONE);
	                }
	            }
	        }
	    }
	    


}
