/*
 * Base fragment that records whether it has been resumed or destroyed, and declares the show, hide
 * and title hooks that a fragment stack calls as it covers and uncovers pages.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public abstract class BasicFragment extends Fragment{
    
    public boolean destroyed = false;
    protected boolean resumed = false;
    protected boolean userVisible = true;
    
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        resumed = false;
    }

    public abstract void onShow();
    public abstract void onHide();
    public abstract String getTitle();
    
    public boolean onRightButtonClick(){
        return false;
    }

    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * True once this fragment is destroyed, when it is not added or has no activity, or when its
     * activity reports destruction through isDesdroy for a BasicActivity or through isFinishing
     * for any other activity.
     */
    protected boolean isActivityGone() {
        if (destroyed) {
            return destroyed;
        }
        if (isAdded()){
            Activity ac = getActivity();
            if(ac != null){
                if(ac instanceof BasicActivity){
                    return ((BasicActivity)ac).isDesdroy();
                }else {
                    return ac.isFinishing();
                }
            }
        }
        return true;
    }
}
