/*
 * Relays continue-download dialog broadcasts to a bound client and builds app lists from JSON.
 * sendContinueDownReceiver broadcasts a show or dismiss action. The receiver registered in
 * onCreate forwards it through mBinder.showContinueDown. isTopWebViewActivity combines mIsBinded
 * with the top task's activity name. getAppList parses a "data" array and merges each app with the
 * downloading-app table rows.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.BaseMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewService extends Service {
	/**
	 * Static, so isTopWebViewActivity can read it without a service reference. It is set only in
	 * onBind and cleared only in onDestroy.
	 */
	public static boolean mIsBinded = false;
	public final static String action_show_continuedown_dialog = "webview.action.show.continuedown";
	public final static String action_dismiss_continuedown_dialog = "webview.action.dismiss.continuedown";
	public static final String key_num = "num";
	public static final String key_downloadSize = "downloadSize";
	
	private BroadcastReceiver mActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action_show_continuedown_dialog.equals(action)||action_dismiss_continuedown_dialog.equals(action)){
				if(mBinder != null) {
					try {
						// Show is true only for the show action; the dismiss action passes false.
						// Missing extras default to 0 and 0.0.
						mBinder.showContinueDown(action_show_continuedown_dialog.equals(action),intent.getIntExtra(key_num, 0),intent.getDoubleExtra(key_downloadSize, 0));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		initReceiver();
	}
	
	/**
	 * Built with the service, so it is non-null before onBind returns it and before any broadcast
	 * can arrive.
	 */
	WebViewFunStub mBinder = new WebViewServiceBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		mIsBinded = true;
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mIsBinded = false;
		unInitReceiver();
	}

	private void initReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(action_show_continuedown_dialog);
		filter.addAction(action_dismiss_continuedown_dialog);
		registerReceiver(mActionReceiver,filter);
	}
	
	private void unInitReceiver(){
		unregisterReceiver(mActionReceiver);
	}
	
	/**
	 * Returns an empty list when "data" is absent or null. It returns null when "data" is an empty
	 * array or the text is not valid JSON. Otherwise it returns one AppInfo per non-null entry, in
	 * array order.
	 */
	final ArrayList<AppInfo> getAppList(String appInfoJsonStr){
		ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
		try {
			JSONObject jobject = new JSONObject(appInfoJsonStr);
			if (!jobject.isNull("data")) {
				JSONArray appInfoJsonAry = jobject.getJSONArray("data");
				if(appInfoJsonAry == null || appInfoJsonAry.length() == 0){
					appList = null;
				} else {
					// The downloading rows are queried once, before the loop, and reused to merge
					// local state into every parsed app.
					ArrayList local_list = (ArrayList) DbInvokeManager
							.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
							null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
					for(int i = 0; i < appInfoJsonAry.length() ; i++) {
						if(appInfoJsonAry.opt(i)!=null){
							JSONObject itemJson = (JSONObject) appInfoJsonAry.opt(i);
							if(itemJson != null){
								AppInfo info = BaseMsg.parseAppInfo(itemJson);
								BaseMsg.mergeLocalState(local_list, info);
								appList.add(info);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			appList = null;
		}
		return appList;
	}
	
	
	/*
	 * 判断栈顶是否为推送webView页面且服务已绑定
	 */
	public static boolean isTopWebViewActivity(){
		if(DaemonApplication.mContext == null)
			return  false;
		ActivityManager am = (ActivityManager)DaemonApplication.mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    if(am == null)
	        return false;
	      
	    // Only the topmost task is requested, so a PushWebViewTemplateAct lower in the stack does
	    // not count.
	    List<RunningTaskInfo> rti = am.getRunningTasks(1);
	    if(rti!=null && rti.size()>0){
	        RunningTaskInfo rtinfo = rti.get(0);
	        if(rtinfo!=null&&rtinfo.topActivity!=null&&rtinfo.topActivity.getClassName()!=null&&rtinfo.topActivity.getClassName().contains("PushWebViewTemplateAct")){
	            // The name is matched by substring, so any class name containing that text
	            // qualifies; even then the result is only true while the service is bound.
	            return mIsBinded;
	        }
	    }
	    return false;
	}
	
	public static void sendContinueDownReceiver(boolean show,int num,double downloadSize) {
		Intent intent;
		if(show)
			intent = new Intent(action_show_continuedown_dialog);
		else 
			intent = new Intent(action_dismiss_continuedown_dialog);
		intent.putExtra(key_num, num);
		intent.putExtra(key_downloadSize, downloadSize);
		// Only receivers registered for these actions get the broadcast. This service's receiver
		// is registered between onCreate and onDestroy.
		DaemonApplication.mContext.sendBroadcast(intent);
	}

}
