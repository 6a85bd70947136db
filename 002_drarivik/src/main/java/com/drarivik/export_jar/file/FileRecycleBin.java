package com.drarivik.export_jar.file;

import com.drarivik.export_jar.common.Env;
import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.media.MediaManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件回收站
 */
public final class FileRecycleBin {
	public  JSONObject record = null;
	
	public static final String recycleBinPath = Env.rootDir+"recyclebin/";
	private static FileRecycleBin instance = new FileRecycleBin();
	private Random random = new Random();

	// file list
	public final static ArrayList<String> pendingFiles = new ArrayList<String>();
	
	
	private FileRecycleBin() {
		// loadRecord fails when the record file is missing and the folder cannot be created, or
		// when reading or parsing throws; the bin then starts with an empty record.
		if (!loadRecord()){
			record = new JSONObject();
		}
	}

	public static FileRecycleBin getInstance() {
		return instance;
	}
	
	private boolean loadRecord(){
		File fn = new File(recycleBinPath + ".record");
		
		// create dir if necessary
		if (!fn.exists()){
			// mkdirs returns false when the folder already exists, so a missing record file in an
			// existing folder also ends in false.
			if (fn.getParentFile().mkdirs()){
				record = new JSONObject();
				return true;
			}
		}
		// read recycle bin record
		else{
			try{
				FileInputStream sri = new FileInputStream(fn);
				byte[] buff = new byte[(int)fn.length()];
				try{
					sri.read(buff);
				}
				finally{
					sri.close();
				}
				
				record = new JSONObject(new String(buff,"utf-8"));
				return true;
			}
			catch(Exception e){
				Logger.log("CFileRecycleBin", e.toString());
			}
		}
		return false;
	}
	
	private boolean saveRecord(){
		if (record != null){
			File fn = new File(recycleBinPath + ".record");
			File pfn = fn.getParentFile();
			// create dir if necessary!
			if (pfn.exists() || pfn.mkdirs()){
				try{
					FileOutputStream sro = new FileOutputStream(fn);
					try{
						byte[]buff = record.toString().getBytes("utf-8");
						sro.write(buff);
						sro.flush();
					}
					finally{
						sro.close();
					}
					return true;
				}
				catch(Exception e){
					Logger.log("CFileRecycleBin", e.toString());
				}
			}
		}
		return false;
	}

	/**
	 * 移动到回收站
	 * @param filename
	 */
	public final int moveToRecycleBin(String filename){
		// Return codes: 0 moved, 1 both moves failed, 2 source not writable, 3 source missing.
		int result = 0;
		File fn = new File(filename);
		
		// check input file
		if (!fn.exists()){
			return 3;
		}
		else if (!fn.canWrite()){ 
			return 2;
		}
		else{
			// generate new name
			fn.getName();
			// Epoch millis plus a random int that may be negative, e.g. "1234.-56.bak".
			String newname = String.format("%d.%d.bak", System.currentTimeMillis(), random.nextInt());
			
			// try to move file to recycle bin
			boolean movesuc;
			{
				FileMover fm = FileMover.getInstance();
				String destPath = recycleBinPath + newname;
				fm.srcFile = new File(filename);
				if (fm.srcFile.exists() && fm.srcFile.canWrite()){
					fm.destFile = new File(destPath);
					fm.destDir = fm.destFile.getParentFile();
					// An existing destination is never overwritten; that case goes to the
					// MediaManager fallback.
					if (fm.destFile.exists()){
						movesuc = false;
					}
					else if (!fm.destDir.exists() && !fm.destDir.mkdirs()){
						movesuc = false;
					}
					else{
						movesuc = fm.srcFile.renameTo(fm.destFile);
					}
				}
				else{
					movesuc = false;
				}
			}
			
			if (!movesuc && !MediaManager.moveFile(filename, new File(recycleBinPath + newname))){
				result = 1;
			}else{
				// add to record
				try{
					// The record maps the bin name to the original path and is saved after every
					// successful move.
					record.put(newname, filename);
				}
				catch(JSONException e){
					Logger.log("CFileRecycleBin", e.toString());
				}
				saveRecord();
			}
		}
		return result;
	}
	
	/**
	 * 清空回收站
	 */
	public final boolean clear(){
		// The in-memory record is reset before the folder is cleared.
		record = new JSONObject();
		FileMover.getInstance();
		return FileMover.clearDir(recycleBinPath);
	}
}
