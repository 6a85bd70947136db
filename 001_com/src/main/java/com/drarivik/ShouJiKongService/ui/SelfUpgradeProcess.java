/*
 * Drives a self-upgrade flow through a small state machine (IDLE, CHECKING, DOWNLOAD) and a set of
 * dialogs. startToCheck asks SelfUpgradeManager for a version check. Its callbacks arrive in
 * onSelfUpgradeEvent, which posts handler messages to show the checking, latest-version or
 * download dialog, holding results back so the checking dialog stays up at least two seconds. The
 * download dialog's button calls startToDownload, progress callbacks reach the dialog's bar
 * through the same handler, and event 6 opens InstallActivity. cancel returns to IDLE, closes the
 * dialog and drops all pending messages, and the state check in each step makes late messages do
 * nothing.
 */
package com.drarivik.ShouJiKongService.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.upgrade.AppUpgradeManager;
import com.drarivik.ShouJiKongService.upgrade.CheckVersion;
import com.drarivik.ShouJiKongService.upgrade.SelfUpgradeManager;
import com.drarivik.common.utils.StringUtils;
import com.drarivik.common.utils.log.Logger;

public class SelfUpgradeProcess implements AppUpgradeManager.DownloadProgressListener, SelfUpgradeManager.SelfUpgradeEventListener{
	//variables
	private Context mContext = null;
	private Dialog mDialog = null;
	/**
	 * Only startToCheck leaves IDLE and only startToDownload enters DOWNLOAD; the constructor and
	 * cancel are the only places that set IDLE.
	 */
	private STATE mState = STATE.IDLE;
	SelfUpgradeManager mSelfUpgradeManager = null;
	/**
	 * Time of the last dialog step, used to hold back the next dialog; while it is still 0 the
	 * elapsed time is huge, so no delay is added.
	 */
	private long mLastTime = 0;
	/**
	 * Result from event 2; it is reset on each new check and read when the download dialog is
	 * filled in.
	 */
	private CheckVersion mCheckVersion = null;
	//timers
	private static final long DIALOG_SHOW_INTERVAL = 2000;
	private static final long DIALOG_DISMISS_INTERVAL = 3000;
	//msgs
	private static final int MSG_CANCEL = 0;	
	private static final int MSG_SHOW_DIALOG_CHECKING = 16;
	private static final int MSG_SHOW_DIALOG_LATEST = 17;
	private static final int MSG_SHOW_DIALOG_DOWNLOAD = 18;
	private static final int MSG_SHOW_UPDATE_PROGRESS = 19;
	public enum STATE{
		IDLE, CHECKING, DOWNLOAD, UPGRADING
	}
	
	public SelfUpgradeProcess(Context context){
		synchronized(this){
			mContext = context;
			mDialog = null;
			mState = STATE.IDLE;
			mSelfUpgradeManager = new SelfUpgradeManager(context, this, this);
		}
	}
	
	public void startToCheck(){
		synchronized(this){
			Logger.debug("KSelfUpgrade", "[SelfUpgradeProcess] startToCheck");
			// Calls made while a check or download is already running are ignored.
			if(mState == STATE.IDLE){
				mCheckVersion = null;
				mState = STATE.CHECKING;
				mSelfUpgradeManager.sendVersionCheck();
			}
		}
	}
	
	public void startToDownload(){
		synchronized(this){
			Logger.debug("KSelfUpgrade", "[SelfUpgradeProcess] startToDownload");
			// A download only follows a check; from any other state the call does nothing.
			if(mState == STATE.CHECKING){
				if (mSelfUpgradeManager != null) {
					mState = STATE.DOWNLOAD;
					mSelfUpgradeManager.startToDownLoad();
				}
			}
		}
	}
	
	final void cancel(){
		synchronized(this){
			Logger.debug("KSelfUpgrade", "[SelfUpgradeProcess] cancel");
			mState = STATE.IDLE;
			dismissCurrentDialog();
			// Dropping queued messages keeps a delayed dialog from reopening after cancel, and
			// removing MSG_CANCEL keeps a leftover timed cancel from ending a check started right
			// after.
			mHandler.removeMessages(MSG_CANCEL);
			mHandler.removeMessages(MSG_SHOW_DIALOG_CHECKING);
			mHandler.removeMessages(MSG_SHOW_DIALOG_LATEST);
			mHandler.removeMessages(MSG_SHOW_DIALOG_DOWNLOAD);
			mHandler.removeMessages(MSG_SHOW_UPDATE_PROGRESS);
		}
	}
	
	final void showDialogChecking(){
		// Each show method acts only in CHECKING, so a message that arrives after cancel or after
		// the download has begun leaves the screen unchanged.
		if(mState == STATE.CHECKING){
			dismissCurrentDialog();		
			Dialog d = new Dialog(mContext, R.style.TransparentTipsDialod);
			d.setCancelable(true);
			d.setContentView(R.layout.self_upgrade_checking);
			d.setOnCancelListener(new DialogInterface.OnCancelListener() {			
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel();
				}
			});			
			ImageView img = (ImageView)d.findViewById(R.id.img_loading);
			AnimationDrawable ad = (AnimationDrawable)img.getDrawable();
			ad.start();
			d.show();
			mDialog = d;
		}
	}
	
	final void showDialogLatest(){
		if(mState == STATE.CHECKING){
			dismissCurrentDialog();		
			Dialog d = new Dialog(mContext, R.style.TransparentTipsDialod);
			d.setCancelable(true);
			d.setContentView(R.layout.self_upgrade_latest);
			d.setOnCancelListener(new DialogInterface.OnCancelListener() {			
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel();
				}
			});			
			d.show();
			mDialog = d;
		}
	}
	
	final void showDialogDownlaod(){
		if(mState == STATE.CHECKING){
			dismissCurrentDialog();		
			Dialog d = new Dialog(mContext, R.style.TransparentTipsDialod);
			d.setCancelable(true);
			d.setContentView(R.layout.self_upgrade_download);
			d.setOnCancelListener(new DialogInterface.OnCancelListener() {			
				@Override
				public void onCancel(DialogInterface dialog) {
					// Backing out of this dialog also stops any running download before the state
					// is reset.
					mSelfUpgradeManager.stopToDownload();
					cancel();
				}
			});
			String strVersion = mContext.getResources().getString(R.string.upgrade_title);
			TextView txtVersion = (TextView)d.findViewById(R.id.txt_upgrade_title);
			// Without a check result, the title and size fall back to fixed placeholder text.
			txtVersion.setText(String.format(strVersion, (mCheckVersion != null) ? mCheckVersion.getVersion() : "3.6.x"));
			strVersion = mContext.getResources().getString(R.string.upgrade_size);
			txtVersion = (TextView)d.findViewById(R.id.txt_upgrade_size);
			txtVersion.setText(String.format(strVersion, (mCheckVersion != null) ? StringUtils.formatFileSize(mCheckVersion.getAPKSize()) : "未知"));
			mViewHolder = new DialogViewHolder();
			mViewHolder.layoutProgress = d.findViewById(R.id.layout_upgrade_progress);			
			mViewHolder.barProgress = (ProgressBar)d.findViewById(R.id.bar_progress);
			mViewHolder.barProgress.setProgress(0);
			mViewHolder.txtProgress = (TextView)d.findViewById(R.id.txt_progress);
			mViewHolder.txtProgress.setText("0%");
			mViewHolder.layoutUpgrade = d.findViewById(R.id.layout_upgrade);
			View btnUpgrade = d.findViewById(R.id.btn_upgrade);
			btnUpgrade.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Swaps the upgrade button area for the progress area before the download is
					// requested.
					mViewHolder.layoutUpgrade.setVisibility(View.GONE);
					mViewHolder.layoutProgress.setVisibility(View.VISIBLE);
					startToDownload();
				}
			});			
			d.show();
			mDialog = d;
		}
	}
	
	/**
	 * mDialog is cleared even when the dialog was not showing or dismiss threw, so the next show
	 * method starts fresh.
	 */
	public void dismissCurrentDialog(){
		if(mDialog != null){
			if(mDialog.isShowing()){
				try {
					mDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mDialog = null;
		}	
	}
	
	@Override
	public void onSelfUpgradeEvent(int eid, CheckVersion checkVersion) {
		Logger.debug("KSelfUpgrade", "[SelfUpgradeProcess] onSelfUpgradeEvent:::mState=" + mState);
		// Events after cancel are dropped; ids other than 1, 2, 3 and 6 fall through the switch.
		if(mState == STATE.IDLE) return;
		switch(eid){
			case 1:{
				if(mState == STATE.CHECKING){
					// Records when the checking dialog was requested so that later results can be
					// held back from it.
					mLastTime = System.currentTimeMillis();
					mHandler.sendEmptyMessage(MSG_SHOW_DIALOG_CHECKING);
				}
				break;
			}
			case 2:{
				if(mState == STATE.CHECKING){
					mCheckVersion = checkVersion;
					long cur = System.currentTimeMillis();
					// Example: the result comes 500 ms after the checking dialog, so should is
					// 2000 - 500 = 1500 and the download dialog appears 2000 ms after the checking
					// one; at 2500 ms or more, should stays 0.
					long flag = cur - mLastTime;
					long should = 0;
					if(flag < DIALOG_SHOW_INTERVAL){
						should = DIALOG_SHOW_INTERVAL - flag;
					}
					mLastTime = System.currentTimeMillis();
					mHandler.sendEmptyMessageDelayed(MSG_SHOW_DIALOG_DOWNLOAD, should);
				}
				break;						
			}
			case 3:{
				if(mState == STATE.CHECKING){
					long cur = System.currentTimeMillis();
					long flag = cur - mLastTime;
					long should = 0;
					if(flag < DIALOG_SHOW_INTERVAL){
						should = DIALOG_SHOW_INTERVAL - flag;
					}					
					mLastTime = System.currentTimeMillis();
					mHandler.sendEmptyMessageDelayed(MSG_SHOW_DIALOG_LATEST, should);
				}
				break;		
			}
			case 6:{
				// InstallActivity opens only if a download was started; the flow is reset either
				// way.
				if(mState == STATE.DOWNLOAD){
					Intent i = new Intent(mContext, InstallActivity.class);
					mContext.startActivity(i);
				}
				cancel();
				break;		
			}
		}
	}
	
	/**
	 * Built with the default constructor, the handler runs on the looper of the thread that
	 * creates this object, so all dialog work happens on that thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MSG_SHOW_DIALOG_CHECKING:{
					showDialogChecking();
					break;
				}
				case MSG_SHOW_DIALOG_LATEST:{
					showDialogLatest();
					// The latest-version dialog closes itself after DIALOG_DISMISS_INTERVAL, 3000
					// ms.
					mHandler.sendEmptyMessageDelayed(MSG_CANCEL, DIALOG_DISMISS_INTERVAL);
					break;
				}
				case MSG_SHOW_DIALOG_DOWNLOAD:{
					showDialogDownlaod();
					break;
				}
				case MSG_CANCEL:{
					cancel();
					break;
				}
				case MSG_SHOW_UPDATE_PROGRESS:{
					if(mViewHolder != null){
						mViewHolder.barProgress.setProgress(msg.arg1);
						mViewHolder.txtProgress.setText(msg.arg1 + "%");
					}
					break;
				}
			}
		}
	};
	
	DialogViewHolder mViewHolder = null;
	
	class DialogViewHolder{
		View layoutProgress = null;
		ProgressBar barProgress = null;
		TextView txtProgress = null;
		View layoutUpgrade = null;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void onProgressChange(int downloadedByte, int totalByte, int percent) {
		// Progress is sent only after the download dialog has built its views; the handler then
		// applies it on its own thread.
		if(mViewHolder != null){
			Message msg = mHandler.obtainMessage(MSG_SHOW_UPDATE_PROGRESS);
			msg.arg1 = percent;
			msg.sendToTarget();
		}
	}
}
