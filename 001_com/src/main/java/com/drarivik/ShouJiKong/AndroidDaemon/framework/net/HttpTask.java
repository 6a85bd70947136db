/*
 * Base class for one HTTP request that runs once. It runs either queued on NetManager through
 * MoreAsyncTask or directly on the caller's thread. Subclasses override the getters for URL,
 * method, headers and body. buildRequest copies those into RequestParams,
 * ApacheHttpConnector.sendRequest performs the call, parseJsonResult reads the JSON result block,
 * and handleResponse turns the Response into handled data. In the queued case the listener
 * receives state changes and the final Response. The sent flag rejects a second send on the same
 * instance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpTask extends MoreAsyncTask<Void, Void, Response> implements
		ResponseHandler {
	private ResponseListener listener;
	private boolean notifyProgress = false;
	private boolean synchronous = false;
	protected boolean sent;
	protected int requestId;
	protected Map<String, Object> params;

	public abstract Object handleResponse(Response response, boolean success);

	public void send2(ResponseListener listener, boolean notifyProgress, int requestId,
			HashMap<String, Object> params) {
		synchronous = false;
		if (sent) {
			throw new IllegalStateException("Cannot be sent: the send() method has already been executed " +
					"(send() method can be executed only once)");
		}

		this.listener = listener;
		this.notifyProgress = notifyProgress;
		this.requestId = requestId;
		this.params = params;
		sent = true;

		try {
			// Response type 2 goes to queue 1, the secondary queue, and every other type goes to
			// queue 0, the primary one.
			if (2 != getResponseType()) {
				super.execute2(0, new Void[0]);
			} else {
				super.execute2(1, new Void[0]);
			}
		} catch (Exception e) {
			// Exceptions from execute2 are only logged, so the listener hears nothing for this
			// request.
			Logger.error("HttpManager", "httpmanager execute()" + e.getMessage());
		}
	}

	/**
	 * Runs doInBackground on the calling thread and returns its Response. The listener is set to
	 * null, so no progress or result callbacks fire, and onPostExecute is never called on this
	 * path.
	 */
	public Response sendSync(boolean notifyProgress, int requestId, HashMap<String, Object> params) {
		synchronous = true;
		if (sent) {
			throw new IllegalStateException("Cannot be sent: the send() method has already been executed (send() method can be executed only once)");
		}

		listener = null;
		this.notifyProgress = notifyProgress;
		this.requestId = requestId;
		this.params = params;
		sent = true;

		return doInBackground();
	}

	public boolean cancel() {
		if (synchronous) {
			// A synchronous request has no queued future to stop, so cancel reports true and does
			// nothing.
			return true;
		}
		return super.cancel(false);
	}

	public String getUrl() {
		return "";
	}

	public int getMethod() {
		return 1;
	}

	public int getResponseType() {
		return 1;
	}

	public List<NameValuePair> getHeaders() {
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("Accept-Character", "utf-8"));
		headers.add(new BasicNameValuePair("Accept", "*/*"));
		return headers;
	}

	public boolean skipJsonParse() {
		return false;
	}

	/** The POST body (null: none). */
	public String getBody() {
		return null;
	}

	/** Whether the reply is kept in the file cache and the next request is made conditional. */
	public boolean isCacheable() {
		return false;
	}

	public int getConnectTimeout() {
		return 30000;
	}

	public int getReadTimeout() {
		return 30000;
	}

	/** The body as the request carries it. */
	public final String getPath() {
		return getBody();
	}

	public final boolean isCompressed() {
		return isCacheable();
	}

	public final int getSoTimeout() {
		return getReadTimeout();
	}

	protected void notifyResult(Response rs) {
		if (listener != null && rs != null) {
			listener.onResult(requestId, rs);
		}
	}

	private void notifyStart() {
		if (listener != null && notifyProgress) {
			listener.onStateChange(0, requestId, 0, 0);
		}
	}

	/**
	 * Maps the connector's progress type to a state: type 0 becomes state 1 and any other type
	 * becomes state 2. notifyStart sends state 0 and notifyEnd sends state 3, all with this
	 * requestId.
	 */
	public void onStateChange(int type, long offset, long len) {
		if (listener != null && notifyProgress) {
			if (type == 0) {
				listener.onStateChange(1, requestId, offset, len);
			} else {
				listener.onStateChange(2, requestId, offset, len);
			}
		}
	}

	private void notifyEnd() {
		if (listener != null && notifyProgress) {
			listener.onStateChange(3, requestId, 0, 0);
		}
	}

	protected Response doInBackground(Void... params) {
		System.currentTimeMillis();
		notifyStart();
		RequestParams req = buildRequest();
		Response rs = ApacheHttpConnector.sendRequest(req, this);
		// For these HTTP outcomes the body may carry a JSON result block, so it is parsed first.
		// Parsing can change the code to ParseError, which is why the code is read again below.
		// For example, a Succeed reply with result code 5 becomes ParseError, and handleResponse
		// gets success false.
		if (rs.getResponseCode() == Response.ResponseCode.Succeed
				|| rs.getResponseCode() == Response.ResponseCode.BadRequest
				|| rs.getResponseCode() == Response.ResponseCode.UnAuthorized
				|| rs.getResponseCode() == Response.ResponseCode.Forbidden
				|| rs.getResponseCode() == Response.ResponseCode.NotFound
				|| rs.getResponseCode() == Response.ResponseCode.Conflict
				|| rs.getResponseCode() == Response.ResponseCode.InternalError) {
			parseJsonResult(rs);
			Logger.debug("HttpManager", "doInBackground response.result code[" + rs.getResultCode() + "] result desc[" + rs.getResultDesc() + "]");
			if (rs.getResponseCode() == Response.ResponseCode.Succeed) {
				Logger.error("HttpManager", "doInBackground start handledata!");
				Object obj = this.handleResponse(rs, true);
				rs.setHandledData(obj);
			} else {
				Logger.error("HttpManager", "reponse code is not 200!");
				Object obj = this.handleResponse(rs, false);
				rs.setHandledData(obj);
			}
		} else {
			// Any other response code skips JSON parsing and is handled as a failure.
			Logger.error("HttpManager", "reponse code is not 200!");
			Object obj = this.handleResponse(rs, false);
			rs.setHandledData(obj);
		}
		return rs;
	}

	protected void onPostExecute(Response result) {
		super.onPostExecute(result);
		// Sends state 3 before the Response itself. MoreAsyncTask.finishExecution calls this
		// method, so the sendSync path never reaches it.
		notifyEnd();
		notifyResult(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Only queued tasks report cancellation: first state 3, then a fresh Response with code
		// Canced.
		if (!synchronous) {
			notifyEnd();

			Response result = new Response();
			result.setResponseCode(Response.ResponseCode.Canced);
			notifyResult(result);
		}
	}

	protected Map<String, Object> getParams() {
		return params;
	}

	private RequestParams buildRequest() {
		RequestParams req = new RequestParams();
		req.setUrl(getUrl());
		Logger.debug("HttpManager", "buildRequest geturl:" + req.getUrl());
		req.setPath(getPath());
		req.setMethod(getMethod());
		req.setResponseType(getResponseType());
		req.setHeaders(getHeaders());
		// The request's keep-alive flag takes skipJsonParse() and its proxy flag takes
		// notifyProgress, so overriding either one also changes those request fields.
		req.setKeepAlive(skipJsonParse());
		req.setUseProxy(notifyProgress);
		req.setCompressed(isCompressed());
		return req;
	}

	private void parseJsonResult(Response rs) {
		// Only response type 1 with a non-blank body is parsed, and skipJsonParse() stops even
		// that. A body with no top-level result key leaves the result code and description unset.
		if (!StringUtil.isBlank(rs.getContent()) && getResponseType() == 1) {
			if (skipJsonParse()) {
				return;
			}
			try {
				JSONObject json = new JSONObject(rs.getContent());
				if (json.has("result")) {
					json = json.getJSONObject("result");
					// If the result object lacks code or msg, a JSONException is thrown, and below
					// it marks the response ParseError; an Error thrown while parsing is handled
					// the same way.
					int code = json.getInt("code");
					String desc = json.getString("msg");
					rs.setResultCode(code);
					rs.setResultDesc(desc);
					if (code != 0) {
						rs.setResponseCode(Response.ResponseCode.ParseError);
						return;
					}
				}
			} catch (JSONException e) {
				Logger.error("HttpManager", e.getMessage() + "json is:" + rs.getContent());
				rs.setResponseCode(Response.ResponseCode.ParseError);
			} catch (Error err) {
				rs.setResponseCode(Response.ResponseCode.ParseError);
			}
		}
	}
}
