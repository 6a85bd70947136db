package com.drarivik.ShouJiKongService.service;

import android.os.IInterface;

/**
 * Binder interface with one call that takes no arguments and returns nothing.
 */
public abstract interface IKMQ extends IInterface {

	public abstract void handleMessage();
	
}
