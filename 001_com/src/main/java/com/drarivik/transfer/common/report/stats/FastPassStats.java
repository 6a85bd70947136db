package com.drarivik.transfer.common.report.stats;

import com.drarivik.transfer.common.fastpass.report.BaseReport;

/**
 * Reports one answer to a fast-pass prompt: which prompt and what the user chose.
 */
public class FastPassStats extends BaseReport {
	private FastPassStats() {
		super("mobile_m_fastpass_ask_box");
	}

	public static void report(int box, int choice) {
		FastPassStats stats = new FastPassStats();
		stats.putInt("box", box);
		stats.putInt("choice", choice);
		stats.send();
	}
}
