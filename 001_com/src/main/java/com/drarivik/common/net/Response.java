package com.drarivik.common.net;

/**
 * Result of one HTTP task: the transport outcome, the body (text or bytes), the result code and
 * message the server put in the body, and what the task's handleData made of it.
 */
public class Response {

	/** Transport outcome; HTTP statuses the tasks tell apart have a value each. */
	public enum ResponseCode {
		Succeed, Failed, Canced, Timeout, NetworkError, ParseError,
		BadRequest, UnAuthorized, Forbidden, NotFound, Conflict, InternalError
	}

	public int resultCode;
	public String resultDesc;
	private ResponseCode responseCode = ResponseCode.Failed;
	private String text;
	private byte[] bytes;
	private Object data;
	private boolean finished;

	public ResponseCode getResponseCode() { return responseCode; }
	public ResponseCode getCode() { return responseCode; }
	public void setResponseCode(ResponseCode code) { responseCode = code; }
	public String getResponseText() { return text; }
	public String getContent() { return text; }
	public String getStringData() { return text; }
	public void setStringData(String text) { this.text = text; }
	public byte[] getByteData() { return bytes; }
	public void setByteData(byte[] bytes) { this.bytes = bytes; }
	public Object getData() { return data; }
	public void setData(Object data) { this.data = data; }
	public void setResultData(Object data) { this.data = data; }

	/** Marks the response as handled; later steps must not fill it again. */
	public void finish() { finished = true; }
	public boolean isFinished() { return finished; }
}
