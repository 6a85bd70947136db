package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * Setters only; the fields are protected so subclasses can read them.
 */
public class SimpleInfo {

	protected int code;
	protected String label;

	public void setCode(int code) {
		this.code = code;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
