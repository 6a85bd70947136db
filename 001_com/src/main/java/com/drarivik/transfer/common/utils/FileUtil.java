package com.drarivik.transfer.common.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {

	public static String getFileName(String urlString) {
		if (TextUtils.isEmpty(urlString))
			return "";

		int index = urlString.lastIndexOf('/') + 1;
		if (index > 0 && index < urlString.length() - 1)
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
	 * Deletes the directory with everything in it; a missing directory is left as it is.
	 */
	public static void deleteDir(String path) {
		deleteTree(new File(path));
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
