/*
 * A screen that lists recommended apps with install-all and cancel buttons. initView wires the
 * pull-down list to a NeedListAdapter and requests the data with code 19. onResult fills the
 * adapter and hides the loading view, or leaves through backToProview when the request fails or
 * returns an empty list. The adapter reports its count through DownloadSizeListener to relabel the
 * install button, tab-show events go to KInfocHelper, and the adapter is released on destroy.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListBaseAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;

public class NeedListActivity extends BasicActivity implements ResultCallback
{
	private final static String TAG = "NeedListActivity";
	private PullDownView pullDownView = null;
	private ListView mListview = null;
	private Button cancel_btn = null;
	Button install_btn = null;
	private View loadingview = null;
	ListBaseAdapter needlistadapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.need_list_activity);
		initView();
		Logger.log(TAG, "features needlist oncreate!");
	}
	private void initView()
	{
		pullDownView = (PullDownView) findViewById(IdRes.pull_down_view);
		pullDownView.hidePinnedView();
		// The pinned view is hidden first; bindListView returns the ListView that the adapter is
		// attached to.
		mListview = pullDownView.bindListView(ListViewType.NORMAL);
		cancel_btn = (Button)findViewById(IdRes.cancel_button);
		install_btn = (Button)findViewById(IdRes.install_button);
		loadingview = findViewById(IdRes.loading_view);
		// Builds a one-tab path tracker for the adapter and reports the tab show as "1_" plus the
		// tab title with action 1.
		ArrayList<TabItem> tablist = new ArrayList<TabItem>();
		tablist.add(new TabItem(getString(StringRes.need_list_tab), 16, 20));
		PathTracker pathTracker = new PathTracker();
		pathTracker.setTabs(tablist);
		sendTabShow(1+"_"+ getString(StringRes.need_list_tab), 1);
		// The adapter also serves as the item click listener here and as the scroll listener
		// below.
		needlistadapter = new NeedListAdapter(this,dIdownloadSizeListener,pathTracker);
		mListview.setAdapter(needlistadapter);
		mListview.setOnItemClickListener(needlistadapter);
		
	
		install_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				((NeedListAdapter)needlistadapter).downloadAll();
				// After the adapter's downloadAll, the click is reported as action 20.
				sendTabShow("n", 20);
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				finish();
			}
		});
		pullDownView.setScrollListener(needlistadapter);
		checkloadingstate();
	}
	DownloadSizeListener dIdownloadSizeListener = new DownloadSizeListener() {
		
		@Override
		public void onCountChanged(int count) {
			// A count of 0 or less restores the default label; 3 fills install_button_count with
			// 3.
			if(count <= 0){
				install_btn.setText(StringRes.install_button_default);
			}else{
				install_btn.setText(getString(StringRes.install_button_count, count)); 
			}
			
		}
	};
	/**
	 * Despite its name, this sends the list request: AppManager gets code 19 with this activity as
	 * callback, and onResult matches that code.
	 */
	public void checkloadingstate()
	{
		AppManager.getInstance().loadImage(getViewId(), this, 19);
	}
	@Override
	  public void onResult(int taskId, int code, Response  response) 
	  {
		 // Results that arrive after the activity is destroyed are dropped.
		 if(isDesdroy())
		 {
			 return ;
		 }
		  // A successful response with data and code 19 fills the list, or leaves the screen if
		  // the list is empty. A failure or null data also leaves. A successful response with any
		  // other code is ignored.
		  if(response.getCode()==Response.ResponseCode.Succeed&&response.getData()!=null){
			  if(code==19)
			   {
				  ArrayList list=(ArrayList) response.getData();
				  if(list!=null&&list.size()>0){
				     // After the adapter takes the list, the loading view and header are hidden
				     // and the pull-down view is asked to refresh.
				     needlistadapter.handleItem(list);
				     loadingview.setVisibility(View.GONE);
				     pullDownView.sendHideHeader();
				     pullDownView.sendRefreshRequest();
				  }else{
					  backToProview();
				  } 
			   }
		  }else{
			  backToProview();
		  }
	  }
	@Override
	  public void onStateChange(int taskId, int code, int state, long current, long total) 
	  {
		  
	  }	
	/**
	 * Closes the screen through UiInstance instead of finish(); used for the back key and failed
	 * or empty loads.
	 */
	final void backToProview(){
		UiInstance.getInstance().finishActivity(1, NeedListActivity.this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The back key is consumed (returns true) and routed to backToProview; other keys keep
		// their default handling.
		boolean result = true;
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			backToProview();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The adapter is released only if initView created it.
		if(needlistadapter != null){
			needlistadapter.release();
		}
	}
	 
	/**
	 * Fills a bundle in which only the tab name and action vary, the other fields staying fixed,
	 * and passes it to KInfocHelper.
	 */
	final void sendTabShow(String string,int product){
		 Bundle data = new Bundle();
		 data.putString("tabname", string);
		 data.putInt("softid", 0);
		 data.putInt("area", 300);
		 data.putString("apppage","n");
		 data.putString("content1", "n");
		 data.putString("content2", "n");
		 data.putInt("site", 0);
		 data.putInt("action", product);
		 KInfocHelper.reportTabShowBundle(data);
	 } 
}
