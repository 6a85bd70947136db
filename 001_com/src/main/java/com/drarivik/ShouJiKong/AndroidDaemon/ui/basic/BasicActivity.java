/*
 * Base activity for the app's screens. onCreate reads the launch intent: a Message extra whose
 * what is a static view id, an optional Serializable or Parcelable parameter, and a PathTracker.
 * It combines the static id with a running counter into a per-instance viewId and registers with
 * ActionDispatcher. Later lifecycle callbacks keep an active flag, report to the dispatcher, run
 * actions queued for the next resume, and on destroy cancel requests and release images keyed by
 * viewId. Static helpers show a single shared toast and open or close the soft keyboard.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.cache.ImageCacheHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.stat.PathTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BasicActivity extends FragmentActivity {
	
	private static final String TAG = "BasicActivity";
	/**
	 * Intent extra keys read in onCreate; the parameter and path extras are read only when the
	 * BASE_CREATE_DATA Message is present.
	 */
	public static final String BASE_CREATE_DATA = "OnCreateData";
	public static final String BASE_SERIAL_PARAM = "SerializableParam";
	public static final String BASE_PARCEL_PARAM = "ParcelableParam";
	public static final String MAP_PATH_PARAM = "MapPath";
	/** Extra of UIActivity's intent: the ViewId of the view it hosts. */
	public static final String VIEW_ID = "ViewId";
	
	
	public static final int WHAT_DID_LOAD_DATA = 0; // 获取新数据成功
    public static final int WHAT_FAIL_LOAD_DATA = 1; // 获取新数据失败
    public static final int WHAT_DID_MORE = 2; // 获取更多数据成功
    public static final int WHAT_REFREASH = 3; // 刷新列表
    public static final int WHAT_HIDE_MORE = 4; // 隐藏查看更多
    public static final int WHAT_SHOW_MORE = 5; // 显示查看更多
    public static final int HAVE_NO_MORE_DATA = 6;//没有更多数据
    
    
	/**
	 * True between onResume and onPause; showProgressDialog checks it.
	 */
	private boolean isActive = false;
	private boolean isDestroy = false;
	
	private ProgressDialog mProDialog;
	/**
	 * One Toast shared by every activity, so a new message replaces the text on screen instead of
	 * queuing behind it.
	 */
	private static Toast mToast = null;

	/**
	 * Composite id from getSequestView; stays -1 when the intent carried no BASE_CREATE_DATA
	 * message.
	 */
	public int viewId = -1;
	private static short viewSequenceId = 0;
	protected Object viewParam = null;
    public PathTracker mMapPath = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// The restored path is read first, so after recreation the intent's MapPath does not
		// replace it.
		if(savedInstanceState != null) {
			mMapPath = (PathTracker)savedInstanceState.get("mapPath");
		}
		
		Intent intent = this.getIntent();
		if (intent != null) {
			Message msg = intent.getParcelableExtra(BASE_CREATE_DATA);
			if (msg != null) {
				Serializable serialData = intent.getSerializableExtra(BASE_SERIAL_PARAM);
				if (serialData != null) {
					viewParam = serialData;
				}
				// Assigned last, so a Parcelable parameter wins when both kinds are present.
				Parcelable parcelData = intent.getParcelableExtra(BASE_PARCEL_PARAM);
				if (parcelData != null) {
					viewParam = parcelData;
				}
				
				if (mMapPath == null ) {
					Bundle bd = intent.getExtras();
					// getExtras is non-null here because the Message was read from the same
					// extras.
					mMapPath = (PathTracker)bd.get(MAP_PATH_PARAM);
				}
				
				viewId = msg.what;
				viewId = this.getSequestView(viewId);
			}
		}

		
		// Runs after viewId and viewParam are set.
		ActionDispatcher.getInstance().activityCreated(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(mMapPath != null) {
			// Key must match the one read back in onCreate.
			outState.putSerializable("mapPath", mMapPath);
		}
	}

	/** Puts the original id in the high 16 bits and a running sequence number in the low 16 bits. */
	protected int getSequestView(int orignalId) {

		// The shift drops the original id's top 16 bits, so only ids 0 to 0xFFFF survive; for
		// example, id 5 with sequence 3 gives 0x00050003.
		int viewId = (orignalId << 16) & 0xFFFF0000; 
		viewId = viewId & 0xFFFF0000 | viewSequenceId & 0x0000FFFF;
		
		// viewSequenceId is a short: after 32767 the increment wraps to -32768 and is reset to 0,
		// so the low half stays in 0 to 32767 and repeats after 32768 views.
		viewSequenceId++;
		if (viewSequenceId < 0) {
			viewSequenceId = 0;
		}
		
		return viewId;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.isActive = false;
		
		FaceImageManager.getInstance().pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.isActive = true;
		
		ActionDispatcher.getInstance().activityResumed(this);
		// Queued runnables run in the order they were added, then the list is dropped so each runs
		// once.
		if (null != mResumePendingAction) {
			for (Iterator<Runnable> iter = mResumePendingAction.iterator(); iter.hasNext(); ) {
				Runnable parent = iter.next();
				parent.run();
			}
			mResumePendingAction.clear();
			mResumePendingAction = null;
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		ActionDispatcher.getInstance().activityStopped();
		AppSettings.setPopTime(System.currentTimeMillis());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.isDestroy = true;
		
		// The composite id keeps another open instance of the same view from losing its requests
		// and cached images.
		AppRequestManager.getInstance().cancelByView(this.getViewId());
		ImageLoader.getInstance().cancelRequests(this.getViewId());
		ImageCacheHelper.releaseByView(this.viewId);
		ActionDispatcher.getInstance().activityDestroyed(this);
	}

	public boolean isActive() {
		return this.isActive;
	}

	public boolean isDesdroy() {
		return this.isDestroy;
	}
	
	public int getViewId() {
		return this.viewId;
	}

	public int getStaticViewId() {
		// Recovers the original id, so 0x00050003 gives 5; because >> keeps the sign, original ids
		// from 0x8000 up come back negative.
		return (this.viewId & 0xFFFF0000) >> 16;
	}
	
	public void showProgressDialog(String msg) {
		if (this.mProDialog == null) {
			// When this activity is embedded in a parent, the dialog is built on the parent.
			if (this.getParent() != null) {
				this.mProDialog = new ProgressDialog(this.getParent());
			}else{
				this.mProDialog = new ProgressDialog(this);
			}
		}
		this.mProDialog.setMessage(msg);
		this.showProgressDialog(this.mProDialog);
	}

	public void showProgressDialog(ProgressDialog progressDialog) {
		// While paused or before the first resume, the call is dropped, not deferred.
		if (this.isActive) {
			progressDialog.show();
		}
	}

	public void closeProgressDialog() {
		if (this.mProDialog != null && this.mProDialog.isShowing()) {
			this.mProDialog.dismiss();
			// Clearing the reference makes the next showProgressDialog(String) build a new dialog;
			// a dialog that is not showing is kept and reused.
			this.mProDialog = null;
		}
	}
	
	public static void showToast(String toast, int duration) {
		
		if (mToast != null) {
			mToast.setText(toast);
			mToast.setDuration(duration);
		} else {
			// The application context keeps the shared toast from holding on to any activity.
			mToast = Toast.makeText(DaemonApplication.mContext, toast, duration);
		}
		
		if (null != mToast) {
			mToast.show();
		}
	}
	
	public static void showToast(int resToast, int duration) {
		if (mToast != null) {
			mToast.setText(DaemonApplication.mContext.getString(resToast));
			mToast.setDuration(duration);
		} else {
			mToast = Toast.makeText(DaemonApplication.mContext, resToast, duration);
		}
		if (null != mToast) {
			mToast.show();
		}
	}
	
	public static void showInputMethod(Context ctx,View editText) {
		try {
			InputMethodManager imm = (InputMethodManager) ctx
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Below Honeycomb the keyboard is toggled on without a target view; later versions
			// show it for the given view.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			} else {
				imm.showSoftInput(editText, 0);
			}
		} catch (Exception e) {
			// Any failure, such as a null context or view, is only logged.
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	public static void hideInputMethod(Context ctx, View editText) {

		try {
			InputMethodManager imm = (InputMethodManager) ctx
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}
	
	public void gotoSearchActivity(PathTracker mapPath,
			Activity parent) {	
		if (mapPath != null) {
			mapPath.setFrom(3);
		}
		// With no parent given, this activity's own parent is used, which is null unless this
		// activity is embedded.
		if (parent == null) {
			ActionDispatcher.getInstance().openSearchPage(
					2, -1, null, mapPath, this.getParent());			
		}
		else {
			
			ActionDispatcher.getInstance().openSearchPage(
				2, -1, null, mapPath, parent);
		}
			
	}

	/**
	 * Created lazily; null whenever nothing is queued.
	 */
	private List<Runnable> mResumePendingAction = null;
	/** Queues a runnable that runs on the next onResume, so that e.g. a dialog
	 * is shown only after the activity has resumed.
	 */
	public void postResumeRunnable(Runnable action) {
		if (null != action) {
			if (null == mResumePendingAction) {
				mResumePendingAction = new ArrayList<Runnable>();
			}
			mResumePendingAction.add(action);
		}
	}
}
