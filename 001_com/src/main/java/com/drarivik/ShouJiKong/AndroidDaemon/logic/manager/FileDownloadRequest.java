/*
 * Downloads a URL's bytes without JSON parsing and writes them to a destination file through
 * FileCache. Callers set the URL, destination and ImageCallback before sending. handleResponse
 * writes the file only when the cached flag is true, a destination is set and bytes arrived, and
 * it returns the callback in every case.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.FileCache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;

import java.io.File;

public class FileDownloadRequest extends HttpTask {
	private String url = null;
	private File destFile = null;
	private ImageCallback listener2 = null;
	
	@Override
	public boolean skipJsonParse() {
		return true;
	}
	
	@Override
	public int getMethod() {
		return 0;
	}
	
	@Override
	public int getResponseType() {
		return 2;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getBody() {
		return null;
	}
	
	@Override
	public boolean isCacheable() {
		return false;
	}
	
	@Override
	public Object handleResponse(Response response, boolean cached) {		
		if (cached && destFile != null) {
			byte[] b = response.getByteData();
			
			if (b != null) {
				FileCache.getInstance().writeFile(destFile.getPath(), b);
			}			
		}
		
		return listener2;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setDestFile(File file) {
		destFile = file;
	}
	
	public void setListener(ImageCallback imageCallback) {
		listener2 = imageCallback;
	}
	
	@Override
	public int getConnectTimeout() {
		return 30000;
	}

	@Override
	public int getReadTimeout() {
		// Reads may take up to 60 seconds, twice the 30-second connect limit.
		return 60 * 1000;
	}
}
