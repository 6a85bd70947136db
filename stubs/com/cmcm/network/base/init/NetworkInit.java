package com.cmcm.network.base.init;

import android.content.Context;

import com.cmcm.sdk.core.common.AppContextHolder;

/**
 * Stand-in for the CM network SDK's initialiser: hands the application context to the SDK's
 * context holder, which its HTTP helpers read.
 */
public final class NetworkInit {
	public static void init(Context context) {
		AppContextHolder.getInstance().setContext(context.getApplicationContext());
	}
}
