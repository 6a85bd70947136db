/*
 * Thread that builds one fresh ask-box report, fills box_type and action from its fields, and
 * sends it off the caller's thread.
 */
package com.drarivik.transfer.common.fastpass.report;

class AskBoxThread extends Thread {
	private int boxType;
	private int action;
	
	public AskBoxThread(int box, int action) {
		boxType = box;
		this.action = action;
	}
	
	@Override
	public void run() {
		AskBoxReport report = new AskBoxReport();
		report.putInt("box_type", boxType);
		report.putInt("action", action);
		report.send();
	}
	
}
