package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder base of WebViewService's IWebViewFun. The service runs in the pages' own process, so a
 * bound page gets the service's object itself through asInterface.
 */
public abstract class WebViewFunStub extends Binder implements IWebViewFun {
	private static final String DESCRIPTOR = "com.drarivik.ShouJiKong.AndroidDaemon.ui.push.IWebViewFun";

	public WebViewFunStub() {
		attachInterface(this, DESCRIPTOR);
	}

	/** Null for a null binder or one that is not a local IWebViewFun. */
	public static IWebViewFun asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		return (local instanceof IWebViewFun) ? (IWebViewFun) local : null;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
