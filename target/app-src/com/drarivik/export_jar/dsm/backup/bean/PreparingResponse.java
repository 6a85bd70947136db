package com.drarivik.export_jar.dsm.backup.bean;

public class PreparingResponse extends BackupResponse {

	public static final int STOPPOINT_OK = 0;

	private int stopPoint;

	public PreparingResponse() {
	}

	public PreparingResponse(int stopPoint) {
		this.setStopPoint(stopPoint);
	}

	public int getStopPoint() {
		return stopPoint;
	}

	public void setStopPoint(int stopPoint) {
		this.stopPoint = stopPoint;
	}
}
