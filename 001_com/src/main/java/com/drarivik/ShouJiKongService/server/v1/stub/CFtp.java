/*
 * Runs an embedded Apache FtpServer for the client, driven by connect requests that carry an IP
 * and say whether the link is USB or Wi-Fi. handleConnectRequest checks whether the running server
 * fits the request and stops it when the mode or the address has changed. When no server is
 * running, it builds one through startServer, starts it, and reports the outcome with sendStatus.
 * The server, factories, mode and connected flag are state shared on the single instance, and the
 * synchronized entry point keeps concurrent requests from interleaving their changes. startServer
 * registers FtpEventHandler as the ftplet that sees file commands.
 */
package com.drarivik.ShouJiKongService.server.v1.stub;

import com.drarivik.ShouJiKongService.server.v1.SocketPack;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.SaltedPasswordEncryptor;
import org.apache.ftpserver.usermanager.UserFactory;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRateRequest;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONException;
import org.json.JSONObject;

public final class CFtp {
	
	
	static {
		//对服务器底层的ip协议的规定，一个偏好，一个启用
		System.setProperty("java.net.preferIPv4Stack", "true");
		System.setProperty("java.net.preferIPv6Addresses", "false");
	}
	
	private static CFtp instance = new CFtp();
	
	public static CFtp getInstance() {
		return instance;
	}
	
	enum CONNECT_MODE
	{
		CONNECT_MODE_USB,
		CONNECT_MODE_WIFI
	}
	
	/**
	 * Starts as USB; together with the listener's bound address it decides whether a new request
	 * can reuse the running server.
	 */
	private CONNECT_MODE connectMode = CONNECT_MODE.CONNECT_MODE_USB;
	
	private boolean connected = false;
	private FtpServer ftpServer = null;
	private FtpServerFactory serverFactory = null;
	private ListenerFactory listenerFactory = null;
	@SuppressWarnings("deprecation")
	private DataConnectionConfigurationFactory dataConnectionFactory = null;
	
	public final synchronized void handleConnectRequest(SocketPack sockPack) {
		// The body length comes from word4 and the body must be UTF-8 JSON with "strIp" and
		// "bIsUsbMode"; a parse error is logged and no status is sent.
		int nTmpLen = sockPack.getWord4();
		byte bTmp[] = new byte[nTmpLen];
		sockPack.copyBodyTo(bTmp);
		
		try {
			String strMsg = new String(bTmp, "utf-8");
			JSONObject jsonObject = new JSONObject(strMsg);
			String ipString = jsonObject.getString("strIp");
			boolean bUsdbMode = jsonObject.getBoolean("bIsUsbMode");
			
			Logger.error("CFtp", "Ip: = " + jsonObject.getString("strIp") + " usbMode:" + jsonObject.getBoolean("bIsUsbMode"));
			if(bUsdbMode) { // usb mode
				// 通信通道由wifi转为usb时需要停止ftp服务器
				if( (CONNECT_MODE.CONNECT_MODE_WIFI == connectMode || (listenerFactory != null && !ipString.equals(listenerFactory.getServerAddress()))) && 
						(ftpServer != null && !ftpServer.isStopped()) ) {
					// A running server is torn down when the last mode was Wi-Fi or the requested
					// IP differs from the listener's address. For example, a USB request after a
					// Wi-Fi session stops the server, builds and starts a new one on the requested
					// IP, records USB and sends 28674.
					ftpServer.stop();
					ftpServer = null;
					connected = false;
				}
				
				if(!connected) {
					// startServer builds a server only while ftpServer is null; if it returns
					// false nothing is started and no status is sent.
					if(startServer(ipString, "2222-2232")) {
						if(null != ftpServer) {
							if(ftpServer.isStopped()) {
								try {
									ftpServer.start();
									connected = true;
									connectMode = CONNECT_MODE.CONNECT_MODE_USB;
								} catch (Exception exception) {
									Logger.error("CFtp", exception.toString());
									connected = false;
									ftpServer = null;
									
									// A start failure reports 28675 and leaves connected false, so
									// the check below sends nothing more.
									sendStatus(28675);
								}
							}
						}
					}
				}
				
				// Also reached when the server already runs in the same mode on the same address,
				// so a repeated request just resends 28674.
				if(connected) {
					sendStatus(28674);
					Logger.info("CFtp", "Send Initialized");
				}
			} else { // wifi mode
				// 通信通道由usb转为wifi时需要停止ftp服务器
				if( (CONNECT_MODE.CONNECT_MODE_USB == connectMode || (listenerFactory != null && !ipString.equals(listenerFactory.getServerAddress()))) && 
						(ftpServer != null && !ftpServer.isStopped()) ) {
					ftpServer.stop();
					ftpServer = null;
					connected = false;
				}
				
				if(!connected) {
					// Same flow as the USB branch; it differs only in the mode it records and in
					// not logging a start failure.
					if(startServer(ipString, "2222-2232")) {
						if(null != ftpServer) {
							if(ftpServer.isStopped()) {
								try {
									ftpServer.start();
									connected = true;
									connectMode = CONNECT_MODE.CONNECT_MODE_WIFI;
								} catch (Exception e) {
									connected = false;
									ftpServer = null;
									sendStatus(28675);
								}
							}
						}
					}
				}
				
				if(connected) {
					sendStatus(28674);
					Logger.info("CFtp", "Send Initialized");
				}
			}
		} catch (IOException exception) {
			Logger.error("CFtp", exception.toString());
			
		} catch (JSONException exception) {
			Logger.error("CFtp", exception.toString());
			
		} catch (Exception exception) {
			Logger.error("CFtp", exception.toString());
		}
	}

	private static void sendStatus(int code)
	{
		// Only 28674 (sent as "ok") and 28675 (sent as "error") produce a message; other codes do
		// nothing, and send or JSON errors are dropped without logging.
		JSONObject jsonObject = new JSONObject();
		try {
			if (28674 == code)
			{
				jsonObject.put("ftp", "ok");
				SocketUtils.sendJsonAsync(code, jsonObject);
			}
			else if(28675 == code)
			{
				jsonObject.put("ftp", "error");
				SocketUtils.sendJsonAsync(code, jsonObject);
			}
		} catch (RuntimeException ie) {
			
		} catch (JSONException je) {
			
		}
	}
	
	@SuppressWarnings("deprecation")
	private boolean startServer(String serverAddress, String passivePort) {
		// Makes no changes and returns false while a server object exists, so a caller must set
		// ftpServer to null after stopping it before a rebuild. Every factory is recreated, which
		// also replaces the listener address that handleConnectRequest compares against.
		if(null == ftpServer) {
			serverFactory = new FtpServerFactory();
			dataConnectionFactory = new DataConnectionConfigurationFactory();
			listenerFactory = new ListenerFactory();
			Authority permission = new ConcurrentLoginPermission(0, 0);
			
			TransferRateRequest transferRateRequest = new TransferRateRequest();
			transferRateRequest.setMaxDownloadRate(0);
			transferRateRequest.setMaxUploadRate(0);
			permission.authorize(transferRateRequest);
			
			WritePermission writePermission = new WritePermission("/");
			
			List<Authority> authorities = new ArrayList<Authority>();
			authorities.add(writePermission);
			authorities.add(permission);
			
			// Data connections are passive only, on the same address the control listener binds to
			// on port 2221, with passive ports taken from a range such as "2222-2232".
			dataConnectionFactory.setActiveEnabled(false);
			dataConnectionFactory.setPassiveAddress(serverAddress);
			dataConnectionFactory.setPassiveExternalAddress(serverAddress);
			dataConnectionFactory.setPassivePorts(passivePort);
			listenerFactory.setPort(2221);
			listenerFactory.setServerAddress(serverAddress);
			listenerFactory.setDataConnectionConfiguration(dataConnectionFactory.createDataConnectionConfiguration());
			
			serverFactory.addListener("default", listenerFactory.createListener());
			try {
				PropertiesUserManagerFactory propertiesUserManagerFactory = new PropertiesUserManagerFactory();
				propertiesUserManagerFactory.setPasswordEncryptor(new SaltedPasswordEncryptor());
				
				// No properties file is set on the factory; the manager holds the single user
				// saved below, whose home is the root directory with write permission there.
				UserManager userManager = propertiesUserManagerFactory.createUserManager();
				UserFactory userFactory = new UserFactory();
				
				userFactory.setEnabled(true);
				userFactory.setName("ftpuser");
				userFactory.setPassword("PASSWORD_PLACEHOLDER");
				userFactory.setHomeDirectory("/");
				userFactory.setAuthorities(authorities);
				
				userManager.save(userFactory.createUser());
				
				serverFactory.setUserManager(userManager);
				Map<String, Ftplet> ftps = new HashMap<String, Ftplet>();
				ftps.put("default", new FtpEventHandler(this));
				serverFactory.setFtplets(ftps);
				
				// Returns true once a server object exists, but it is not started here; the
				// library errors caught below all end in false.
				FtpServer server = serverFactory.createServer();
				if(null != server){
					ftpServer = server;
					return true;
				} else {
					return false;
				}
				
			} catch (FtpException exception) {
				exception.printStackTrace();
				
			} catch (IncompatibleClassChangeError error) {
				error.printStackTrace();
				Logger.error("CFtp", "IncompatibleClassChangeError is happen!");
				
			} catch (ExceptionInInitializerError ex) {
				ex.printStackTrace();
				Logger.error("CFtp", "ExceptionInInitializerError is happen!");
				
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				Logger.error("CFtp", "ArrayIndexOutOfBoundsException is happen!");
				
			}
		}
		
		return false;
	}

}
