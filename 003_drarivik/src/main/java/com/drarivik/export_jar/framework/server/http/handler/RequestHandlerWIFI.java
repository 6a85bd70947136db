/*
 * Handles command requests from the connected client. It reads the request body, converts it to
 * RequestData through FuncCryptUtil, validates the header fields, and dispatches on the command
 * name to a KmqPushHelper reply method. The reply is wrapped by FuncCryptUtil.getResponse before
 * it is sent. Requests are refused with 403 while no device is active. SERVICES_READY skips the
 * identity check; every other command requires the request's device identity to equal the active
 * device's. Unreadable bodies, missing fields, an act other than "request", and commands with no
 * reply get 400.
 */
package com.drarivik.export_jar.framework.server.http.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.drarivik.export_jar.device.DevConnManager;
import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.framework.server.http.bean.ActiveDev;
import com.drarivik.export_jar.framework.server.http.bean.RequestBaseBean;
import com.drarivik.export_jar.framework.server.http.bean.RequestData;
import com.drarivik.export_jar.framework.server.http.help.KmqPushHelper;
import com.drarivik.export_jar.framework.server.http.util.FuncCryptUtil;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;

@SuppressLint("DefaultLocale")
public class RequestHandlerWIFI implements HttpRequestHandler {

	/**
	 * Passed to the helper methods that need an Android context.
	 */
	private Context mContext = null;
	
	@SuppressWarnings("unused")
	private String mPattern = null;

	public RequestHandlerWIFI(Context ctx, String pattern) {
		this.mContext = ctx;
		this.mPattern = pattern;
	}

	@Override
	public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context)
			throws IOException {
		String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
		String path = request.getRequestLine().getUri();
		Logger.d("KAPI", "[handle] " + method + " " + path);

		// This check runs before the body is read, so nothing is parsed while no device is
		// connected.
		ActiveDev activeDev = DevConnManager.getInstance().getActiveDevice();
		if (activeDev == null) {
			Logger.d("KAPI", "[handle] Not active device found");
			StringEntity entity = new StringEntity("403 FORBIDDEN");
			response.setEntity(entity);
			response.setStatusCode(HttpStatus.SC_FORBIDDEN);
			return;
		}

		RequestData reqData = null;
		try {
			String jsonInput = "";

			HttpEntity entity = null;
			// A request without a body leaves entity null. EntityUtils.toString then throws
			// IllegalArgumentException, which the catch below turns into 400.
			if (request instanceof HttpEntityEnclosingRequest) {
				HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) request;
				entity = entityRequest.getEntity();
			} else {
				Logger.d("KAPI", "[handler] Not HttpEntityEnclosingRequest");
			}
			jsonInput = EntityUtils.toString(entity);

			reqData = FuncCryptUtil.getRequest(jsonInput);
		} catch (Exception e) {
			// Any failure while reading the body or in getRequest ends in 400, and the exception
			// is not logged.
			StringEntity entity = new StringEntity("400 BAD REQUEST");
			response.setEntity(entity);
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			return;
		}

		if (reqData == null || reqData.getReq() == null) {
			Logger.d("KAPI", "[cmd] Invalid Request");
			StringEntity entity = new StringEntity("400 BAD REQUEST");
			response.setEntity(entity);
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			return;
		}
		Logger.logData("KAPI", "[handler] req => " + reqData.getJson());
		
		RequestBaseBean reqBean = reqData.getReq();
		// All four fields must be non-null and non-empty. seq and cmd are reused to build the
		// error reply, and the identity is compared with the active device's.
		if (TextUtils.isEmpty(reqBean.getSeq()) || TextUtils.isEmpty(reqBean.getAct())
				|| TextUtils.isEmpty(reqBean.getCmd()) || TextUtils.isEmpty(reqBean.getDevIdentity())) {
			Logger.d("KAPI", "[handler] Missing seq/act/cmd/identity");
			StringEntity entity = new StringEntity("400 BAD REQUEST");
			response.setEntity(entity);
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			return;
		}
		
		if (!reqBean.getAct().equals("request")) {
			Logger.d("KAPI", "[handler] Not request");
			StringEntity entity = new StringEntity("400 BAD REQUEST");
			response.setEntity(entity);
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			return;
		}
		
		String reply = null;
		// This command is answered before the identity comparison, so a client whose identity
		// differs from the active device's still gets a reply.
		if (reqBean.getCmd().equals("SERVICES_READY")) { 
			reply = KmqPushHelper.replyServicesReady(reqBean);
		} else {
			// The comparison is exact and case-sensitive. A mismatch gets 403, not 400.
			if (!reqBean.getDevIdentity().equals(activeDev.getIdentity())) {
				Logger.d("KAPI", "[handler] Invalid Identity!!! validIdentity="
						+ activeDev.getIdentity());	
				StringEntity entity = new StringEntity("403 FORBIDDEN");
				response.setEntity(entity);
				response.setStatusCode(HttpStatus.SC_FORBIDDEN);
				return;
			}
			
			// Some helpers take only the header bean, while others take the full JSON so they can
			// read command-specific fields. A command name that matches no branch leaves reply
			// null, which produces 400 below.
			try {
			if (reqBean.getCmd().equals("DISCONNECT_SERVICES")) {
				reply = KmqPushHelper.replyDisconnectServices(reqBean);
			} else if (reqBean.getCmd().equals("GET_APK_PATH")) {
				reply = KmqPushHelper.replyGetApkPath(reqBean);
			} else if (reqBean.getCmd().equals("GET_APP_INFO")) {
				reply = KmqPushHelper.replyGetAppInfo(mContext, reqData.getJson());
			} else if (reqBean.getCmd().equals("START_APP_SERVICE")) {
				reply = KmqPushHelper.replyStartAppService(mContext, reqData.getJson());
			} else if (reqBean.getCmd().equals("STOP_APP_SERVICE")) {
				reply = KmqPushHelper.replyStopAppService(mContext, reqData.getJson());
			} else if (reqBean.getCmd().equals("START_APP_ACTIVITY")) {
				reply = KmqPushHelper.replyStartAppActivity(mContext, reqData.getJson());
			} else if (reqBean.getCmd().equals("INSTALL_APK")) {
				reply = KmqPushHelper.replyInstallAPK(mContext, reqData.getJson());
			} else if (reqBean.getCmd().equals("GET_INSTALL_STATUS")) {
				reply = KmqPushHelper.replyGetInstallStatus(mContext, reqData.getJson());
			} else if (reqBean.getCmd().equals("PULL_FILE")) {
				// This is the only handler that also receives the active device's IP address.
				reply = KmqPushHelper.replyPullFile(mContext, activeDev.getIp(), reqData.getJson());
			} else if (reqBean.getCmd().equals("GET_PHONE_BASIC_INFO")) {
				reply = KmqPushHelper.replyGetBasicPhoneInfo(mContext, reqBean);
			} else if (reqBean.getCmd().equals("GET_PHONE_VOLATILE_INFO")) {
				reply = KmqPushHelper.replyGetVolatilePhoneInfo(mContext, reqBean);
			} else if (reqBean.getCmd().equals("SET_FUNC")) {
				reply = KmqPushHelper.replySetPhoneFunc(mContext, reqData.getJson());
			} else if (reqBean.getCmd().equals("OPEN_APK_DETAIL")) {
				reply = KmqPushHelper.replyOpenApkDetal(mContext, reqData.getJson());
			} else if (reqBean.getCmd().equals("STAY_AWAKE")) {
				reply = KmqPushHelper.replyStayAwake(mContext, reqData.getJson());
			} else if (reqBean.getCmd().equals("GET_CURRENT_WIFI_INFO")) {
				reply = KmqPushHelper.replyCurrentWifiInfo(mContext, reqBean);
			}
			} catch (Exception e) {
				// A throwing helper still produces status 200, with an error JSON built from seq
				// and cmd as the body instead of an HTTP error code.
				Logger.d("KAPI", "[handler] Error=" + e.getMessage());	
				reply = KmqPushHelper.getErrorJSON(reqBean.getSeq(), reqBean.getCmd());
			}
		}
		
		// reply is null only when no command matched or a helper returned null.
		if (reply == null) {
			Logger.d("KAPI", "[cmd] 400 Error, No replyMsg");
			StringEntity entity = new StringEntity("400 BAD REQUEST");
			response.setEntity(entity);
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
		} else {			
			Logger.logData("KAPI", "[handler] resp => " + reply);
			// getResponse receives the original request data together with the reply JSON, and its
			// output becomes the 200 response body.
			StringEntity entity = new StringEntity(FuncCryptUtil.getResponse(reqData, reply));
			response.setEntity(entity);
			response.setStatusCode(HttpStatus.SC_OK);
		}
	}

}
