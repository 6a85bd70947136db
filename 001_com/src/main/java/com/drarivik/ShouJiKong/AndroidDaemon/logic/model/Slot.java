package com.drarivik.ShouJiKong.AndroidDaemon.logic.model;

/**
 * Pairs an integer index with any value and keeps a reference to the CachedBitmap that owns it.
 */
class Slot {
	final CachedBitmap owner;
	public int index;
	public Object value;

	public Slot(CachedBitmap owner, int index, Object value) {
		this.owner = owner;
		this.index = -1;
		this.value = null;
		this.index = index;
		this.value = value;
	}
}
