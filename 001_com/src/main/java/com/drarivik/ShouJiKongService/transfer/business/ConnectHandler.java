/*
 * Delivers the outcome of a connect attempt on the looper it was built with, reading success from
 * arg1 and the callback from obj.
 */
package com.drarivik.ShouJiKongService.transfer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivik.common.utils.log.Logger;

final class ConnectHandler extends Handler {

	ConnectHandler( Looper looper ) {
		super( looper );
	}
	
	@Override
	public void handleMessage( Message msg ) {
		// Only arg1 equal to 1 means success; any other value calls onFailed.
		boolean result = ( msg.arg1 == 1 );
		ConnectCallback callback = (ConnectCallback)msg.obj;
		if ( callback != null ) {
			// Exceptions from the callback are logged and do not escape handleMessage.
			try {
				if ( result ) {
					callback.onSuccess();
				} else {
					callback.onFailed();
				}
			} catch ( Exception e ) {
				Logger.errorWithThrowable( "ConnectHandler", "connect callback failed", e );
			}
		}
		super.handleMessage( msg );
	}
}
