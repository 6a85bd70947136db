/*
 * Loads a JSON object from a file path once, during construction, and answers integer lookups from
 * it. The constructor starts with an empty object. initReference then replaces it with the parsed
 * file content when the file exists and can be read. When the file is missing or unreadable,
 * lookups run against the empty object and getInt returns the caller's default. getInt and
 * initReference are both synchronized on the same instance.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.net;

import android.content.Context;

import com.drarivik.transfer.common.utils.FormatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;
import org.json.JSONTokener;

public class IniEditor {
    public static final int SUCCESS = 0;
    public static final int ERROR_READ_EXCEPTION = 2;
    Context mContext = null;
    JSONObject mReference = null;
    boolean mLoaded = false;
    File mFile = null;
    String mFileName = null;
    
	
    public IniEditor(String fileName,Context context){
    	mContext = context;
    	mReference = new JSONObject();
    	mFileName = fileName;
    	initReference();
    }


    private void awaitLoadedLocked() {
    }
    
    public synchronized int getInt(String key, int defValue) {
        awaitLoadedLocked();
        // opt returns null for a missing key, and that null maps to defValue. A present value must
        // be an Integer for the cast to succeed.
        Integer v = (Integer)mReference.opt(key);
        return v != null ? v : defValue;
    }

    private synchronized int initReference(){
    	int code = SUCCESS;
    	mFile = new File(mFileName);
    	if (mFile.exists()) {
    		FileInputStream str = null;
    		try {
				str = new FileInputStream(mFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
    		if (str != null) {
				try {
					String locString = FormatUtils.streamToString(str);
					mReference = new JSONObject(new JSONTokener(locString));
				}catch(Exception e){
					e.printStackTrace();
					code = ERROR_READ_EXCEPTION;
				} finally {
					try{
					 str.close();
					}catch(IOException e){
						e.printStackTrace();
						code = ERROR_READ_EXCEPTION;
					}
				}
                // mLoaded is set even after a parse or close failure, so it only records that the
                // stream was opened.
                mLoaded = true;
			} else {
				code = ERROR_READ_EXCEPTION;
			}
    	}
    	return code;
    }

}
