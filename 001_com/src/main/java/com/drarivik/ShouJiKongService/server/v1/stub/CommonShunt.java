/*
 * Handles connection-level packets, selected by the code passed in: the protocol-version query,
 * the authorize code and the messenger request. The version reply echoes the request's word2. When
 * the peer is the IPv4 loopback address, the reply also carries a verify string from VerifyStore
 * as its body. dispatch returns false for every code, whether handled or not.
 */
package com.drarivik.ShouJiKongService.server.v1.stub;

import android.content.Context;

import com.drarivik.ShouJiKongService.checksum.VerifyStore;
import com.drarivik.ShouJiKongService.server.v1.CTcpSocketWrapper;
import com.drarivik.ShouJiKongService.server.v1.InfiniteSender;
import com.drarivik.ShouJiKongService.server.v1.SocketPack;
import com.drarivik.ShouJiKongService.server.v1.SocketWriter;
import com.drarivik.common.utils.StringUtils;
import com.drarivik.common.utils.log.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class CommonShunt {
	public static boolean enabled = false;
	public static boolean debugEnabled = true;
	
	public static boolean dispatch(Socket socket, int code, 
			SocketPack sockPack, Context context) {
		switch (code) {
		case 9: {
			Logger.debug("CCommonShunt", "code => CONNECT_GET_PVER");

			handleGetPVer(context, socket, sockPack);
			break;
		}
		// Code 5 is only logged; unknown codes return false at once, the same value the handled
		// cases return.
		case 5: {
			Logger.debug("CCommonShunt", "code => CONNECT_AUTHORIZE");

			break;
		}
		case 3: {
			Logger.debug("CCommonShunt", "code => CONNECT_MESSENGER");

			// InfiniteSender takes over this socket together with the request packet and context.
			InfiniteSender.getInstance().startInfiniteSend(socket, sockPack, context);
			break;
		}
		default:
			return false;
		}

		return false;
	}
	
	private static boolean handleGetPVer(Context context, Socket socket, SocketPack sockPack) {
		if (null != socket && null != sockPack) {
			String remoteAddress;
			byte bVerifyStr[] = null;
			
			SocketPack newSockPack = new SocketPack();
			// Reply header has word0 set to 2 and word2 copied from the request; word4 stays unset
			// unless a verify string is attached.
			newSockPack.setWord0(2);
			newSockPack.setWord2(sockPack.getWord2());
			
			InetSocketAddress inetSockAddress = (InetSocketAddress) socket.getRemoteSocketAddress();
			remoteAddress = inetSockAddress.getAddress().getHostAddress();
			Logger.debug("CCommonShunt", "dealGetPver() remoteAddress = " + remoteAddress);
			
			// 如果是本地IP地址, 则返回校验字符串
			if ((null != remoteAddress) && ("127.0.0.1".equals(remoteAddress))) {
				String vpStr = VerifyStore.getPcVerifyStr2(context);
				if (!StringUtils.isBlank(vpStr)) {
					Logger.debug("CCommonShunt", "dealGetPVer() vpStr obtained"); 
					
					// getBytes uses the platform default charset, and word4 announces that byte
					// count so the client knows how much body follows.
					bVerifyStr = vpStr.getBytes();
					newSockPack.setWord4(bVerifyStr.length);
				} else {
					Logger.error("CCommonShunt", "dealGetPVer() vpStr = null"); 
					bVerifyStr = null;
				} 
			}
			
			try {
				if (null != bVerifyStr) {
					int nDataSize = bVerifyStr.length;
					if (null != socket) {
						if ((null != newSockPack.getHeader()) && (null != bVerifyStr) && (nDataSize > 0)) {
							// The header and the body go out as two separate raw writes, header
							// first, so the length in word4 comes before the bytes it describes.
							SocketWriter.writeBytes(socket, newSockPack.getHeader(), SocketPack.getHeaderSize());
							SocketWriter.writeBytes(socket, bVerifyStr, bVerifyStr.length);
						}
					}
					
					Logger.debug("CCommonShunt", "dealGetPVer() send vpStr");
				} else {
					CTcpSocketWrapper.sendPacket(socket, newSockPack);
					Logger.debug("CCommonShunt", "dealGetPVer() send with no vpStr");
				}	
				
			} catch (IOException e) {
				Logger.logException("CCommonShunt", e);
			} 
		}

		return false;
	}
}
