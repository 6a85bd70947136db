package com.drarivik.common.net;

import java.util.List;

import com.drarivik.common.utils.StringUtils;
import org.apache.http.NameValuePair;

public final class HttpRequest {

	private String url;
	private String body;
	private List<NameValuePair> requestProperties;

	private int requestMethod;
	private int contentType;
	private boolean needByte;
	private boolean startStateChange;
	private boolean useCache;

	/**
	 * Defaults: method 0, content type 0, no state changes, no cache.
	 */
	public HttpRequest() {
		requestMethod = 0;
		contentType = 0;
		startStateChange = false;
		useCache = false;
	}

	/**
	 * Returns the url of this <code>HttpRequest</code>.
	 *
	 * @return The url.
	 */
	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		// The stored URL has its double slashes collapsed, so getUrl may differ from the argument.
		this.url = StringUtils.removeDoubleSlashes(url);
	}

	public final String getBody() {
		return body;
	}

	public final void setBody(String body) {
		this.body = body;
	}

	public final int getRequestMethod() {
		return requestMethod;
	}

	public final void setRequestMethod(int requestMethod) {
		// Only 0 and 1 are accepted; any other value is ignored silently and the previous method
		// kept.
		if (requestMethod < 0 || requestMethod > 1) {
			return;
		}
		this.requestMethod = requestMethod;
	}

	public final int getContentType() {
		return contentType;
	}

	public final void setContentType(int contentType) {
		// Only 0, 1 and 2 are accepted; other values leave the current type unchanged.
		if (contentType < 0 || contentType > 2) {
			return;
		}
		this.contentType = contentType;
	}

	public final List<NameValuePair> getRequestProperties() {
		return requestProperties;
	}

	public final void setRequestProperties(List<NameValuePair> requestProperties) {
		this.requestProperties = requestProperties;
	}

	public final boolean isNeedByte() {
		return needByte;
	}

	public final void setNeedByte(boolean needByte) {
		this.needByte = needByte;
	}

	public final boolean isStartStateChange() {
		return startStateChange;
	}

	public final void setStartStateChange(boolean startStateChange) {
		this.startStateChange = startStateChange;
	}

	public final void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public final boolean isUseCache() {
		return useCache;
	}
}
