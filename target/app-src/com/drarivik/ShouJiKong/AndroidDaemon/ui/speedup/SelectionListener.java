package com.drarivik.ShouJiKong.AndroidDaemon.ui.speedup;

/**
 * Called after a row or group check box has changed the model's checked state.
 */
public interface SelectionListener {
	public void onSelectionChanged();
}
