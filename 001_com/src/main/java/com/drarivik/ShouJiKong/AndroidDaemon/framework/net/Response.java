package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

/**
 * Outcome of one request: the transport code, the body as received (text and bytes), the result
 * code and message the server put in the body, and what the request's parser made of it (data).
 */
public class Response {

	/** Transport outcome of a request. */
	public enum ResponseCode {
		Succeed, Failed, GZipError, Canced, Timeout, ParseError, NetworkError, InternalError,
		ParamError, NeedReRequst, BadRequest, UnAuthorized, Forbidden, NotFound, Conflict
	}

	private ResponseCode responseCode = ResponseCode.Failed;
	private String content;
	private byte[] bytes;
	private Object data;
	private Object extra;
	private int resultCode;
	private String resultDesc;
	private boolean fromCache;
	private boolean lastPage;

	public ResponseCode getResponseCode() {
		return responseCode;
	}

	public ResponseCode getCode() {
		return responseCode;
	}

	public void setResponseCode(ResponseCode code) {
		responseCode = code;
	}

	/** The body text as received. */
	public String getContent() {
		return content;
	}

	public String getBody() {
		return content;
	}

	public String getStringData() {
		return content;
	}

	public void setBody(String body) {
		content = body;
	}

	public void setResult(String body) {
		content = body;
	}

	/**
	 * Sets what the response holds: the text as received, or the object it was parsed into, which
	 * getData then hands out.
	 */
	public void setContent(Object value) {
		if (value instanceof String) {
			content = (String) value;
		}
		data = value;
	}

	public byte[] getByteData() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/** What the request's parser made of the body (bytes for an image request). */
	@SuppressWarnings("unchecked")
	public <T> T getData() {
		return (T) data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setHandledData(Object data) {
		this.data = data;
	}

	/** The parsed data when there is any, else the body text. */
	@SuppressWarnings("unchecked")
	public <T> T getResult() {
		return (T) (data != null ? data : content);
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	public int getResultCode() {
		return resultCode;
	}

	public int getErrorCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public boolean isFromCache() {
		return fromCache;
	}

	public void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}
}
