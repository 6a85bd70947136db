/*
 * Dispatches one command number read from a socket to its handler and tells the caller whether to
 * drop the connection. Command 3 hands the socket to the heartbeat sender singleton, and command 9
 * replies with the stored vp string. Command 5 and any other number are only logged or ignored,
 * and the connection is kept.
 */
package com.drarivik.export_jar.net_core.stub;

import android.content.Context;

import com.drarivik.export_jar.framework.server.tcp.CTcpSocketWrapper;
import com.drarivik.export_jar.util.VpStore;
import com.drarivik.export_jar.util2.HeartbeatSender;
import com.drarivik.export_jar.util2.SocketPack;
import com.drarivik.export_jar.util2.StringUtil;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CCommonShunt {
    private static final String TAG = "CCommonShunt";
	public static boolean mIsVerifyOk = false;
	public static boolean mIsCanNotVerify = true;
	
	/**
	 * Returns true only when the command 3 heartbeat start reports it; commands 5, 9 and unknown
	 * numbers all give false.
	 */
	public static boolean Shunt(final Socket socket, int nCmd, SocketPack header, final Context context)
	{
		boolean isDisconnect = false;	// Not disconnect
		
		switch (nCmd) {
			case 5:
				Logger.debug(TAG, "code => CONNECT_AUTHORIZE");
				break;
				
			case 3:
				Logger.debug(TAG, "code => CONNECT_MESSENGER");
				isDisconnect = HeartbeatSender.getInstance().start(socket, header, context);
				break;
				
			case 9:
		        Logger.debug(TAG, "code => CONNECT_GET_PVER");
		        isDisconnect = CCommonShunt.dealGetPVer(context, socket, header);
				break;
		}

		return isDisconnect;
	}
	
	/**
	 * 处理获取pver的请求，返回pver
	 */
	private static boolean dealGetPVer(Context context, Socket socket, SocketPack header) {
        // With a null socket or header nothing is sent, and the connection is kept either way
        // because the method always returns false.
        if (socket != null && header != null) {
        	
            SocketPack reHeader = new SocketPack();
            // The reply is command 2 and echoes the request's type so the peer can match it;
            // length is set only when a body follows.
            reHeader.setCmd(2);
            reHeader.setType(header.getType());
            
            String remoteAddress = ((InetSocketAddress) socket
                    .getRemoteSocketAddress()).getAddress().getHostAddress();
            Logger.debug(TAG, "dealGetPver() remoteAddress = " + remoteAddress);

            // 只对本机连接返回vp字符串
            byte[] pvBytes = null;
            if (remoteAddress != null
            		&& "127.0.0.1".equals(remoteAddress)) {
            	
            	String vpStr = VpStore.getVpStr(context);
            	if (!StringUtil.isBlank(vpStr)) {
            		Logger.debug(TAG, "dealGetPVer() vpStr = " + vpStr);
            		
            		pvBytes = vpStr.getBytes();
            		reHeader.setLength(pvBytes.length);
            	}
            	else {
            		Logger.warn(TAG, "dealGetPVer() vpStr = null");
            	}
            }

            try {
            	if (pvBytes != null) {
            		CTcpSocketWrapper.send(socket, reHeader, pvBytes, pvBytes.length);
            		Logger.debug(TAG, "dealGetPVer() send vpStr");
            	}
            	else {
            		CTcpSocketWrapper.send(socket, reHeader);
            		Logger.debug(TAG, "dealGetPVer() send with no vpStr");
            	}
            } catch (IOException e) {
            	Logger.error(TAG, e);
            }
        }

        return false;
    }
}
