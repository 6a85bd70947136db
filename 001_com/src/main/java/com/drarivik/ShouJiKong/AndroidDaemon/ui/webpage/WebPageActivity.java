/*
 * Hosts a WebViewFragment linked to the title bar view and passes it the app id from the launch
 * intent as the "appid" argument. The fragment also gets first chance at every key event before
 * the normal dispatch runs.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.webpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.ViewIds;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayoutNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.webview.WebViewFragment;

public class WebPageActivity extends FragmentActivity {
	private CustomTitileLayoutNew mTitleView;
	private WebViewFragment mWebPageFragment;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(LayoutIds.web_page_activity);
		mTitleView = (CustomTitileLayoutNew)findViewById(ViewIds.web_page_title);
		mWebPageFragment = new WebViewFragment();
		mWebPageFragment.setTitleLayout(mTitleView);
		//step1 获得appId
		AppDetailData launchData = (AppDetailData)getIntentData();
		// The extra must be an AppDetailData or the cast fails. Without launch data, the fragment
		// is added with no arguments.
		if(launchData != null){
			Bundle argument = new Bundle();
			argument.putInt("appid", launchData.getAppId());
			mWebPageFragment.setArguments(argument);
		}
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(ViewIds.web_page_container, mWebPageFragment);
		// Allowing state loss lets the commit go ahead even after the activity state has been
		// saved, but the transaction may then be lost on restore.
		transaction.commitAllowingStateLoss();
	}
	  private Object getIntentData()
	    {
	        Object objData = null;

	        Intent intent = getIntent();
	        if (intent != null)
	        {
	            // Extras are read only when an "OnCreateData" Message is present; otherwise the
	            // method returns null.
	            Message message = intent.getParcelableExtra("OnCreateData");

	            if (message != null)
	            {
	                Object objSerializableData = intent.getSerializableExtra("SerializableParam");
	                if (objSerializableData != null)
	                {
	                    objData = objSerializableData;
	                }

	                // When both extras are present, the parcelable one wins because it is assigned
	                // last.
	                Object objParcelableData = intent.getParcelableExtra("ParcelableParam");
	                if (objParcelableData != null)
	                {
	                    objData = objParcelableData;
	                }
	            }
	        }

	        return objData;
	    }
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true ends dispatch, so keys the fragment handles never reach the activity's
		// default handling.
		if (mWebPageFragment != null && mWebPageFragment.handleKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}


}
