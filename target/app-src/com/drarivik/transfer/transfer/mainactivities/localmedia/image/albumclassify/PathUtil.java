package com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify;

import android.text.TextUtils;

import java.io.File;

public class PathUtil {
	
	public PathUtil() {
	}

	/**
	 * Null or empty input gives File.separator alone. "a/b" becomes "a/b/", and "a/b/" is returned
	 * unchanged.
	 */
	public static String pathAddBackslash(String path) {
		if (TextUtils.isEmpty(path)) return File.separator;
		boolean isAdd = true;
        String temp = path;
        char lastChar = temp.charAt(temp.length() - 1);
        if(lastChar == File.separatorChar) {
        	isAdd = false;
        }
        if(isAdd) {
            temp += File.separatorChar;
        }
        
        return temp;
	}

}
