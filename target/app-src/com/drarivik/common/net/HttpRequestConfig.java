package com.drarivik.common.net;

/**
 * Per-task settings; BaseHttpTask reads the body and the cache flag when building a request.
 */
public interface HttpRequestConfig {

	int getConnectTimeoutTime();
	
	int getReadDataTimeoutTime();

	boolean getIsUseCache();
	
	boolean getIsReportData();

	String getBody();
}
