/*
 * Runs one HTTP request per task instance, either asynchronously through send or on the calling
 * thread through sendSyn. Subclasses override the getters and HttpRequestConfig methods;
 * buildRequest copies their values into an HttpRequest, which HttpExecutor.execute runs. For the
 * listed status codes, a JSON body's "result" object is parsed into resultCode and resultDesc.
 * handleData then turns the response into its data. In async mode the listener gets state 0 at
 * start, 1 or 2 for progress, 3 at finish, then onResult; sendSyn clears the listener, so no
 * callbacks fire.
 */
package com.drarivik.common.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.drarivik.common.utils.StringUtils;
import com.drarivik.common.utils.log.Logger;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpTask extends MoreAsyncTask<Void, Void, Response> implements HttpRequestConfig {
	protected static final String TAG = "HttpManager";
	protected static final int ConntectTimeOut = 30000;
	protected static final int ReadDataTimeOut = 30000;
	/**
	 * Gates every onStateChange call; onResult is sent regardless.
	 */
	private boolean	mIsStartStateChange = false;
	/**
	 * Passed back in every listener call so the caller can match results to requests; send and
	 * sendSyn overwrite any value set by the constructor.
	 */
	protected int mSequenceId;
	protected Map<String, Object> mSendData;
	private HttpDataListener mDataListener;
	protected boolean mSent;
	/**
	 * Chooses how cancel and onCancelled behave; each send variant writes it before checking
	 * mSent, so even a call that throws switches it.
	 */
	private boolean mSynSend = false;

	public BaseHttpTask(){
	}
	
	public BaseHttpTask(int sequenceId) {
		mSequenceId = sequenceId;
		mSynSend = false;
	}

	/**
	 * mSent is set before execute and cleared again if execute fails, so only a started task blocks a second send.
	 */
	public void send(HttpDataListener dataListener, boolean isstartstatechange, int sequenceid, HashMap<String, Object> data) {
		mSynSend = false;
		if(mSent) {
			throw new IllegalStateException
					("Cannot be sent: the send() method has already been executed (send() method can be executed only once)");
		}
		mDataListener = dataListener;
		mIsStartStateChange = isstartstatechange;
		mSequenceId = sequenceid;
		mSendData = data;
		mSent  = true;
		
		try {
			// Content type 2 passes 1 as execute's first argument, and every other type passes 0.
			if(2 == getContentType()){
				execute(1, new Void[]{});
			}else{
				execute(0, new Void[]{});
			}
		} catch (Exception e) {
			Logger.error(TAG, "httpmanager execute()" + e.getMessage());
			mSent = false;
			requestFinish();
			Response result = new Response();
			result.setResponseCode(Response.ResponseCode.Canced);
			callback(result);
		}
	}
	
	public Response sendSyn(boolean isstartstatechange, int sequenceid, HashMap<String, Object> data){
		mSynSend = true;
		if(mSent) {
			throw new IllegalStateException
					("Cannot be sent: the send() method has already been executed (send() method can be executed only once)");
		}
		mDataListener = null;
		mIsStartStateChange = isstartstatechange;
		mSequenceId = sequenceid;
		mSendData = data;
		mSent  = true;
        // Runs on the caller's thread, so onPostExecute never runs and the caller reads the result
        // from the return value.
        return doInBackground();
	}
	
	public boolean cancel() {
		// A synchronous send reports success without stopping anything; async tasks are cancelled
		// without interrupting a running request.
		return mSynSend?true: super.cancel(false);
	}
	
	public String getUrl() {
		return "";
	}
	
	public int getRequestMethod() {
		return 1;
	}
	
	/**
	 * Only type 1 gets its body parsed as JSON by parserResult.
	 */
	public int getContentType() {
		return 1;
	}
	
	/**
	 * Builds a new list on each call, so an override can add headers to super's result.
	 */
	public List<NameValuePair> getRequestProperties() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("Accept-Character", "utf-8"));
		nvps.add(new BasicNameValuePair("Accept", "*/*"));
		return nvps;
	}
	
	public boolean isNeedByte() {
		return false;
	}
	
	protected void callback(Response result) {
		// A null result is dropped silently.
		if (mDataListener != null && result != null) {
			mDataListener.onResult(mSequenceId, result);
		}
	}
	
	private void requestSart() {
		if (mDataListener != null && mIsStartStateChange) {
			mDataListener.onStateChange(0, mSequenceId, 0, 0);
		}
	}
	/**
	 * Reports progress: type 0 is sent as state 1, any other type as state 2.
	 * @param type
	 * @param lengh
	 * @param count
	 */
	public void requestDataStateChange(int type, long lengh, long count) {
		if(mDataListener != null && mIsStartStateChange) {
			if(type==0){
				mDataListener.onStateChange(1, mSequenceId, lengh, count);
			}else{
				mDataListener.onStateChange(2, mSequenceId, lengh, count);
			}
		}
	}
	
	private void requestFinish() {
		if (mDataListener != null && mIsStartStateChange) {
			mDataListener.onStateChange(3, mSequenceId, 0, 0);
		}
	}
	
	@Override
	protected Response doInBackground(Void... params) {
		long currentTime = System.currentTimeMillis();
		
		requestSart();
		
		// Subclass getters run here, on whichever thread runs doInBackground.
		HttpRequest request = buildRequest();
		Logger.debug("KSelfUpgrade", "[HttpManager] doInBackground >>>>> request=" + request.getUrl());
		Response response = HttpExecutor.execute(request,this);
		Logger.debug("KSelfUpgrade", "[HttpManager] doInBackground >>>>> response=" + response.getResponseText());
		// parserResult may change Succeed to ParseError, so the check below reads the code after
		// parsing. Example: status 200 with {"result":{"code":5,"msg":"x"}} becomes ParseError,
		// and handleData is called with false.
		if((response.getResponseCode() == Response.ResponseCode.Succeed) || //200
				(response.getResponseCode() == Response.ResponseCode.BadRequest) || // 400
				(response.getResponseCode() == Response.ResponseCode.UnAuthorized) || // 401
				(response.getResponseCode() == Response.ResponseCode.Forbidden) || // 403
				(response.getResponseCode() == Response.ResponseCode.NotFound) || // 404
				(response.getResponseCode() == Response.ResponseCode.Conflict) || // 409
				(response.getResponseCode() == Response.ResponseCode.InternalError)) { //500
			parserResult(response);
			Logger.debug("KSelfUpgrade", "[HttpManager] doInBackground" + " => response.result code[" + response.resultCode + "]" +
					" result desc[" + response.resultDesc + "]");
			if(response.getResponseCode() == Response.ResponseCode.Succeed) 
			{
				Logger.error(TAG, "doInBackground start handledata!");
				// Whatever handleData returns is stored as the response data, whichever branch is
				// taken.
				response.setData(handleData(response, true));
			}
			else
			{
				Logger.error(TAG, "reponse code is not 200!");
				response.setData(handleData(response, false));
			}
		} else {
			Logger.error(TAG, "reponse code is not 200!");
			response.setData(handleData(response, false));
		}
		getIsReportData();
		return response;
	}
	
	@Override
	protected void onPostExecute(Response result) {
		super.onPostExecute(result);
		// State 3 is reported before onResult, so listeners see finish before the result.
		requestFinish();
		callback(result);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A synchronous task has no listener, and cancel did not really cancel it, so nothing is
		// reported.
		if (!mSynSend){
			requestFinish();
			Response result = new Response();
			result.setResponseCode(Response.ResponseCode.Canced);
			callback(result);
		}
	}
	
	protected int getSequenceId() {
		return mSequenceId;
	}
	
	protected Map<String, Object> getSendData() {
		return mSendData;
	}
	
	/**
	 * ok is true only when the status is still Succeed after JSON parsing; runs on the
	 * doInBackground thread.
	 */
	abstract public Object handleData(Response response, boolean ok);
	
	protected HttpDataListener getHttpDataListener() {
		return mDataListener;
	}
	
	private HttpRequest buildRequest() {
		HttpRequest request = new HttpRequest();
		request.setUrl(getUrl());
		Logger.debug(TAG, "buildRequest geturl:"+request.getUrl());
		request.setBody(getBody());
		// HttpRequest ignores method or content-type values out of range and keeps its default 0.
		request.setRequestMethod(getRequestMethod());
		request.setContentType(getContentType());
		request.setRequestProperties(getRequestProperties());
		request.setNeedByte(isNeedByte());
		request.setStartStateChange(mIsStartStateChange);
		request.setUseCache(getIsUseCache());
		return request;
	}
	
	private void parserResult(Response response) {
		String json = response.getResponseText();
		// Blank bodies, non-JSON content types and byte responses are left untouched.
		if(StringUtils.isBlank(json) || getContentType() != 1 || isNeedByte()) {
			return;
		}
		try{
			JSONObject jo = new JSONObject(json);
			// Without a "result" key the status and result fields stay unchanged; code 0 keeps the
			// HTTP status.
			if(jo.has("result")){
				JSONObject joResult = jo.getJSONObject("result");
				int result = joResult.getInt("code");
				String result_desc = joResult.getString("msg");
				response.resultCode = result;
				response.resultDesc = result_desc;
				if(result != 0) {
				   response.setResponseCode(Response.ResponseCode.ParseError);
				}
			}
		} catch (JSONException e) {
			Logger.error(TAG, e.getMessage() + "json is:" + response.getResponseText());
			response.setResponseCode(Response.ResponseCode.ParseError);
		}catch(Error e){
			response.setResponseCode(Response.ResponseCode.ParseError);
		}
	}
}
