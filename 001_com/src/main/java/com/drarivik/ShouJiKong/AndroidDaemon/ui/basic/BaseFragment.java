/*
 * Abstract fragment base that records resume and destroy in flags, so subclasses can ask
 * isActivityGone whether their host activity is still usable before touching it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * 基础Fragment
 */
public abstract class BaseFragment extends Fragment {
    private  boolean destroyed = false;
    protected boolean resumed = false;
    protected boolean userVisible = true;
    
	public abstract void setPageIndex(int pageindex);

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Cleared on destroy so a destroyed fragment never reports itself as resumed.
        resumed = false;
    }

    /**
     * By default this declines every key event by returning false; subclasses override it to
     * consume keys.
     */
    public boolean onKeyEvent(KeyEvent event){
    	return false;
    }

	/**
	 * True once this fragment is destroyed, detached, or its activity is gone or finishing.
	 */
	protected boolean isActivityGone() {
		if (destroyed)
			return true;
		if (isAdded()) {
			Activity activity = getActivity();
			if (activity == null) {
				return true;
			} else if (activity instanceof BasicActivity) {
				return ((BasicActivity) activity).isDesdroy();
			}
			return activity.isFinishing();
		}
		return true;
	}
}
