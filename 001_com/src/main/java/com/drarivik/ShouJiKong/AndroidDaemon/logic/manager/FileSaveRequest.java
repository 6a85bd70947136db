/*
 * Downloads one resource as an HttpTask and writes the whole response body to a chosen file, with
 * handleResponse returning whether the write succeeded. The caller sets the address with setUrl
 * and the destination with setFile before sending, and JSON parsing and caching are turned off.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheStorage;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class FileSaveRequest extends HttpTask {

	private String url = null;
	private File file = null;
	
	@Override
	public boolean skipJsonParse(){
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
	public Object handleResponse(Response response, boolean http_ok) {
		
		// Writes only when http_ok is true and a file was set; every other case, including a null
		// body, returns false.
		if (http_ok && file != null) {
			byte[] data = response.getData();
			if (data != null) {
				return writeFile(file.getPath(), data);
			}
		}

		return false;
	}

	private boolean writeFile(String path, byte[] data) {
		// A null or empty path or body is refused before any stream is opened, so a zero-length
		// body writes nothing.
		if (path == null || path.length() <= 0 || data == null || data.length <= 0) {
			return false;
		}

		OutputStream output = null;
		try {
			output = CacheStorage.openOutputStream(path, false);
			output.write(data);
			output.flush();
		} catch(IllegalArgumentException e){
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			Logger.error("JarHttpService", e);
			return false;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					Logger.error("JarHttpService", e);
				}
			}
		}

		return true;
	}

	/**
	 * 设置要下载的文件的URL地址
	 * 
	 * @param urlPath
	 *            访问路径
	 */
	public void setUrl(String urlPath) {
		this.url = urlPath;
	}

	/**
	 * 设置文件保存的路径
	 * 
	 * @param file
	 *            文件实例
	 */
	public void setFile(File file) {
		this.file = file;
	}
	
	@Override
	public int getConnectTimeout(){
		return 30000;
	}
	
	@Override
	public int getReadTimeout(){
		return 60000;
	}
}
