/*
 * Sends KMQ commands over the "gen_service" stub and turns their replies into blocking boolean
 * results. Each call tags its request with a random UUID and registers a callback. That callback
 * checks that the reply carries the same seq, stores the outcome in a ResultHolder2 and releases a
 * ResponseWaiter2, while the caller waits up to 30 seconds. Since the holder starts as false, a
 * reply that does not arrive within that time yields false.
 */
package com.drarivik.transfer.kmq.command;

import android.text.TextUtils;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.DeviceInfo;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.KmqClientStub;
import com.drarivik.transfer.kmq.KmqRequestBuilder;
import com.drarivik.transfer.kmq.ResponseCallback;
import com.drarivik.export_jar.framework.server.http.bean.ResponseBaseBean;
import com.drarivik.transfer.kmq.bean.ResponseServicesReadyBean;
import com.drarivik.transfer.transfer.connection.EncryptionConfig;
import com.drarivik.transfer.transfer.connection.EncryptionMode;
import com.drarivik.transfer.transfer.utils.JsonUtil;

import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * KMQ长连接协议生成
 */

public class ServiceCommander extends KmqRequestBuilder {
	private static ServiceCommander instance = null;

	public static ServiceCommander getInstance() {
		if (instance == null) {
			synchronized (ServiceCommander.class) {
				if (instance == null) {
					instance = new ServiceCommander();
				}
			}
		}
		return instance;
	}

	private KmqClientStub connection = null;

	private ServiceCommander() {
		this.connection = new KmqClientStub("gen_service");
	}

	/**
	 * Announces readiness to the peer at ip, offering funcCrypt as the crypt setting. Returns true
	 * only for a reply with a matching seq and err 0, and also sets the app-wide encryption mode
	 * from that reply.
	 */
	public boolean sendServicesReady(String ip, int funcCrypt) {
		// Rejects empty or non-IPv4 addresses before anything is sent.
		if (TextUtils.isEmpty(ip) || !InetAddressUtils.isIPv4Address(ip)) {
			return false;
		}
		final String seq = UUID.randomUUID().toString();

		KApplication application = KApplication.getInstance();

		// Falls back to "0" when reading the subscriber id throws.
		String imsi = "0";
		try {
			imsi = DeviceInfo.getSubscriberId2(application);
		} catch (Exception e) {
		}

		String cmdReq = buildServicesReady(seq, "0", imsi, funcCrypt);
		Logger.info("KMQCmd", "[sendServicesReadyRequest] req[" + ip + "] => " + cmdReq);

		final ResponseWaiter2 waiter = new ResponseWaiter2(this);
		final ResultHolder2<Boolean> holder = new ResultHolder2<Boolean>(this, false);

		connection.enqueueCmd(ip, cmdReq, false, new ResponseCallback() {
			@Override
			public void onResponse(String resp) {
				Logger.info("KMQCmd", "[sendServicesReadyRequest] resp => " + resp);
				
				ResponseServicesReadyBean bean = JsonUtil.parseObject(resp, ResponseServicesReadyBean.class);
				if (bean!=null && bean.getSeq()!=null) {
					if (!bean.getSeq().equals(seq)) {
						Logger.error("KMQCmd", "[sendServicesReadyRequest] Invalid Seq!!!");
						holder.value = false;
					} else if (0 != bean.getErr()) {
						Logger.error("KMQCmd", "[sendServicesReadyRequest] err=" + bean.getErr());
						holder.value = false;
					}else {
						holder.value = true;
						Integer crypt = null;
						
						if(bean.getData()!=null && bean.getData().getFunc()!=null){
							crypt = bean.getData().getFunc().get("crypt");
						}
						
						// Only a returned crypt value of 2 selects AES_BASE64; a missing func map
						// or any other value switches encryption off.
						if(crypt!=null && crypt==2){
							EncryptionConfig.getInstance().setEncryptionMode(EncryptionMode.AES_BASE64);
						}else{
							EncryptionConfig.getInstance().setEncryptionMode(EncryptionMode.NONE);
						}
					}
				} else {
					Logger.error("KMQCmd", "[sendServicesReadyRequest] Invalid response!");
					holder.value = false;
				}
				// Released on every branch, so the waiting caller returns as soon as any reply is
				// handled.
				waiter.release();
			}});

		waiter.await(30000);

		return holder.value;
	}
	
	/**
	 * Asks the peer at ip to disconnect. Success needs only a reply whose seq equals the sent id,
	 * with no error code check.
	 */
	public boolean sendDisconnectServices(String ip) {
		if (TextUtils.isEmpty(ip) || !InetAddressUtils.isIPv4Address(ip)) {
			return false;
		}
		final String msgid = UUID.randomUUID().toString();

		String cmdReq = buildDisconnectServices(msgid);
		Logger.info("KMQCmd", "[sendDisconnectServices] req[" + ip + "] => " + cmdReq);

		final ResponseWaiter2 waiter = new ResponseWaiter2(this);
		final ResultHolder2<Boolean> holder = new ResultHolder2<Boolean>(this, false);

		connection.sendCmdAsync(ip, cmdReq, new ResponseCallback() {
			@Override
			public void onResponse(String resp) {
				Logger.info("KMQCmd", "[sendDisconnectServices] resp => " + resp);
				
				ResponseBaseBean bean = JsonUtil.parseObject(resp, ResponseBaseBean.class);
				if (bean!=null && bean.getSeq()!=null) {
					if (!bean.getSeq().equals(msgid)) {
						Logger.error("KMQCmd", "[sendDisconnectServices] Invalid Seq!!!");
						holder.value = false;
					} else {
						holder.value = true;
					}
				} else {
					Logger.error("KMQCmd", "[sendDisconnectServices] Invalid response!");
					holder.value = false;
				}
				waiter.release();
			}});

		waiter.await(30000);

		return holder.value;
	}
	
	
}
