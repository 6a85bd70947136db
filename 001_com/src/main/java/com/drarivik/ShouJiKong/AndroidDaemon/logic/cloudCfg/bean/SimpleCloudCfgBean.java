package com.drarivik.ShouJiKong.AndroidDaemon.logic.cloudCfg.bean;

import org.json.JSONObject;

/**
 * The simple cloud config: for now the memory-clean notification switch, its threshold (percent
 * of memory used) and how many times a day it may pop up.
 */
public class SimpleCloudCfgBean {
	private MemClean memClean;

	public MemClean getMemClean() {
		return memClean;
	}

	/** Reads the bean from the config JSON; a missing section stays null. */
	public static SimpleCloudCfgBean fromJson(JSONObject json) {
		SimpleCloudCfgBean bean = new SimpleCloudCfgBean();
		JSONObject mem = json.optJSONObject("memClean");
		if (mem != null) {
			bean.memClean = new MemClean();
			bean.memClean.open = mem.optInt("open", 0) != 0;
			bean.memClean.notifyBottom = mem.optInt("notifyBottom", 75);
			bean.memClean.popcnt = mem.optInt("popcnt", 1);
		}
		return bean;
	}

	/** Memory-clean notification settings. */
	public static class MemClean {
		private boolean open;
		private int notifyBottom;
		private int popcnt;

		public boolean getOpen() {
			return open;
		}

		public int getNotifyBottom() {
			return notifyBottom;
		}

		public int getPopcnt() {
			return popcnt;
		}
	}
}
