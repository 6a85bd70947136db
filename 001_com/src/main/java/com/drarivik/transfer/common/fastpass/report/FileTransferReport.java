/*
 * Fills a report named mobile_m_push_file with a filename and an integer result and passes it on
 * through the inherited send. Both fields are reset to an empty string and 0 on construction and
 * on every reset.
 */
package com.drarivik.transfer.common.fastpass.report;

/** Report for a pushed file: the file name and its result */
public class FileTransferReport extends BaseReport {
	
	public static int STATUS_PENDING = 1;
	public static int STATUS_RUNNING = 2;
	public static int STATUS_DONE = 3;
	
	public FileTransferReport(){
		super("mobile_m_push_file");
		reset();
	}
	
	public void setFilename(String filename) {
		putString("filename",filename);
	}
	
	public void setResult(int result) {
		putInt("result", result);
	}
	
	public void submit(){
		send();
	}
	
	@Override
	public void reset() {
		super.reset();
		setFilename("");
		setResult(0);
	}
	
}
