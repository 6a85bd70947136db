/*
 * Routes audio requests from a socket client to AudioRequestHandler and returns the results as
 * JSON. dispatch starts a handler job with this object as the listener, and the handler calls
 * onResponse with the same action and seq. onResponse replies only for actions 0 and 5. For those
 * it sends the JSON through SocketUtils.sendJsonAsync, keyed by seq rather than written to the
 * request socket. Every path through onResponse then closes the request socket.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;

import com.drarivik.ShouJiKongService.core.data.AudioRequestHandler;
import com.drarivik.ShouJiKongService.core.ResponseListener;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.log.Logger;

import java.io.IOException;
import java.net.Socket;

import org.json.JSONObject;

public final class AudioAdapter implements ResponseListener {
	private static AudioAdapter instance = null;
	private static Object lock = new Object();

	/**
	 * Double-checked lazy singleton: the lock is taken only while the instance is still null.
	 */
	public static AudioAdapter getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new AudioAdapter();
				}
			}
		}
		return instance;
	}

	/**
	 * Forwards actions 0 to 3 and 5, and always returns true. Actions 0 and 5 pass a null payload
	 * because the action code alone defines the query. Other codes start nothing.
	 */
	@SuppressWarnings("null")
	public boolean dispatch(Context context, Object obj, Socket socket,
			int action, int seq) {

		switch (action) {
		case 0:
			new AudioRequestHandler().execute(context, this, null, socket,
					0, seq);
			break;
		case 1:
			new AudioRequestHandler().execute(context, this, obj, socket,
					1, seq);
			break;
		case 2:
			new AudioRequestHandler().execute(context, this, obj, socket,
					2, seq);
			break;
		case 3:
			new AudioRequestHandler().execute(context, this, obj, socket,
					3, seq);
			break;
		case 5:// 清单大小
			new AudioRequestHandler().execute(context, this, null, socket,
					5, seq);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onResponse(int action, int seq, Object value, Socket mSocket) {
		// Actions 1 to 3 have no case here, so their results are not sent and only the socket is
		// closed.
		switch (action) {
		case 0:
			try {
				// A null result sends nothing, but the finally block still closes the socket.
				if (value != null) {
					SocketUtils.sendJsonAsync(seq, (JSONObject) value);
				}
			} catch (Exception e) {
				Logger.debug("AudioAdapter", e.toString());
			} finally {
				if (mSocket != null) {
					try {
						mSocket.close();
						Logger.debug("AudioAdapter","Audioadapter test socket connetct state!");
						Logger.debug("AudioAdapter","Audioadapter mSocket.isClosed:"+
								 mSocket.isClosed()+" isConnected：" + mSocket.isConnected());
					} catch (IOException e) {
						Logger.debug("AudioAdapter", e.toString());
					}
				}
			}
			break;
		case 5:// 清单大小
			try {
				if (value != null) {
					JSONObject mDATA = (JSONObject) value;
					Logger.debug("AudioAdapter",
							"Audioadapter MEDIA_AUDIO_INFO_LIST_SIZE onResult!"
									+ mDATA.toString());
					SocketUtils.sendJsonAsync(seq, mDATA);
				}
			} catch (Exception e) {
				Logger.debug("AudioAdapter", e.toString());
			} finally {
				if (mSocket != null) {
					try {
						mSocket.close();
						Logger.debug("AudioAdapter","Audioadapter test socket connetct state!");
						Logger.debug("AudioAdapter","Audioadapter mSocket.isClosed:"+
								 mSocket.isClosed()+" isConnected："+ mSocket.isConnected());
					} catch (IOException e) {
						Logger.debug("AudioAdapter", e.toString());
					}
				}
			}
			break;
		default:
			if (mSocket != null) {
				try {
					mSocket.close();
					Logger.debug("AudioAdapter","Audioadapter test socket connetct state!");
					Logger.debug("AudioAdapter","Audioadapter mSocket.isClosed:"+
							 mSocket.isClosed()+" isConnected："+ mSocket.isConnected());
				} catch (IOException e) {
					Logger.debug("AudioAdapter", e.toString());
				}
			}
			break;
		}
	}
}
