package com.drarivik.common.net;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Runs one HttpRequest over HttpURLConnection for a BaseHttpTask: GET (method 0) or POST
 * (method 1) with the task's headers, body and timeouts; reports download progress to the task
 * and maps the HTTP status to a Response code.
 */
public final class HttpExecutor {

	public static Response execute(HttpRequest request, BaseHttpTask task) {
		Response response = new Response();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			conn.setConnectTimeout(task.getConnectTimeoutTime());
			conn.setReadTimeout(task.getReadDataTimeoutTime());
			conn.setUseCaches(request.isUseCache());
			for (NameValuePair p : request.getRequestProperties()) {
				conn.setRequestProperty(p.getName(), p.getValue());
			}
			if (request.getRequestMethod() == 1) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				if (request.getBody() != null) out.write(request.getBody().getBytes("utf-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			response.setResponseCode(toCode(status));
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				long total = conn.getContentLength();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1; ) {
					body.write(buf, 0, n);
					task.requestDataStateChange(0, total, body.size());
				}
				in.close();
			}
			if (request.isNeedByte()) {
				response.setByteData(body.toByteArray());
			} else {
				response.setStringData(body.toString("utf-8"));
			}
		} catch (SocketTimeoutException e) {
			response.setResponseCode(Response.ResponseCode.Timeout);
		} catch (Exception e) {
			response.setResponseCode(Response.ResponseCode.NetworkError);
		} finally {
			if (conn != null) conn.disconnect();
		}
		return response;
	}

	private static Response.ResponseCode toCode(int status) {
		switch (status) {
			case HttpURLConnection.HTTP_OK: return Response.ResponseCode.Succeed;
			case HttpURLConnection.HTTP_BAD_REQUEST: return Response.ResponseCode.BadRequest;
			case HttpURLConnection.HTTP_UNAUTHORIZED: return Response.ResponseCode.UnAuthorized;
			case HttpURLConnection.HTTP_FORBIDDEN: return Response.ResponseCode.Forbidden;
			case HttpURLConnection.HTTP_NOT_FOUND: return Response.ResponseCode.NotFound;
			case HttpURLConnection.HTTP_CONFLICT: return Response.ResponseCode.Conflict;
			case HttpURLConnection.HTTP_INTERNAL_ERROR: return Response.ResponseCode.InternalError;
			default: return Response.ResponseCode.Failed;
		}
	}
}
