/*
 * Hosts one management screen built from a fragment chosen by the numeric "source" entry of the
 * launch parameters. onCreate recovers the parameter map, and init sets up the title bar and then
 * commits the fragment that getDefaultFragment picks. It passes on the remaining parameters.
 * gotoDetailFragment stacks a web detail page on top of it. While that page is held in
 * mDetailFragment, the back key goes to it, and resetPreFragment clears it and restores the title
 * bar.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan.ApkScanFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayoutNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.BaseDownloadFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadTaskFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave.PowerSaveFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.speedup.MemorySpeedupFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.webview.WebViewFragment;

import java.util.HashMap;

public class ManageBaseActivity extends BasicActivity implements PopupWindowHost 
{
	private CustomTitileLayoutNew mTitleTv = null;
	private View dividerLine = null;
	private WebViewFragment mDetailFragment;
	private HashMap<String, String> mViewParams = null;
	
	/**
	 * Screen types parsed from "source" run from 1 to 7 in declaration order. Type 0 (used for an
	 * empty source) and TYPE_MANAGER (4) match no branch in getDefaultFragment, so no fragment is
	 * shown for them.
	 */
	public static final int TYPE_UPGRADE = 1;
    public static final int TYPE_UNINSTALL = TYPE_UPGRADE+1;
    public static final int TYPE_DOWNLOAD = TYPE_UNINSTALL+1;
    public static final int TYPE_MANAGER = TYPE_DOWNLOAD+1;
    public static final int TYPE_APK_SCAN = TYPE_MANAGER+1;
    public static final int TYPE_SPEEDUP = TYPE_APK_SCAN+1;
    public static final int TYPE_LOCK_PWORER_SAVE = TYPE_SPEEDUP + 1;
    
    /**
     * Only getDefaultFragment reads this, during onCreate, so a later setViewID call does not
     * change a fragment that is already built.
     */
    private int mViewID = 35;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutRes.manage_base_activity);
		
		// The saved copy is used only when viewParam was not already supplied, so a supplied value
		// wins.
		if(viewParam == null && savedInstanceState != null)
		{
			viewParam = savedInstanceState.getSerializable("viewParam");
		}
		// The cast is unchecked, and the map is expected to hold String keys and values such as
		// title and source.
		mViewParams = (HashMap<String, String>) viewParam;
		
		init();
	}

	private void init()
	{
		mTitleTv = (CustomTitileLayoutNew) findViewById(IdRes.title_layout);
		mTitleTv.setBackListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UiInstance.getInstance().finishActivity(1, ManageBaseActivity.this);
                finish();
			}
		});
		String title = mViewParams.get("title");
		if (!TextUtils.isEmpty(title)) 
		{
			mTitleTv.setTitle(title);
		}
		dividerLine = findViewById(IdRes.divider_line);
		String source = mViewParams.get("source");
		// An empty or missing source gives type 0, and a non-numeric value makes parseInt throw
		// NumberFormatException. For example, "5" selects TYPE_APK_SCAN.
		int mType = !TextUtils.isEmpty(source)?Integer.parseInt(source):0;
		// This must run after mTitleTv and dividerLine are found, because three branches of
		// getDefaultFragment hide them.
		setDefaultFragment(mType, getParam(mViewParams));

	}
    
	/**
	 * Returns a new fragment for the type, or null when no branch matches. The scan, speed-up and
	 * power-save screens hide the title bar and divider, while the upgrade, uninstall and download
	 * screens receive mViewID.
	 */
	public Fragment getDefaultFragment(int type)
	{
        BaseDownloadFragment downloadFragment = null;

        if (type == TYPE_UPGRADE)
        {
            AppUpgradeFragment mDefaultFragment = new AppUpgradeFragment();
            mDefaultFragment.setViewId(mViewID);
            downloadFragment = mDefaultFragment;
        }
        else if(type == TYPE_UNINSTALL)
        {
        	AppUninstallActivity mDefaultFragment = new AppUninstallActivity();
        	mDefaultFragment.setViewId(mViewID);
            downloadFragment = (BaseDownloadFragment) mDefaultFragment;
        }
        else if(type == TYPE_DOWNLOAD)
        {
            DownloadTaskFragment mDefaultFragment = new DownloadTaskFragment();
            mDefaultFragment.setViewId(mViewID);
            downloadFragment = mDefaultFragment;
        }
        //apk扫描
        else if(type == TYPE_APK_SCAN)
        {
            ApkScanFragment mDefaultFragment = new ApkScanFragment();
            mTitleTv.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
            downloadFragment = (BaseDownloadFragment) mDefaultFragment;
        }
        else if(type == TYPE_SPEEDUP)
        {
            MemorySpeedupFragment mDefaultFragment = new MemorySpeedupFragment();
            mTitleTv.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
            downloadFragment = (BaseDownloadFragment) mDefaultFragment;
        }
        else if(type == TYPE_LOCK_PWORER_SAVE)
        {
        	PowerSaveFragment mDefaultFragment = new PowerSaveFragment();
            mTitleTv.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
            downloadFragment = (BaseDownloadFragment) mDefaultFragment;
        }
		return downloadFragment;
    }
	
	/**
	 * 进入详情页
	 */
	public void gotoDetailFragment(int id)
	{
		// Kept so that onKeyDown routes the back key to this page until resetPreFragment clears
		// it.
		mDetailFragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putInt("appid", id);
		mDetailFragment.setArguments(args);
		mDetailFragment.setTitleLayout(mTitleTv);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(IdRes.fragment_container, mDetailFragment);
		// The back stack entry lets a pop return to the fragment this one replaces.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * 还原详情界面
	 */
	public void resetPreFragment()
	{
		// Once this is null, the back key again closes the activity.
		mDetailFragment = null;
		String title = mViewParams.get("title");
		if (!TextUtils.isEmpty(title))
		{
			mTitleTv.setTitle(title);
		}
		mTitleTv.setRightVisibility(View.GONE);
		mTitleTv.setBackListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UiInstance.getInstance().finishActivity(1, ManageBaseActivity.this);
                finish();
			}
		});
	}

	private void setDefaultFragment(int type, Bundle bundle)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		Fragment mDefutFragment = getDefaultFragment(type);
		// For type 0, type 4 or any unknown type, the container stays empty and the transaction is
		// never committed.
		if (mDefutFragment == null)
		{
			return;
		}
		mDefutFragment.setArguments(bundle);
		fragmentTransaction.replace(IdRes.fragment_container, mDefutFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void startPopupwindow(IAnimationPosParam param, AnimationCallback animationCallback)
	{
		
	}

	public void setViewID(int mViewID) {
		this.mViewID = mViewID;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				if (null != mDetailFragment) 
				{
					// While a detail page is shown, its onRightButtonClick result decides whether
					// the key counts as handled.
					return mDetailFragment.onRightButtonClick();
				} else
				{
					// Returning true below keeps the default back handling from running after
					// UiInstance is told.
					UiInstance.getInstance().finishActivity(1, this);
				}
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private Bundle getParam(HashMap<String, String> map)
	{
		Bundle bundle = new Bundle();
		// The map is copied so that removing keys leaves mViewParams intact, since
		// resetPreFragment still reads its title. For example, {title, source=1, autodownload=2}
		// becomes {autodownload=2}.
		HashMap<String, String> map1 = new HashMap<String, String>(map);
		//去除无用参数
		map1.remove("title");
		map1.remove("viewId");
		map1.remove("source");
		bundle.putSerializable("SerializableParam", map1);
		
		return bundle;
	}

}
