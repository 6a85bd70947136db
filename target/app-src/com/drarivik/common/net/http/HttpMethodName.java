package com.drarivik.common.net.http;

/**
 * HttpRequest stores its method as an int, not as this enum.
 */
public enum HttpMethodName {
	GET, 
	POST, 
	PUT, 
	DELETE, 
	HEAD,
	PATCH,
}
