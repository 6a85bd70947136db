package com.drarivik.transfer.transfer.connection;

/**
 * Told whether a connect attempt succeeded.
 */
public interface BooleanResultListener {
	void onResult(boolean result);
}
