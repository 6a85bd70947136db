/*
 * Handles two storage requests. Request 0 reports how many entries sit directly under external
 * storage. Request 1 deletes a client-given relative path under that root and then removes emptied
 * parent directories. Any other request id goes to RequestTask.process.
 */
package com.drarivik.ShouJiKongService.core.data;

import android.content.Context;
import android.os.Environment;

import com.drarivik.ShouJiKongService.core.RequestTask;
import com.drarivik.ShouJiKongService.core.ResponseListener;
import com.drarivik.ShouJiKongService.core.media.FileTransfer;
import com.drarivik.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileInfoRequestHandler extends RequestTask {

	@Override
	public final void execute(Context context,ResponseListener responseListener,Object object,Socket inputStream,int socketTimeOut, int loginType) {
		super.execute(context, responseListener, object, inputStream,socketTimeOut, loginType);
	}

	@Override
	public final Object process(Object object, Context context) {
		switch (getRequestId()) {
		case 0:
			return getAllFileInfo();
		case 1:
			// The path is appended to the storage root as given, so it is expected to start with a
			// separator. For example "\Music\a.mp3" becomes "/Music/a.mp3", and then
			// "<root>/Music/a.mp3". An empty string deletes nothing.
			String delete_file_path =  (String) object;
			if (!delete_file_path.equals("")) {
				String filePath = delete_file_path.replace('\\', '/');
				File baseDir = Environment.getExternalStorageDirectory();
				StringBuilder localStringBuilder = new StringBuilder(baseDir.getPath());
				localStringBuilder.append(filePath);
				// Comparing canonical paths rejects targets that resolve outside the root through
				// ".." segments or symlinks, and nothing is deleted.
				if (!isInsideDirectory(baseDir, new File(localStringBuilder.toString()))) {
					return null;
				}
				FileTransfer.deleteRecursively(localStringBuilder.toString());
				String path = localStringBuilder.toString();
		        // Each pass removes the last path segment until FileTransfer.deleteIfEmpty returns
		        // true, climbing from the deleted entry toward the root.
		        while(true) {
		        	  if (FileTransfer.deleteIfEmpty(path))
		        	    break;
		        	  path = path.substring(0, path.lastIndexOf('/'));
		        }
			}
			return null;
		default:
			return super.process(object, context);
		}
	}
	
	/**
	 * Appending the separator before the prefix test stops a sibling such as "/sdcard2/x" from
	 * matching base "/sdcard". An IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) {
		try {
			String base = baseDir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns {"filesize":-1} when storage is not mounted, otherwise the count of direct children
	 * only, not a recursive count. Returns null when listFiles returns null or the JSON cannot be
	 * built.
	 */
	private static Object getAllFileInfo() {
		try {
			if (!"mounted".equals(Environment.getExternalStorageState())) {
				JSONObject filesizejson = new JSONObject();
		        filesizejson.put("filesize", -1);
		        return filesizejson;
			}
			File[] arrayOfFile = Environment.getExternalStorageDirectory().listFiles();
			if (arrayOfFile != null) {
				JSONObject filesizejson = new JSONObject();
				filesizejson.put("filesize", arrayOfFile.length);
				return filesizejson;
			}
		} catch (JSONException e) {
			LogUtils.Logger.debug("FileDBManager", "[getAllFileInfo] error=" + e.toString());
		}
		return null;
	}
	
}
