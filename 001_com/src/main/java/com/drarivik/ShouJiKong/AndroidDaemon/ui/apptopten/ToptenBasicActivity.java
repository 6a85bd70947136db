/*
 * Hosts a ranking list screen. onCreate reads the arguments, and onCreateView builds the title bar
 * and adds a TopTenAppFragment set up with the same tracker and type. As a PopupWindowHost, it
 * opens a tab popup over the fragment container and flies the icon view from the given position.
 * On resume it reports a tab-show statistic and on pause it cancels pending image requests; the
 * back key and the right button pop the fragment stack.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.FlyAnimator;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayoutNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentStackManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.TabPopupMenu;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

public class ToptenBasicActivity extends BasicFragment implements PopupWindowHost {
   
    private ImageView iconView;
	private FrameLayout container;
	private PathTracker pathParam;
	private CustomTitileLayoutNew titleLayout;
	//是否显示标题
	private boolean showTitle = true;
	/**
	 * Stays 0 when the arguments carry no Intent.
	 */
	private int type;
	private Intent intentParam;
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);	
		 // Runs before onCreateView, so type, showTitle and the tracker are ready when the views
		 // and the child fragment are built.
		 readArguments();
	 }
	 
	 
	 
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View view = inflater.inflate(LayoutRes.topten_basic, null);
		 initViews(view);
		
		return view;
	}
	
	private void initViews(View view){
		titleLayout = (CustomTitileLayoutNew) view.findViewById(IdRes.title_layout);
		titleLayout.setTitle(getTitleText());
		titleLayout.setBackListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			    
				UiInstance.getInstance().finishActivity(1, getActivity());
			}
			
		});
		// With the title hidden here, the title is handed to the fragment stack's own title bar.
		if(showTitle){
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.GONE);
			showTitleBar();
		}
		iconView = (ImageView)view.findViewById(IdRes.fly_icon);
	    this.container = (FrameLayout) view.findViewById(IdRes.fragment_container);
	    // Must come after the container lookup, because addFragment does nothing without a
	    // container.
	    addFragment();
	}
	private void readArguments(){
		   // The fragment must have been given an arguments bundle.
		   Bundle argu = getArguments();
		   pathParam = (PathTracker)argu.get("MapPath");
	       intentParam = (Intent)argu.get("SerializableParam");
	       if(intentParam != null && intentParam instanceof Intent){
	    	   type = intentParam.getIntExtra("type", 0);
	    	   showTitle = intentParam.getBooleanExtra("isShowTitle", true);
	       }
		   if(pathParam!=null){
			   // Adds this screen's title as a tab entry to the shared tracker, which the child
			   // fragment also receives.
			   pathParam.addTabItem(new TabItem(getTitleText(), 21, 0));
		   }
	}
	private void showTitleBar() {
		FragmentStackManager fragmentStackManager = UiInstance.getInstance().getFragmentStack((Activity)getActivity());
		if(fragmentStackManager != null){
			fragmentStackManager.setTitle(getTitleText());
		}
	}
	 private void addFragment(){
		 if (container != null) {
             TopTenAppFragment topTenAppFragment = new TopTenAppFragment();
             topTenAppFragment.setPathParam(pathParam);
             // Passes the type read from the arguments, so the list and both titles come from the
             // same value.
             topTenAppFragment.setType(getType());
             topTenAppFragment.setCatalogId(12);
             getFragmentManager().beginTransaction().add(IdRes.fragment_container,
            		 topTenAppFragment).commit();
         }
	 }
	 @Override
		public void onShow() {
			
		}

   

	@Override
	public void onHide() {
		
	}

	@Override
	public String getTitle() {
		return this.getTitleText();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (pathParam != null) {
			reportStat(pathParam.getTabName(), 1);
		}else{
			// Without a tracker, "n" is reported as the tab name.
			reportStat("n", 1);
		}
	}
    @Override
    public void onPause() {
    	super.onPause();
    	// Drops image requests that are still pending once the screen is no longer in front.
    	FaceImageManager.getInstance().cancelPendingRequests();
    }
    private int getType(){
    	return type;
    }
	/**
	 * Returns an empty string for a type outside 0 to 3.
	 */
	private String getTitleText(){
    	String title = "";
    	switch(getType()){
    	case 0:
    		title = DaemonApplication.mContext.getString(StringRes.topten_title_total_rank);
    		break;
    	case 1:
    		title = DaemonApplication.mContext.getString(StringRes.topten_title_ready_rank);
    		break;
    	case 2:
    		title = DaemonApplication.mContext.getString(StringRes.topten_title_normal_app);
    		break;
    	case 3:
    		title = DaemonApplication.mContext.getString(StringRes.topten_title_game_app);
    		break;
		default:
			break;
    	}
    	return title;
    }

	@Override
	public void startPopupwindow(IAnimationPosParam anParam,AnimationCallback callbal) {
		if (container == null || anParam == null) {
			return; // 容器或动画参数为空，不启动动画
		}
		
		TabPopupMenu.show(container, getActivity(), getActivity());
	    new FlyAnimator(iconView).startFly(anParam, callbal);
	}
	
	private String cachedTitle = null;
	/**
	 * Computed on first use and reused for every later statistic report.
	 */
	private String getContentTitle() {
		if(cachedTitle == null) {
			cachedTitle = getResources().getString(StringRes.topten_content_title, getTitleText());
		}
		return cachedTitle;
	}
	
	private void reportStat(String activityName, int action) {

		// Every field is fixed except the tab name, the content title and the action.
		Bundle bundle = new Bundle();
		bundle.putString("tabname",activityName);
		bundle.putInt("softid",0);
		bundle.putInt("area",1100);
		bundle.putString("apppage","n");
		bundle.putString("content1", getContentTitle());
		bundle.putString("content2","n");
		bundle.putInt("site",0);
		bundle.putInt("action",action);

		KInfocHelper.reportTabShowBundle(bundle);
	}
	@Override
	public boolean handleKeyEvent(KeyEvent event) {
		// Only the down event is handled, so a single back press pops the stack once and not
		// twice.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return onRightButtonClick();
		}
		return false;
	}
	@Override
	public boolean onRightButtonClick() {
		// Returns true only when a fragment stack exists, so the key is consumed only when a pop
		// actually happened.
		FragmentStackManager fragmentStackManager = UiInstance.getInstance().getFragmentStack((Activity)getActivity());
		boolean result = false;
		if(fragmentStackManager != null){
			fragmentStackManager.popFragment();
			result = true;
		}
		return result;
	}
}
