/*
 * Fetches a JSON document of wake-up settings over HTTP, maps it to WakeUpKcSettingBean through
 * JsonUtil, and copies its fields into CommonPrefs. fetchAndApply makes up to three download
 * attempts under a class-wide lock and then applies the first non-null result. If every attempt
 * fails, no preference is changed.
 */
package com.drarivik.transfer.transfer.albumupdate;

import android.content.Context;

import com.drarivik.transfer.kmq.bean.WakeUpKcSettingBean;
import com.drarivik.transfer.transfer.utils.JsonUtil;
import com.drarivik.transfer.transfer.prefs.CommonPrefs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class WakeUpSettingFetcher {
	private Context context;

	public WakeUpSettingFetcher(Context context) {
		this.context = context;
	}

	private WakeUpKcSettingBean settings;
	private int retryCount = 0;
	private boolean done = false;
	/**
	 * The lock is shared by all instances, so two threads never apply wake-up settings at the same
	 * time.
	 */
	private static final Object lock = new Object();

	public void fetchAndApply() {
		synchronized (lock) {
			while (!done && retryCount < 3) {
				settings = download();
				if (settings == null) {
					retryCount++;
				} else {
					break;
				}
			}
			if (settings != null) {
				List<String> list = settings.getChannel_number();
				// A missing or empty channel list clears the stored channel numbers by writing
				// null rather than keeping the old ones; otherwise the list is copied into a
				// String array of the same size.
				if (list != null && list.size() > 0) {
					String[] channelArray = new String[list.size()];
					list.toArray(channelArray);
					CommonPrefs.getInstance().setWakeUpChannelNumbers(channelArray);
				} else {
					CommonPrefs.getInstance().setWakeUpChannelNumbers((String[])null);
				}
				// The remaining values are passed through exactly as the bean holds them, with no
				// range checks.
				CommonPrefs.getInstance().setWakeUpFirstOpen(settings.getFirst_open());
				CommonPrefs.getInstance().setWakeUpForceOpen(settings.getForce_open());
				CommonPrefs.getInstance().setWakeUpCheckDelay(settings.getCheck_delay());
				CommonPrefs.getInstance().setWakeUpNotifyPermanent(settings.getNotify_permanent());
			}
		}
	}

	public WakeUpKcSettingBean download() {
		WakeUpKcSettingBean settings = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(
					"http://downloads.example/service/wake_up_kc_setting.json");
			conn = (HttpURLConnection) url.openConnection();
			in = conn.getInputStream();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			StringBuilder builder = new StringBuilder();
			String string = null;
			// Lines are trimmed and joined with no separator, so {"a": 5} split over three
			// indented lines becomes {"a": 5} again; a string value broken across lines would lose
			// its line break and the spaces around it.
			while ((string = reader.readLine()) != null) {
				builder.append(string.trim());
			}
			settings = JsonUtil.fromJson(builder.toString(), WakeUpKcSettingBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			settings = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return settings;
	}
}
