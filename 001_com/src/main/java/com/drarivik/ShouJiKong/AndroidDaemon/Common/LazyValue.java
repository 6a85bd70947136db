package com.drarivik.ShouJiKong.AndroidDaemon.Common;

/**
 * A value made on first use: get() calls create() once and hands out that one object after.
 */
public abstract class LazyValue<T> {
	private T value;

	protected abstract T create();

	public final synchronized T get() {
		if (value == null) {
			value = create();
		}
		return value;
	}
}
