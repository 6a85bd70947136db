package com.drarivik.ShouJiKongService.transfer.business;

import android.os.Looper;
import android.os.Message;

import com.drarivik.common.utils.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Probes TCP reachability of host on port 3888 with a 5000 ms connect timeout, then posts the
 * outcome to the main looper.
 */
final class ConnectTask implements Runnable {

	private ConnectHandler handler = null;
	private String host = null;
	private ConnectCallback callback = null;
	
	public ConnectTask( String ip, ConnectCallback callback ) {
		this.host = ip;
		this.callback = callback;
		// The handler is bound to the main looper, so callbacks run there whichever thread created
		// the task.
		handler = new ConnectHandler( Looper.getMainLooper() );
	}
	@Override
	public void run() {
		boolean result = false;
		Socket socket = null;
		try {
			socket = new Socket();
			SocketAddress remoteAddr = new InetSocketAddress( InetAddress.getByName(host), 3888 );
			socket.connect( remoteAddr, 5000 );
			result = socket.isConnected();
		} catch (Exception e) {
			Logger.error("KMQUtils", "[AsyncConnection] Failed to connect " + 
						host + ":" + 3888 + " for " + e.getMessage());
		} finally {
			// The socket is closed whether or not the connect succeeded; only the outcome is kept.
			if ( socket != null ) {
				try {
					socket.close();
				} catch ( IOException e2 ) {}
			}
		}
		
		Message msg = handler.obtainMessage();
		// arg1 is 1 when connected and 0 otherwise. The callback travels in obj.
		msg.arg1 = result? 1 : 0;
		msg.obj = this.callback;
		handler.sendMessage( msg );
	}
	
}
