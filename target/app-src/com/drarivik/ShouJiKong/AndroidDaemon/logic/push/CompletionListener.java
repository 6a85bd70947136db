package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

/**
 * Single signal with no arguments, so no result or error detail is passed.
 */
public interface CompletionListener {
	public void onComplete();
}
