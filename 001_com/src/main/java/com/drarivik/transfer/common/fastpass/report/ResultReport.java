/*
 * Holds one shared transfer-result report: counts and sizes of selected, passed and failed files,
 * pass time, speed, target and version, sent with report().
 */
package com.drarivik.transfer.common.fastpass.report;

public class ResultReport extends BaseReport {

	private static ResultReport instance = new ResultReport();

	public static ResultReport getInstance() {
		if (instance == null) {
			instance = new ResultReport();
		}
		return instance;
	}

	private ResultReport() {
		super("mobile_m_fastpass_result");
		// Defaults are written once at construction; result_id starts at 1 here, while
		// ReceiveFilesReport starts at 0.
		resetDefaults();
	}

	public void setResultId(int resultId) {
		putInt("result_id", resultId);
	}

	public void setSelectedFiles(int selectedFiles) {
		putInt("selected_files", selectedFiles);
	}

	public void setSelectedSize(long size) {
		putLong("selected_size", size);
	}

	public void setMaxSize(long size) {
		putLong("max_size", size);
	}
	
	public void setPassedFiles(int passedFiles) {
		putInt("passed_files", passedFiles);
	}

	public void setPassedSize(long size) {
		putLong("passed_size", size);
	}
	
	public void setFailedFiles(int failedFiles) {
		putInt("failed_files", failedFiles);
	}

	public void setPassTime(int second) {
		putInt("pass_time", second);
	}
	
	public void setSpeed(int speed) {
		putInt("speed", speed);
	}
	
	public void setPassTo(int value) {
		putInt("pass_to", value);
	}
	
	public void setVersion(int version) {
		putInt("version", version);
	}

	/**
	 * This doesn't override reset, and report() doesn't call it, so callers must run it themselves
	 * to restore the defaults between uses.
	 */
	public void resetDefaults() {
		setResultId(1);
		setSelectedFiles(0);
		setSelectedSize(0);
		setMaxSize(0);
		setPassedFiles(0);
		setPassedSize(0);
		setFailedFiles(0);
		setPassTime(0);
		setSpeed(0);
		setVersion(1);
		setPassTo(0);
	}

	public void report() {
		send();
	}
}
