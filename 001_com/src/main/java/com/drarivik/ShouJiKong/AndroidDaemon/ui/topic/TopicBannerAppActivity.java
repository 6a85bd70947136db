/*
 * Shows a paged list of apps for one topic, driven by a TopicPageParams taken from the base
 * class's view parameter or from saved instance state. onCreate records a statistics path item and
 * a tab-show event, builds the views, then requests page 1. AppManager replies through onResult,
 * which passes a list to handleMessage; that merges it into allListAppBeans and updates the
 * pull-down footer. The page counter is shared state: each request sends its current value, and it
 * advances only when list-typed data arrives, so onMore re-asks for the same page until one does.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.FlyAnimator;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UIActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ViewId;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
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

public class TopicBannerAppActivity extends BasicActivity implements View.OnClickListener, 
			ResultCallback, PopupWindowHost, OnMoreListener
{
	private final String TAG = TopicAppActivity.class.getSimpleName();
	/**
	 * Page size sent as rows; a reply shorter than this is taken as the last page.
	 */
	private final int ROWS_MAX_DATA = 20;

	private final int WHAT_DID_LOAD_DATA = 0x00;
	private final static int NET_ERROR = 1;
	private final static int NO_DATA = 2;
	
	/**
	 * 1-based number of the next page to request; performRetry resets it to 1 and handleMessage
	 * advances it.
	 */
	private int page = 1;
	private String TopicName = null;
	/**
	 * Cleared once a page comes back shorter than ROWS_MAX_DATA, after which onMore stops sending
	 * requests.
	 */
	private boolean isHasMoreData = true;
	
	private ImageButton mSearchBtn;
	private TextView mTitleText;
	private PullDownView mPullDownView;
	private ScrollOverListView mListView;
	private NormalAppAdapter mAdapter;
	/**
	 * Accumulated list the adapter shows; page 1 replaces it outright and later pages are
	 * deduplicated into it.
	 */
	private ArrayList<TopicAppBean> allListAppBeans;
	private View mDownloadingView;
	
	private RetryView mRetryView;
	private TopicPageParams viewParam;
	private ImageView animation_img;
	private RelativeLayout tabapplayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The base class may hold no view parameter after the activity is recreated, so the copy
		// written by onSaveInstanceState is restored before the cast.
		if (super.viewParam == null && savedInstanceState != null) {
			super.viewParam = savedInstanceState.getSerializable("viewParam");
		}
		// The cast needs a TopicPageParams; initView, sendHttpData and getContent1 then
		// dereference it with no null check.
		this.viewParam = (TopicPageParams) super.viewParam;

		if (null != viewParam && null != mMapPath) {
			int action = viewParam.getIndex();
			String name = viewParam.getName();
			StringBuilder itemName = new StringBuilder();
			if (name != null) {
				itemName.append(name);
			}
			// Index 1 adds a suffix to the path label, e.g. name "Games" with index 1 gives
			// "Games(1)".
			if(action == 1)
			{
				itemName.append("(").append(action).append(")");
			}
			TabItem item = new TabItem(itemName.toString(), 7, 0);
			mMapPath.addItem(item);

			sendTabShow(mMapPath.getPathName(), 1);
		}
		initView();
		// The first request must come after initView, because the no-network path reads mAdapter.
		sendHttpData(page, ROWS_MAX_DATA);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (null != mAdapter) {
			mAdapter.setScrollable(true);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Written under the same key that onCreate reads back.
		outState.putSerializable("viewParam", viewParam);
		super.onSaveInstanceState(outState);
	}
	
	private void initView()
	{
		setContentView(LayoutRes.topic_banner_app_activity);
		mSearchBtn = (ImageButton) findViewById(IdRes.search_btn);
		tabapplayout = (RelativeLayout)findViewById(IdRes.tab_app_layout);
		animation_img = (ImageView)findViewById(IdRes.animation_img);
		mDownloadingView = findViewById(IdRes.downloading_view);
		mRetryView = new RetryView((ViewStub) findViewById(IdRes.retry_view_stub));
		mRetryView.setRetryListener(new RetryCallback() {
			@Override
			public void onRetry() {
				performRetry();
			}
		});
		mPullDownView = (PullDownView) findViewById(IdRes.pull_down_view);
		mTitleText = (TextView) findViewById(IdRes.title_text);

		mListView = (ScrollOverListView) mPullDownView.bindListView(ListViewType.NORMAL);
		TopicName = viewParam.getName();

		mAdapter = new NormalAppAdapter(TopicBannerAppActivity.this, mMapPath, this, 281);
		mAdapter.findSectionIndex(1);
		mAdapter.setArea(viewParam.getArea());
		mAdapter.setContent1(getContent1());
        mAdapter.setCardStyle(getViewId());
		mTitleText.setOnClickListener(this);
		mTitleText.setText(TopicName);
		mListView.setOnItemClickListener(mAdapter);
		mPullDownView.setMoreListener(this);
		mListView.setAdapter(mAdapter);
		mPullDownView.setScrollListener(mAdapter);
		
		// Opens the search page
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent searchintent = new Intent(TopicBannerAppActivity.this, UIActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt(BasicActivity.VIEW_ID, ViewId.APP_SEARCH);
				searchintent.putExtras(bundle);
	   			startActivity(searchintent);
			}
		});

	}
	
	/**
	 * Both branches show the loading view and hide the list; without a network the retry view
	 * returns after 500 ms instead of a request being sent.
	 */
	final void performRetry() {
		mRetryView.hide();
		if (!NetworkUtils.isNetworkAvailable(this)) {
			mRetryView.showDelayed(RetryViewType.NoNetwork,
					500L);
			mDownloadingView.setVisibility(View.VISIBLE);
			mPullDownView.setVisibility(View.INVISIBLE);
		} else {
			// Resetting to page 1 makes notifyAppListChange replace the list rather than merge
			// into it.
			page = 1;
			sendHttpData(page, ROWS_MAX_DATA);
			mDownloadingView.setVisibility(View.VISIBLE);
			mPullDownView.setVisibility(View.INVISIBLE);
		}
	}

	private void notifyAppListChange(ArrayList<TopicAppBean> appBeans) {
		// Page 1 adopts the incoming list object itself; later pages go through checkAppList.
		if(page == 1)
			allListAppBeans = appBeans;
		else if(page > 1) {
			checkAppList(appBeans);
		}
		// The adapter always receives the whole accumulated list, not just the new page.
		mAdapter.handleItem(allListAppBeans);
		showListView();
	}
	
	/**
	 * Drops from the incoming list each entry whose package name is empty or already in
	 * allListAppBeans, then appends the rest; i-- keeps the index on the element that shifted into
	 * slot i. Example: existing [a,b], incoming [b,"",c] leaves [c], giving [a,b,c]. Only the size
	 * read before the loop is scanned, so two equal entries in one page are not checked against
	 * each other.
	 */
	private void checkAppList(ArrayList<TopicAppBean> list) {
		int allsize = allListAppBeans.size();
		for (int i = 0; i < list.size(); i++) {
			TopicAppBean tempBean = list.get(i);
			if(!tempBean.getPkname().equals("")){
				for(int j = 0; j < allsize; j++){
					if(allListAppBeans.get(j).getPkname().equals(tempBean.getPkname()))
					{
						list.remove(i);
						i--;
						break;
					}	
				}
			} else{
				list.remove(i);
				i--;
			}
		}
		allListAppBeans.addAll(list);
	}
	
	private void showListView() {
		mDownloadingView.setVisibility(View.INVISIBLE);
		mRetryView.hide();
		mPullDownView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onMore() {
		// page was already advanced past the last loaded page, so this asks for the next one.
		if (isHasMoreData) {
			sendHttpData(page, ROWS_MAX_DATA);
		}
	}
	
	private void sendHttpData(int page, int rows) {
		// With no network nothing is sent and the failure path runs at once; otherwise the reply
		// arrives through onResult.
		if (NetworkUtils.isNetworkAvailable(this)) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("id", viewParam.getId());
			params.put("page", page);
			params.put("rows", rows);
			AppManager.getInstance().loadImageWithParams(
					getViewId(), this, 55,
					params);
		}
		else 
		{
			// 1 is NET_ERROR.
			noNetwork(1);
		}
	}
	
	/**
	 * @Description 无网络或无数据
	 * @param status
	 */
	private void noNetwork(int status) {
		// With nothing loaded, a full retry view replaces the list; with items already shown, only
		// the load-more footer reports the error. A status other than NET_ERROR or NO_DATA shows
		// no retry view.
		if (0 == mAdapter.getCount()) {
			mDownloadingView.setVisibility(View.INVISIBLE);
			if (NET_ERROR == status) {
				mRetryView.show(RetryViewType.NoNetwork);
			} else if (NO_DATA == status) {
				mRetryView.show(RetryViewType.NoData);
			}
			mPullDownView.setVisibility(View.INVISIBLE);
		}
		else {
			mPullDownView.onLoadMoreFailed();
			mPullDownView.sendLoadError();
		}
	}
	
	/********************** ResultCallback *************************/

	@Override
	public void onStateChange(int type, int status, int id, long finishedLength,
			long totalLength) {
	}
	
	@Override
	public void onResult(int code, int id, Response response) {
		// Replies that arrive after isDesdroy reports true are dropped.
		if(!isDesdroy()) {
			// A failed code or null data is treated as no data, whatever the cause.
			if(response.getResponseCode() == ResponseCode.Succeed && response.getData() != null)
				handleMessage(WHAT_DID_LOAD_DATA, response.getData());
			else {
				noNetwork(NO_DATA);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if(view == mTitleText){
			UiInstance.getInstance().finishActivity(1, this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending FaceImageManager requests are cancelled on pause; onResume re-enables adapter
		// scrolling and redraws.
		FaceImageManager.getInstance().cancelPendingRequests();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mAdapter != null){
			mAdapter.release();
		}
		if(allListAppBeans != null){
			allListAppBeans.clear();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isComsume = false;

		// The menu key is swallowed, back goes through UiInstance, and other keys fall to the base
		// class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			isComsume = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			UiInstance.getInstance().finishActivity(1, this);
			isComsume = true;
			break;
		default:
			isComsume = super.onKeyDown(keyCode, event);
		}

		return isComsume;
	}
	
	private void handleMessage(int msgIdType, Object msgIdValues) {
		switch (msgIdType) {
		case WHAT_DID_LOAD_DATA:
			// Data that is not a list is ignored, leaving page and views untouched.
			if (msgIdValues != null && msgIdValues instanceof ArrayList<?>) {
				@SuppressWarnings("unchecked")
				ArrayList<TopicAppBean> appBeans = (ArrayList<TopicAppBean>) msgIdValues;
				int len = appBeans.size();
				// An empty list shows the no-data state but still advances page.
				if (appBeans != null && len > 0)
				{
					notifyAppListChange(appBeans);
					notifyPullDownViewChange(len);
				}
				else 
				{
					noNetwork(NO_DATA);
				}
				page++;
			}
			break;
		default:
			break;
		}
	}
	
	private void notifyPullDownViewChange(int len) {
		// page still holds the page just loaded, because handleMessage increments it afterwards.
		// Example: 13 of 20 rows ends loading; on page 1 the header hides, on a later page
		// load-more is disabled. A full 20 keeps the footer ready for more.
		if (ROWS_MAX_DATA > len) {
			isHasMoreData = false;
			mPullDownView.setFooterLoadState(false, 1);
			mPullDownView.sendDataLoaded();
			if (1 == page)
			{
				mPullDownView.sendHideHeader();
			}
			else 
			{
				mPullDownView.setLoadMoreDisabled(true);
			}
		} else {
			mPullDownView.setFooterLoadState(true, 1);
			mPullDownView.sendLoadError();
		}
	}
	
	@Override
	public void startPopupwindow(IAnimationPosParam params, AnimationCallback callback)
	{
		// Does nothing before initView has found the layout or when no position is given;
		// otherwise shows the tab menu and flies animation_img, passing callback on.
		if(tabapplayout != null && params != null)
		{
			TabPopupMenu.show(tabapplayout, this, this);
			FlyAnimator fly = new FlyAnimator(animation_img);
			fly.startFly(params, callback);
		}
	}
	
	private String mContent1 = null;
	
	private String getContent1(){
		// Built once from the topic name through the format string and cached; the adapter and
		// sendTabShow both use it.
		if(mContent1 == null){
			mContent1 = getResources().getString(StringRes.topic_content_format, viewParam.getName());
		}
		return mContent1;
	}

	/**
	 * Reports a tab-show statistics event for this topic page.
	 */
	final void sendTabShow(String tabName, int probability) {
		// Fields with no value for this page are sent as 0 or "n"; probability goes out as action.
		Bundle bData = new Bundle();
		bData.putString("tabname", tabName);
		bData.putInt("softid", 0);
		bData.putInt("area", viewParam.getArea());
		bData.putString("apppage", "n");
		bData.putString("content1", getContent1());
		bData.putString("content2", "n");
		bData.putInt("site", 0);
		bData.putInt("action", probability);
		KInfocHelper.reportTabShowBundle(bData);
	}
}
