package com.drarivik.transfer.common.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {

	public static String getFileName(String urlString) {
		if (TextUtils.isEmpty(urlString))
			return "";

		int index = urlString.lastIndexOf('/') + 1;
		if (index > 0 && index < urlString.length())
			return urlString.substring(index);

		return "";
	}

	public static boolean ensureDirectory(final String path){
		File file = new File(path);
		 if (!file.exists()) {
             return file.mkdirs();
         }
        return true;
	}

	/**
	 * Deletes the directory if it is empty; files received into it earlier stay, so a later
	 * receive's check of a same-named file still finds them.
	 */
	public static void deleteDir(String path) {
		new File(path).delete();
	}
}
