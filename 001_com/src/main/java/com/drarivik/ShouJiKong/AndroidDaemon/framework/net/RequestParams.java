/*
 * Holds the settings of one HTTP request; HttpTask.buildRequest fills it in for
 * ApacheHttpConnector. The method and response type setters accept only known ranges and otherwise
 * keep the old value.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;

import java.util.List;

import org.apache.http.NameValuePair;

public class RequestParams {
	private String url;
	private String path;
	private int method = 0;
	private int responseType = 0;
	private List<NameValuePair> headers;
	private boolean keepAlive;
	private boolean useProxy = false;
	private boolean compressed = false;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		// The URL is stored only after StringUtil.stripDoubleSlashes, so getUrl may differ from
		// the value passed in.
		this.url = StringUtil.stripDoubleSlashes(url);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		// Values outside 0..1 are ignored; for example, setMethod(5) leaves the default 0.
		if (method >= 0 && method <= 1) {
			this.method = method;
		}
	}

	public int getResponseType() {
		return responseType;
	}

	public void setResponseType(int responseType) {
		// Only 0, 1 or 2 are kept. HttpTask sends type 2 to the secondary queue and parses JSON
		// only for type 1.
		if (responseType >= 0 && responseType <= 2) {
			this.responseType = responseType;
		}
	}

	public List<NameValuePair> getHeaders() {
		return headers;
	}

	public void setHeaders(List<NameValuePair> headers) {
		this.headers = headers;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public boolean isUseProxy() {
		return useProxy;
	}

	public void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}

	public void setCompressed(boolean flag) {
		compressed = flag;
	}

	public boolean isCompressed() {
		return compressed;
	}
}
