/*
 * FragmentActivity counterpart of BasicActivity that does the same lifecycle work. Each instance
 * is registered in ActivityStack from onCreate to onDestroy. Every resume moves it to the front,
 * runs queued actions, resets the idle timer and may open the pending accept-files dialog. It
 * keeps its own static toast, separate from the one in BasicActivity, and adds a toast overload
 * that takes a string resource id. Log lines from the keyboard helpers use the tag BasicActivity.
 */
package com.drarivik.transfer.transfer.basic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.receiver.KmqServerCmdReceiver;
import com.drarivik.transfer.transfer.connection.ConnectionManager;
import com.drarivik.transfer.transfer.icon.ActivityStack;
import com.drarivik.transfer.transfer.mainactivities.ServerAcceptFilesDlgActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicFragmentActivity extends FragmentActivity {
    private static final String TAG = "BasicActivity";
    /**
     * Shared by all instances of this class only, and reused so that each new message replaces the
     * visible text.
     */
    private static Toast mToast = null;
    private List<Runnable> mResumePendingAction = null;
    /**
     * True from onResume until onStop, including while the activity is paused.
     */
    private boolean isActive = false;
    private boolean isDestroy = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDestroy = false;
        ActivityStack.getInstance().pushActivity(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        Logger.info("KUI", "[onResume] " + this.getClass().getSimpleName());
        ActivityStack.getInstance().bringToFront(this);
        // Each queued action runs once, in posting order, on the first resume after it was posted,
        // and the list is then discarded.
        if (mResumePendingAction != null) {
            for (Runnable run : mResumePendingAction) {
                run.run();
            }
            mResumePendingAction.clear();
            mResumePendingAction = null;
        }
        ConnectionManager.getInstance().resetIdleTimer();
        
        KApplication app = KApplication.getInstance();
        Bundle a = app.getPendingAcceptFiles();
        // Taking the bundle clears it from the application even if the receiver is not waiting, so
        // the dialog is offered at most once per pending bundle.
        if (null != a) {
            app.setPendingAcceptFiles(null);
            
            KmqServerCmdReceiver kmqServerCmdReceiver = KmqServerCmdReceiver.getInstance();
            if (kmqServerCmdReceiver.isWaitingUser()) {
                Intent intent = new Intent(this, ServerAcceptFilesDlgActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(a);
                this.startActivity(intent);
            }
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        Logger.info("KUI", "[onStop] " + this.getClass().getSimpleName());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        ActivityStack.getInstance().removeActivity(this);
    }
    
    public static void showToast(String msg, int length) {
        if (mToast != null) {
            mToast.setText(msg);
            mToast.setDuration(length);
        } else {
            mToast = Toast.makeText(KApplication.getInstance(), msg, length);
        }
        if (mToast != null) {
            mToast.show();
        }
    }
    
    /**
     * Follows the same reuse rule as the string overload. An existing toast gets the text resolved
     * through the application, otherwise Toast.makeText loads the resource itself.
     */
    public static void showToast(int rid, int length) {
        if (mToast != null) {
            mToast.setText(KApplication.getInstance().getString(rid));
            mToast.setDuration(length);
        } else {
            mToast = Toast.makeText(KApplication.getInstance(), rid, length);
        }
        if (mToast != null) {
            mToast.show();
        }
    }
    
    public static void showInputMethod(Context c, View v) {
        try {
            InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Pre-Honeycomb devices toggle the keyboard, while later ones show it for the given
            // view. Exceptions are logged, not thrown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                imm.toggleSoftInput(2, 1);
            } else {
                imm.showSoftInput(v, 0);
            }
        } catch (Exception e) {
            Logger.warn(TAG, e.getLocalizedMessage());
        }
    }
    
    public static void hideInputMethod(Context c, View v) {
        try {
            InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding goes through the view's window token. Exceptions, such as from a null view,
            // are logged and swallowed.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            Logger.warn(TAG, e.getLocalizedMessage());
        }
    }
    
    public boolean isActive() {
        return isActive;
    }
    
    public boolean isDestroy() {
        return isDestroy;
    }
    
    public void postResumeRunnable(Runnable action) {
        // Ignores null. The list is created on first use, then run and discarded by onResume.
        if (action != null) {
            if (mResumePendingAction == null) {
                mResumePendingAction = new ArrayList<Runnable>();
            }
            mResumePendingAction.add(action);
        }
    }
}
