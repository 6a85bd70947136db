package com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The run statistics of one day, keyed by package name; sent between processes as a map value.
 */
public class MapAppStat implements Serializable {
	private final HashMap<String, AppStat> stats;

	public MapAppStat(HashMap<String, AppStat> stats) {
		this.stats = stats;
	}

	public HashMap<String, AppStat> getStats() {
		return stats;
	}
}
