package com.drarivik.ShouJiKongService.server.v2.stub.wifi;

import android.content.Context;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.bean.DeviceDiscoveryInfo;
import com.drarivik.ShouJiKongService.server.v2.CommandHandler;
import com.drarivik.ShouJiKongService.server.v2.MsgHandler;
import com.drarivik.ShouJiKongService.server.v2.Packet;
import com.drarivik.ShouJiKongService.transfer.business.ConnectCallback;
import com.drarivik.ShouJiKongService.transfer.business.ConnectionTester;
import com.drarivik.common.utils.JsonResults;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.common.utils.log.Logger;

import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

/**
 * handle the command related to wifistatus
 *
 */
public final class WifiCommandHandler implements CommandHandler {

	private static final short CMD_HEARTBEAT = 2305;
	private static final short CMD_WIFI_UPDATE = 4097;
	private static final short CMD_WIFI_CONNECT_INFO = 9472;

	/**
	 * Eager singleton. The constructor is private, so every caller shares this instance.
	 */
	private static final WifiCommandHandler instance = new WifiCommandHandler();

	private final short commands[] = { CMD_HEARTBEAT, CMD_WIFI_UPDATE, CMD_WIFI_CONNECT_INFO};

	final String tag = WifiCommandHandler.class.getSimpleName();

	private WifiCommandHandler() {
	}

	public static WifiCommandHandler getInstance() {
		return instance;
	}

	/**
	 * Null arguments skip registration entirely and leave WifiInfoHelper without a context.
	 * Otherwise this object is registered for all three commands.
	 */
	public final void register(Context context, MsgHandler msgHandler) {
		if (context == null || msgHandler == null)
			return;

		for (short command : commands) {
			msgHandler.registerHandler(command, this);
		}

		WifiInfoHelper.getInstance().setContext(context);
	}

	@Override
	public final Packet handle(short cmd, IoSession session, Packet request) {
		Packet ack = null;
		if (request == null)
			return ack;

		switch (cmd) {
		case CMD_WIFI_UPDATE:
			Logger.debug(tag, "[getReply] cmd => CMD_WIFI_UPDATE");
			// The refresh runs on its own thread, so nothing is sent back.
			WifiInfoHelper.getInstance().refreshWifiInfo();
			break;
		case CMD_HEARTBEAT:
			Logger.debug(tag, "[getReply] cmd => CMD_HEARTBEAT");
			// heartbeat: reply with a copy of the request
			ack = request != null ? new Packet(request) : null;
			break;
		case CMD_WIFI_CONNECT_INFO:
			Logger.debug(tag, "[getReply] cmd => CMD_WIFI_CONNECT_INFO");
			ack = handleWifiConnectInfo(request);
			break;
		default:
			break;
		}

		return ack;
	}

	/**
	 * The reply copies the request's cmd, subCmd and timestamp. Missing JSON, a nonzero parse code
	 * or any exception produce a failure result.
	 */
	private Packet handleWifiConnectInfo(Packet request) {

		boolean success = false;
		ConnectCallback cb = null;
		Packet reply = new Packet();
		reply.setCmd(request.getCmd());
		reply.setSubCmd(request.getSubCmd());
		reply.setTimeStamp(request.getTimeStamp());

		try {
			// parse json from request
			final JSONObject json = request.getJson();
			if (json != null) {
				KApplication app = KApplication.getInstance();
				// build discovery info
				final String localIp = NetworkUtils.getWifiIpAddress(app);
				final String netmask = NetworkUtils.getWifiNetmask(app);

				final String jsonStr = json.toString();
				final DeviceDiscoveryInfo info = new DeviceDiscoveryInfo();
				final int rc = info.parseJson(jsonStr, localIp, netmask);

				Logger.debug(tag, "CMD_WIFI_CONNECT_INFO ===> parseFromJson:" + rc + ", jsonStr:" + jsonStr);

				if (rc == 0) {
					// The connection check starts only while the main activity is on top. A
					// successful check opens media selection for the parsed device.
					if(KApplication.getInstance().isMainActivityOnTop()){
						cb = new ConnectCallback() {
							@Override
							public void onSuccess() {
								Logger.debug(tag, "[onSuccess]");
								KApplication app = KApplication.getInstance();
								app.startMediaSelectActivity(info.getIdentity(), info.getDeviceName(), info.getIp());
							}
	
							@Override
							public void onFailed() {
								Logger.debug(tag, "[onFailed]");
							}
						};
						ConnectionTester.checkConnection(info.getIp(), cb);
					}
					// Success means only that the JSON parsed. It does not depend on the
					// connection check being started or passing.
					success = true;
				}
			}
		} catch (Exception e) {
		}

		reply.setJson(JsonResults.buildResult(success));
		return reply;
	}
}
