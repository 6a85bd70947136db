package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * Boot config of one app: start (its id), end (1 when it opens a main page), label (the service it
 * starts on boot) and hint (its package name).
 */
public class RangeBean {
	private int start;
	private int end;
	private String label;
	private String hint;

	public void setStart(Integer start) {
		this.start = start;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}
}
