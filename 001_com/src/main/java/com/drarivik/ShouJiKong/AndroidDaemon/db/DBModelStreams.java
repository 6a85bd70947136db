/*
 * Resolves where a stored model lives on disk and opens streams on that location through
 * CacheStorage. Each public method switches on the model type. App-cache entries get a JSON cache
 * path built from their key, while push-service-ID and push-message-ID models each use one path
 * from CacheStorage. A path is chosen only when the model's input type is Input_From_File.
 * Otherwise the two stream methods return null and getModelPath returns an empty string, so
 * callers must check the result before reading or writing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import com.drarivik.ShouJiKong.AndroidDaemon.db.model.CacheEntry;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.IDBModel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBModelStreams {
	/**
	 * Returns null for any model type outside the three handled cases and for any input type other
	 * than Input_From_File. The false argument is passed unchanged to
	 * CacheStorage.openOutputStream for all three types.
	 */
	public static OutputStream openOutputStream(IDBModel model) throws IOException{
		OutputStream ret = null;
		IDBModel.ModelType modelType = model.getModelType();
		String filename = null;
		boolean created = false;
		switch (modelType) {
		case Model_AppCache:
			if(model.getInputType() == IDBModel.InputType.Input_From_File){
				// The cast requires every Model_AppCache model that comes from a file to be a
				// CacheEntry, since its key selects the JSON cache path.
				CacheEntry ce = (CacheEntry)model;
				filename = CacheStorage.getInstance().getJsonCachePath(ce.getKey());
				created = true;
			}
			if(created){
				ret = CacheStorage.openOutputStream(filename, false);
			}
			break;
		case Model_PushServiceID:
			if(model.getInputType() == IDBModel.InputType.Input_From_File){
				filename = CacheStorage.getInstance().getPushIdPath();
				created = true;
			}
			if(created){
				ret = CacheStorage.openOutputStream(filename, false);
			}
			break;
		case Model_PushMessageID:
			if(model.getInputType() == IDBModel.InputType.Input_From_File){
				filename = CacheStorage.getInstance().getPushMessageIdPath();
				created = true;
			}
			if(created){
				ret = CacheStorage.openOutputStream(filename, false);
			}
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * Here the switch only chooses the filename, and the created flag gates the single open call
	 * after it. A non-file input type therefore returns null without calling CacheStorage.
	 */
	public static InputStream openInputStream(IDBModel model) throws FileNotFoundException{
		InputStream ret = null;
		IDBModel.ModelType modelType = model.getModelType();
		String filename = "";
		boolean created = false;
		switch (modelType) {
		case Model_AppCache:
			if(model.getInputType() == IDBModel.InputType.Input_From_File){
				CacheEntry ce = (CacheEntry)model;
				filename = CacheStorage.getInstance().getJsonCachePath(ce.getKey());
				created = true;
			}
			break;
		case Model_PushServiceID:
			if(model.getInputType() == IDBModel.InputType.Input_From_File){
				filename = CacheStorage.getInstance().getPushIdPath();
				created = true;
			}
			break;
		case Model_PushMessageID:
			if(model.getInputType() == IDBModel.InputType.Input_From_File){
				filename = CacheStorage.getInstance().getPushMessageIdPath();
				created = true;
			}
			break;
		default:
			return ret;
		}
		if(created){
			ret = CacheStorage.getInstance().openInputStream(filename);
		}
		return ret;
	}
	/**
	 * Uses the same path choice as the two stream methods but opens nothing. An empty string, not
	 * null, means no file-backed location applies.
	 */
	public static String getModelPath(IDBModel model) {
		IDBModel.ModelType modelType = model.getModelType();
		String filename = "";
		switch (modelType) {
		case Model_AppCache:
			if(model.getInputType() == IDBModel.InputType.Input_From_File){
				CacheEntry ce = (CacheEntry)model;
				filename = CacheStorage.getInstance().getJsonCachePath(ce.getKey());
			}
			break;
		case Model_PushServiceID:
			if(model.getInputType() == IDBModel.InputType.Input_From_File){
				filename = CacheStorage.getInstance().getPushIdPath();
			}
			break;
		case Model_PushMessageID:
			if(model.getInputType() == IDBModel.InputType.Input_From_File){
				filename = CacheStorage.getInstance().getPushMessageIdPath();
			}
			break;
		default:
			break;
		}
		return filename;
	}
}
