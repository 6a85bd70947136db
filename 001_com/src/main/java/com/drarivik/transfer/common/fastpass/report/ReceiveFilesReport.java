/*
 * Holds one shared receive-files report, made when the class loads. Setters fill in the file
 * counts, sizes, time, speed and source, and report() sends it.
 */
package com.drarivik.transfer.common.fastpass.report;

public class ReceiveFilesReport extends BaseReport {

	public static int MODE_1 = 1;
	public static int MODE_2 = 2;

	private static ReceiveFilesReport instance = new ReceiveFilesReport();

	public static ReceiveFilesReport getInstance() {
		if (instance == null) {
			instance = new ReceiveFilesReport();
		}
		return instance;
	}

	private ReceiveFilesReport() {
		super("mobile_m_fastpass_receive_files");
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

	public void setReceiveFiles(int receiveFiles) {
		putInt("receive_files", receiveFiles);
	}

	public void setReceiveFailFiles(int receiveFailFiles) {
		putInt("receive_fail_files", receiveFailFiles);
	}

	public void setReceiveSize(long size) {
		putLong("receive_size", size);
	}

	public void setReceiveTime(long time) {
		putLong("receive_time", time);
	}

	public void setSpeed(int speed) {
		putInt("speed", speed);
	}

	public void setPassFrom(int passFrom) {
		putInt("pass_from", passFrom);
	}

	public void report() {
		// Sends whatever is currently set; nothing here resets the fields afterwards, so values
		// carry over until reset is called.
		send();
	}
	
	@Override
	public void reset() {
		super.reset();
		setResultId(0);
		setSelectedFiles(0);
		setSelectedSize(0);
		setMaxSize(0);
		setReceiveFiles(0);
		setReceiveFailFiles(0);
		setReceiveSize(0);
		setReceiveTime(0);
		setSpeed(0);
		setPassFrom(0);
	}
}
