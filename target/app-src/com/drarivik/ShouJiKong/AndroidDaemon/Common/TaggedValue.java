package com.drarivik.ShouJiKong.AndroidDaemon.Common;

public class TaggedValue {

	public String name;
	/**
	 * Stays -1 until a caller sets it.
	 */
	public int status = -1;

	public TaggedValue(String name) {
		this.name = name;
	}
}
