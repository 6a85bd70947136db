package com.drarivik.ShouJiKongService.localmedia.image.albumclassify.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Holds one HTTP response: status, headers, params, and either a byte array or a stream, chosen by
 * the type.
 */
public class ResponseData {
	public static final String KINGSOFT_EXPIRE = "kingsoft_expire";
	private byte[] mResponseDatas = null;
	private HttpRequestBase mHttpRequest;
	
	private Map<String, String> mHeaders = new HashMap<String, String>();
	
	private Map<String, String> mParams = new HashMap<String, String>();
	
	/**
	 * 通信数据大小
	 */
	private long mContentLength;
	private InputStream mContent;
	private String mStatusText;
	private int mStatusCode;
	
	/**
	 * This defaults to BYTEARRAY. The no-arg constructor keeps that default.
	 */
	private int mResponseDataType = BYTEARRAY;
	
	public static final int BYTEARRAY = 0;
	public static final int INPUTSTREAM = 1;
	
	public ResponseData(){
		this(BYTEARRAY);
	}
	
	public ResponseData(int type){
		this.mResponseDataType = type;
	}
	
	public void setResponseDatas(byte[] datas) {
		mResponseDatas = datas;
	}

	public byte[] getResponseDatas() {
		return this.mResponseDatas;
	}
	
	public HttpRequestBase getHttpRequest(){
		return mHttpRequest;
	}
	
	public void setHttpRequest(HttpRequestBase request){
		this.mHttpRequest = request;
	}
	
	/**
	 * This returns the live map, so changes made through it alter this object.
	 */
	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public void addHeader(String key,String value) {
		this.mHeaders.put(key, value);
	}
	public Map<String, String> getParams() {
		return mParams;
	}

	public void addParams(String key,String value) {
		this.mParams.put(key, value);
	}
	
	public long getContentLength() {
		return this.mContentLength;
	}
	
	public void setContentLength(long cl) {
		this.mContentLength = cl;
	}
	
	public void setContent(InputStream c){
		this.mContent = c;
	}
	
	public InputStream getContent(){
		return mContent;
	}
	

	public void setStatusText(String statusText) {
		this.mStatusText = statusText;
	}
	
	public String getStatusText() {
		return this.mStatusText;
	}
	
	public void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}
	
	public int getStatusCode() {
		return mStatusCode;
	}
	
	/**
	 * Only the content stream is closed. Bytes, headers, params and the stream reference stay set,
	 * and an IOException is printed rather than thrown.
	 */
	public void clear(){
		if(mContent != null){
			try {
				mContent.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public int getReponseDataType(){
		return mResponseDataType;
	}
	
	public void setResponseDataType(int type){
		mResponseDataType = type;
	}
}
