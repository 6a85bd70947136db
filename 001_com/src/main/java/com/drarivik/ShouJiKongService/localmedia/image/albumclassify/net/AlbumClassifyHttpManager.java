/*
 * Subclass of BaseHttpTask whose overrides all return zero, null or false, so it supplies no body,
 * no cache use and no data reporting.
 */
package com.drarivik.ShouJiKongService.localmedia.image.albumclassify.net;

import com.drarivik.common.net.BaseHttpTask;
import com.drarivik.common.net.Response;

public class AlbumClassifyHttpManager extends BaseHttpTask {

	@Override
	public int getReadDataTimeoutTime() {
        return 0;		
	}

	@Override
	public int getConnectTimeoutTime() {
        return 0;		
	}

	@Override
	public String getBody() {
        return null;		
	}

	@Override
	public boolean getIsUseCache() {
        return false;		
	}

	@Override
	public boolean getIsReportData() {
        return false;		
	}

	/**
	 * Ignores both the response and the cancel flag and always yields null.
	 */
	@Override
	public Object handleData(Response result, boolean isCancel) {
        return null;
	}
}
