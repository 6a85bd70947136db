package com.drarivik.ShouJiKong.AndroidDaemon.logic.cloudCfg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.AlarmUpdateReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.cloudCfg.bean.PowerSaveCloudCfgAppGroupBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.cloudCfg.bean.SimpleCloudCfgBean;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The simple cloud config (memory-clean and power-save settings): fetched from the config server
 * once a day on the "sjk.ACTION_UPDATE_SIMPLE_CLOUD_CFG" alarm of AlarmUpdateReceiver, kept as
 * JSON in preferences and read back as beans. The server's base address is the system property
 * "sjk.cloudcfg.host".
 */
public class CloudCfgManager {
	public static final String ACTION_UPDATE = "sjk.ACTION_UPDATE_SIMPLE_CLOUD_CFG";
	private static final String PREFS = "simple_cloud_cfg";
	private static CloudCfgManager instance;

	private final Context context;

	private CloudCfgManager(Context context) {
		this.context = context.getApplicationContext();
		// the first use starts the daily alarm: at once when the stored config is a day old
		scheduleUpdate(prefs().getLong("last_update", 0) + AlarmManager.INTERVAL_DAY);
	}

	public static synchronized CloudCfgManager getInstance(Context context) {
		if (instance == null) {
			instance = new CloudCfgManager(context);
		}
		return instance;
	}

	static String getUrl() {
		return System.getProperty("sjk.cloudcfg.host", "http://dl.appstore.example/") + "cms/config/simple_cloud_cfg.json";
	}

	/** Fetches the config in the background, stores it and sets the next alarm a day later. */
	public void update() {
		new Thread("CloudCfgUpdate") {
			@Override
			public void run() {
				String json = fetch();
				if (json != null) {
					prefs().edit().putString("json", json).putLong("last_update", System.currentTimeMillis()).commit();
				}
				scheduleUpdate(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
			}
		}.start();
	}

	private String fetch() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(getUrl()).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			try {
				if (conn.getResponseCode() != 200) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				String body = out.toString("UTF-8");
				new JSONObject(body); // keep only valid config
				return body;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private void scheduleUpdate(long when) {
		Intent intent = new Intent(context, AlarmUpdateReceiver.class).setAction(ACTION_UPDATE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC, when, pi);
	}

	private JSONObject stored() {
		try {
			String json = prefs().getString("json", null);
			return json != null ? new JSONObject(json) : null;
		} catch (Exception e) {
			return null;
		}
	}

	public SimpleCloudCfgBean getSimpleCloudCfg() {
		JSONObject json = stored();
		return json != null ? SimpleCloudCfgBean.fromJson(json) : null;
	}

	public PowerSaveCloudCfgAppGroupBean getPowerSaveCfg() {
		JSONObject json = stored();
		return json != null ? PowerSaveCloudCfgAppGroupBean.fromJson(json) : null;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
