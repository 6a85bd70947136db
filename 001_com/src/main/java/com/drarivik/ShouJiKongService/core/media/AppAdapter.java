/*
 * Routes app-management requests from a socket client to AppDBManager and writes each result back
 * to the client, so every request makes a round trip through dispatch and then onResponse.
 * dispatch starts an AppDBManager job with this object as the listener, the request payload, the
 * socket and the action code. When the job finishes, it calls onResponse with the same action and
 * seq. onResponse encodes the value according to the action, sends it, and then closes the request
 * socket. The single shared instance holds no per-request state; the socket and seq travel with
 * each call.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.drarivik.ShouJiKongService.core.ResponseListener;
import com.drarivik.ShouJiKongService.server.v1.CTcpSocketWrapper;
import com.drarivik.ShouJiKongService.server.v1.InfiniteSender;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.log.Logger;

import java.io.IOException;
import java.net.Socket;

import org.json.JSONObject;

public final class AppAdapter implements ResponseListener {
	/**
	 * Double-checked lazy creation: the unsynchronized first test skips locking once the instance
	 * exists, and the second test inside the lock stops two racing threads from each creating one.
	 */
	public static AppAdapter getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new AppAdapter();
				}
			}
		}
		return instance;
	}

	private static AppAdapter instance = null;
	/**
	 * A zero-length array whose only use is as the monitor for singleton creation.
	 */
	private static byte[] lock = new byte[0];

	/**
	 * Passes the action code through to AppDBManager unchanged and always returns true, even for
	 * codes it does not recognise. An unknown code starts no job and leaves the socket untouched.
	 */
	@SuppressWarnings("null")
	public boolean dispatch(Context context, Object obj, Socket socket,
			int action, int seq) {

		switch (action) {
		case 0:// 获取全部应用信息条目
			Logger.debug("AppAdapter", "AppAdapter.GET_APP_LIST_ALL.............");
			// List requests (0, 7 and 8) send a null payload, because the action code alone
			// selects which set of apps is listed.
			new AppDBManager().execute(context, this, null, socket,
					0, seq);
			break;
		case 1:// 获取应用程序icon
			Logger.debug("AppAdapter", "AppAdapter.GET_APP_IMAGE.............");
			new AppDBManager().execute(context, this, obj, socket,
					1, seq);
			break;
		case 2: // 删除预安装应用
			Logger.debug("AppAdapter", "AppAdapter.DEL_SYSTEM_APP.............");
			new AppDBManager().execute(context, this, obj, socket,
					2, seq);
			break;
		case 3://移动应用
			Logger.debug("AppAdapter", "AppAdapter.MOVE_APP.............");
			// This is the one action that passes null rather than this as the listener, and
			// onResponse has no case for 3. If a response with action 3 does arrive, it reaches
			// the default branch, which only closes the socket.
			new AppDBManager().execute(context, null, obj, socket,
					3, seq);
			break;
		case 4:// 获取应用程序签名
			Logger.debug("AppAdapter", "AppAdapter.Get_App_Signature.........");
			new AppDBManager().execute(context, this, obj, socket,
					4, seq);
			break;
		case 5://安装应用程序
			Logger.debug("AppAdapter", "AppAdapter.APP_INSTALL.........");
			new AppDBManager().execute(context, this, obj, socket,
					5, seq);
			break;
		case 6://执行应用卸载命令  
			Logger.debug("AppAdapter", "AppAdapter.APP_UNINSTALL.........");
			new AppDBManager().execute(context, this, obj, socket,
					6, seq);
			break;
		case 7:// 获取非系统应用信息条目
			Logger.debug("AppAdapter", "AppAdapter.GET_APP_LIST_NORMAL.............");
			new AppDBManager().execute(context, this, null, socket,
					7, seq);
			break;
		case 8:// 获取系统应用信息条目
			Logger.debug("AppAdapter", "AppAdapter.GET_APP_LIST_SYSTEM.............");
			new AppDBManager().execute(context, this, null, socket,
					8, seq);
			break;
		case 9:// 获取指定包的应用信息
			Logger.debug("AppAdapter", "APPAdapter.APP_GET_PACKAGE_INFO........");
			new AppDBManager().execute(context, this, obj, socket,
					9, seq);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Each handled case sends its reply inside try and closes the socket in finally, so the socket
	 * is closed on success, on a send exception and on an early break. Actions 3, 5 and 6 have no
	 * case of their own, so their responses only close the socket.
	 */
	@Override
	public void onResponse(int action, int seq, Object value, Socket mSocket) {
		switch (action) {
		case 0:// 获取应用程序列表
			try {
				// The list reply for action 0 goes out as a JSON packet tagged 12289. Actions 7
				// and 8 follow the same pattern with their own tags.
				CTcpSocketWrapper.sendJsonPacket(mSocket,
						12289, (JSONObject) value);
				Logger.debug("AppAdapter", "AppDBManager.GET_APP_LIST_ALL onresult.............");
			} catch (Exception e) {
				Logger.error("AppAdapter", e.toString());
			} finally {
				if (mSocket != null) {
					try {
						mSocket.close();
						Logger.debug("AppAdapter","appAdapter test socket connetct state!");
						Logger.debug("AppAdapter","appAdapter mSocket.isClosed:"+
								 mSocket.isClosed()+" isConnected："+mSocket.isConnected());
					} catch (IOException e) {
						Logger.debug("AppAdapter", e.toString());
					}
				}
			}
			break;
		case 1:// 获取应用程序icon
			try {
			    Drawable image = (Drawable) value;
				// A null icon breaks out of the try, but the finally block still runs and closes
				// the socket, so the client gets no bytes at all.
				if (image == null) {
					break;
				} else if (mSocket != null) {
					// The drawable is converted to a bitmap twice: once to size the buffer and
					// once to fill it from offset 0. The payload is sent with a header carrying
					// the request seq, followed by a separate header with code 16383.
					byte[] mBuffer = new byte[SocketUtils.bitmapByteSize(SocketUtils
							.drawableToBitmap(image))];
					SocketUtils.bitmapToBytes(mBuffer, 0,
							SocketUtils.drawableToBitmap(image));
					SocketUtils.sendWithHeader(mSocket, seq,
							mBuffer);
					SocketUtils.sendHeader(mSocket, 16383);
				} else if (mSocket == null) {
				    // Returning here still runs finally, but the socket is null, so nothing gets
				    // closed.
				    return;
				}
			} catch (Exception e) {
				Logger.error("AppAdapter", e.toString());
			} finally {
				if (mSocket != null) {
					try {
						mSocket.close();
						Logger.debug("AppAdapter","appAdapter test socket connetct state!");
						Logger.debug("AppAdapter","appAdapter mSocket.isClosed:"+
								 mSocket.isClosed()+" isConnected："+mSocket.isConnected());
					} catch (IOException e) {
						Logger.debug("AppAdapter", e.toString());
					}
				}
			}
			break;
		case 2:// 删除预安装应用
			try {
				JSONObject mDATA = (JSONObject) value;
				// The delete result does not go out on the request socket. It is sent through the
				// shared InfiniteSender instance, and the request socket is then closed without
				// any reply.
				InfiniteSender.getInstance().sendJson(mDATA);
				Logger.debug("AppAdapter", "AppDBManager.APP_SYS_DELE onresult.............");
			} catch (Exception e) {
				Logger.error("AppAdapter", e.toString());
			} finally {
				if (mSocket != null) {
					try {
						mSocket.close();
						Logger.debug("AppAdapter","appAdapter test socket connetct state!");
						Logger.debug("AppAdapter","appAdapter mSocket.isClosed:"+
								 mSocket.isClosed()+" isConnected："+mSocket.isConnected());
					} catch (IOException e) {
						Logger.debug("AppAdapter", e.toString());
					}
				}
			}
			break;
		case 4:// 获取应用程序签名
			try {
				// When there is no signature, a header with code 4094 and a length of 0 is sent,
				// so the client still gets an answer.
				if (value != null) {
					SocketUtils.sendWithHeader(mSocket,
							12293,
							(byte[]) value);
				} else {
					SocketUtils.sendHeaderWithLength(mSocket,4094,0);
				}
			} catch (Exception e) {
				Logger.error("AppAdapter", e.toString());
			} finally {
				if (mSocket != null) {
					try {
						mSocket.close();
						Logger.debug("AppAdapter","appAdapter test socket connetct state!");
						Logger.debug("AppAdapter","appAdapter mSocket.isClosed:"+
								 mSocket.isClosed()+" isConnected："+mSocket.isConnected());
					} catch (IOException e) {
						Logger.debug("AppAdapter", e.toString());
					}
				}
			}
			break;
		case 7:// 获取非系统应用程序列表
			try {
				CTcpSocketWrapper.sendJsonPacket(mSocket,
						12297, (JSONObject) value);
				Logger.debug("AppAdapter", "AppDBManager.GET_APP_LIST_NORMAL onresult.............");
			} catch (Exception e) {
				Logger.error("AppAdapter", e.toString());
			} finally {
				if (mSocket != null) {
					try {
						mSocket.close();
						Logger.debug("AppAdapter","appAdapter test socket connetct state!");
						Logger.debug("AppAdapter","appAdapter mSocket.isClosed:"+
								 mSocket.isClosed()+" isConnected："+mSocket.isConnected());
					} catch (IOException e) {
						Logger.debug("AppAdapter", e.toString());
					}
				}
			}
			break;
		case 8:// 获取系统应用程序列表
			try {
				CTcpSocketWrapper.sendJsonPacket(mSocket,
						12304, (JSONObject) value);
				Logger.debug("AppAdapter", "AppDBManager.GET_APP_LIST_SYSTEM onresult.............");
			} catch (Exception e) {
				Logger.error("AppAdapter", e.toString());
			} finally {
				if (mSocket != null) {
					try {
						mSocket.close();
						Logger.debug("AppAdapter","appAdapter test socket connetct state!");
						Logger.debug("AppAdapter","appAdapter mSocket.isClosed:"+
								 mSocket.isClosed()+" isConnected："+mSocket.isConnected());
					} catch (IOException e) {
						Logger.debug("AppAdapter", e.toString());
					}
				}
			}
			break;
		case 9:// 获取指定包的应用信息
			try {
				// A null value sends nothing, so the client only sees the socket close.
				if (value != null) {
					JSONObject mDATA = (JSONObject) value;
					if (mDATA != null) {
						CTcpSocketWrapper.sendJsonPacket(mSocket,
								12305,
								mDATA);
					}
				}
			} catch (Exception e) {
				Logger.error("AppAdapter", e.toString());
			} finally {
				if (mSocket != null) {
					try {
						mSocket.close();
						Logger.debug("AppAdapter","appAdapter test socket connetct state!");
						Logger.debug("AppAdapter","appAdapter mSocket.isClosed:"+
								 mSocket.isClosed()+" isConnected："+mSocket.isConnected());
					} catch (IOException e) {
						Logger.debug("AppAdapter", e.toString());
					}
				}
			}
			break;    
		default:
			if (mSocket != null) {
				try {
					mSocket.close();
					Logger.debug("AppAdapter","appAdapter test socket connetct state!");
					Logger.debug("AppAdapter","appAdapter mSocket.isClosed:"+
							 mSocket.isClosed()+" isConnected："+mSocket.isConnected());
				} catch (IOException e) {
					Logger.debug("AppAdapter", e.toString());
				}
			}
			break;
		}
	}
}
