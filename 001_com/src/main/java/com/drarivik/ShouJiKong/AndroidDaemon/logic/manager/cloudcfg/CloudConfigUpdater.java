/*
 * Fetches a JSON notification config from a server and stores its fields through CloudConfigPrefs.
 * registerNetworkListener uses the last pull time to decide whether to fetch now, schedules a
 * roughly daily alarm caught by a runtime-registered receiver, and registers a connectivity
 * receiver. stopCloudConfigUpdate unregisters both receivers and cancels the alarm. On each
 * request, onPreExecute stamps the pull time before the network call, handleResponse extracts the
 * "data" object, and onPostExecute hands the response to onCancelledWithResult, which writes
 * enable, max_count and time_interval. Both receivers live in static fields shared by every call.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.cloudcfg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Pair;

import com.cleanmaster.base.util.CmUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfigUpdater extends HttpTask
{
	  /**
	   * Static so that stopCloudConfigUpdate can unregister the same instance that
	   * scheduleUpdateAlarm registered.
	   */
	  private static UpdateCloudConfigReceiver updateReceiver = null;
	  private static NetworkChangeReciver networkReceiver = null;
	  
	@Override
	protected void onPostExecute(Response result) {
		Response response = result;
		// Success and cancellation share one path: both write whatever config the response
		// carries.
		onCancelledWithResult(response);
	}

	public static void requestCloudConfig(Context context) {
		// With no network no task is created and no pull time is stamped, so the pull stays due
		// for the next call.
		if (CmUtils.isNetworkAvailable(context)) {
			CloudConfigUpdater task = new CloudConfigUpdater();
			task.send2(null, false, 0, null);
		}
	}

	public static void registerNetworkListener(Context context) {
		// Example: a last pull one hour ago gives a time 23 hours ahead and false, so nothing is
		// fetched now. A last pull two days ago gives now plus one day and true.
		Pair<Long, Boolean> result = notifyStart();
		if (result.second.booleanValue())
			requestCloudConfig(context);
		scheduleUpdateAlarm(context, result.first.longValue());
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		if (networkReceiver == null) {
			networkReceiver = new NetworkChangeReciver();
		}
		context.registerReceiver(networkReceiver, filter);
	}
	
	  private static void scheduleUpdateAlarm(Context paramContext, long paramLong)
	  {
	    IntentFilter localIntentFilter = new IntentFilter("com.cleanmaster.security_cn.action.update_cloud_cfg");
	    // A new receiver is created and registered on each call, replacing the reference held in
	    // the static field.
	    updateReceiver = new UpdateCloudConfigReceiver();
	    if (updateReceiver != null)
	    {
	      paramContext.registerReceiver(updateReceiver, localIntentFilter);
	      // Request code 1 and this action must match cancelUpdateAlarm. FLAG_CANCEL_CURRENT
	      // cancels an existing intent and makes a new one.
	      PendingIntent localPendingIntent = PendingIntent.getBroadcast(paramContext, 1, new Intent("com.cleanmaster.security_cn.action.update_cloud_cfg"), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	      AlarmManager localAlarmManager = (AlarmManager)paramContext.getSystemService("alarm");
	      try
	      {		
	        // It fires first at the given wall-clock time, then about daily.
	        // Failures are silently dropped.
	        localAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, paramLong, AlarmManager.INTERVAL_DAY, localPendingIntent);
	      }
	      catch (Exception localException)
	      {	        
	      }
	    }
	  }
	  
	  // Returns the next alarm time and whether a pull is due right now
	  private static Pair<Long, Boolean> notifyStart()
	  {
	    // With no recorded pull, the sum is only one day past the epoch, so the pull is due at
	    // once.
	    long l = CloudConfigPrefs.getLastPullTime() + AlarmManager.INTERVAL_DAY;
	    long currentTimeMillis = System.currentTimeMillis();
	    boolean b = false;
		// The 10 ms margin treats a due time landing in the next instant as already past.
		if (l < 10L + currentTimeMillis)
	    {
	      l = currentTimeMillis + AlarmManager.INTERVAL_DAY;
	      b = true;
	    }
	    return Pair.create(l, b);
	  }
	
	  public static void stopCloudConfigUpdate(Context paramContext)
	  {
	    if (updateReceiver != null)
	    {
	      paramContext.unregisterReceiver(updateReceiver);
	      // Clearing the field lets a second stop call skip unregistering, since unregistering a
	      // receiver that is no longer registered throws.
	      updateReceiver = null;
	    }
	    if (networkReceiver != null) {
	    	paramContext.unregisterReceiver(networkReceiver);
	    }
	    cancelUpdateAlarm(paramContext);
	  }

	  
	  private static void cancelUpdateAlarm(Context paramContext)
	  {
	    AlarmManager localAlarmManager = (AlarmManager)paramContext.getSystemService("alarm");
	    // FLAG_NO_CREATE returns null when no matching alarm intent exists, so
	    // nothing is cancelled.
	    PendingIntent localPendingIntent = PendingIntent.getBroadcast(paramContext, 1, new Intent("com.cleanmaster.security_cn.action.update_cloud_cfg"), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
	    if (localPendingIntent != null)
	      localAlarmManager.cancel(localPendingIntent);
	  }
	  @Override
	  protected void onPreExecute()
	  {
		  CloudConfigPrefs.isFirstStart();
		  // The pull time is stamped before the request runs, so a failed fetch still counts as a
		  // pull and the next one falls a day later.
		  CloudConfigPrefs.setLastPullTime(System.currentTimeMillis());
	  }

	@Override
	public Object handleResponse(Response response, boolean bFromCache) {
		JSONObject jsonObject = null;

		// The body is parsed only when the response has error code 0 and bFromCache is true.
		// Otherwise null is returned and no setting changes.
		if (response != null && bFromCache && response.getErrorCode() == 0) {
			String content = response.getContent();
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject localJSONObject = new JSONObject(content);
					jsonObject = localJSONObject.getJSONObject("data");
				} catch (JSONException err) {
					err.printStackTrace();
				}
			}
		}

		return jsonObject;
	}

	@Override
	protected void onCancelledWithResult(Response result) {
		// A null result leaves every setting unchanged. Each key is written only when present, so
		// absent keys keep their stored values.
		if (result != null && result.getResult() != null) {
			JSONObject jsonObject = (JSONObject) result.getResult();
			
			try {
				if (jsonObject.has("enable")) {
					int enable = jsonObject.getInt("enable");
					// Any nonzero value enables update notifications; 0 disables them.
					CloudConfigPrefs.setNotifyUpdateEnabled((enable != 0) ? true : false);
				}
				if (jsonObject.has("max_count"))
					CloudConfigPrefs.setMaxNotifyCount(jsonObject.getInt("max_count"));
				if (jsonObject.has("time_interval"))
					CloudConfigPrefs.setNotifyInterval(jsonObject.getInt("time_interval"));
			} catch (JSONException err) {
				// A value of the wrong type stops processing at that key, and keys written before
				// it stay saved.
				err.printStackTrace();
			}
		}
	}

	//重写方法
	@Override
	public String getUrl() {
		// The host comes from a system property with a built-in default, and a fixed config path
		// is appended to it.
		return System.getProperty("sjk.cloudcfg.host", "http://dl.appstore.example/") + "cms/config/notify_test.json";
	}

	@Override
	public boolean skipJsonParse() {
		return false;
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public int getConnectTimeout() {
		// Connect and read timeouts are both 20000 ms, that is 20 seconds.
		return 20000;
	}

	@Override
	public int getReadTimeout() {
		return 20000;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}
	
	@Override
	public int getResponseType() {
		return 1;
	}
	
	@Override
	public int getMethod() {
		return 0;
	}
}
