package com.drarivik.export_jar.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.drarivik.export_jar.app.AppHelper;
import com.drarivik.export_jar.datamanager.db.ImageDB;
import com.drarivik.export_jar.datamanager.db.VideoDB;
import com.drarivik.export_jar.media.bean.ImageInfo;
import com.drarivik.export_jar.media.bean.VideoInfo;
import com.drarivik.export_jar.util.ThreadIdUtil;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.CommonFun;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the platform media scanner over a list of paths and reports each image or video row it
 * produces. After the last callback it disconnects and sends a summary. finishedCount and
 * resultArray persist between callbacks, so one batch should run at a time per instance.
 */
public final class MediaScanner 
implements MediaScannerConnection.MediaScannerConnectionClient
{
    private MediaScannerConnection connection = null;
    private scannerType scannerType = null;
    private ArrayList<String> filePaths = null;
    private StringBuffer idBuffer = new StringBuffer();
   
    private int finishedCount = 0;
    private Context context;
    
    private JSONArray resultArray = new JSONArray();
    private String resultType = "";
    
    public MediaScanner(Context context){
    	this.context = context;
    }
    
    /**
     * The type and list are stored before connecting because both callbacks read them. The list
     * must be non-null and must not change until the last callback, since completion is detected
     * by comparing against its size. An empty list scans nothing and sends the summary at once.
     */
    public final void startScanner(ArrayList<String> filePaths,scannerType scannerType) 
    {
    	AppLog.Logger.debug("MediaScanner", "startScanner!");
    	this.scannerType = scannerType;
    	this.filePaths = filePaths;
    	connection = new MediaScannerConnection(context, this);
        if (connection != null) {
        	connection.connect();
        }
    }
    
    /**
     * Disconnects only when still connected, but always drops the reference.
     */
    private void disconnectScanner(){
    	if (connection != null && connection.isConnected()){
            connection.disconnect();
        }
        connection = null;
    }
    
    /**
     * Appends the id plus ':' to the list stored under the "id" pref, e.g. stored "12:" and id 34
     * give "12:34:". When nothing is stored, it appends to this instance's own buffer instead.
     */
    private void saveScannedId(long id){
    	String ids = com.drarivik.export_jar.datamanager.prefs.ExportPrefs.get("id", "");
		if(ids.length()>0){
			idBuffer = new StringBuffer(com.drarivik.export_jar.datamanager.prefs.ExportPrefs.get("id", ""));
		}
		
		idBuffer.append(id+":");
		com.drarivik.export_jar.datamanager.prefs.ExportPrefs.put("id", idBuffer.toString());
    }

	@Override
	public void onMediaScannerConnected() {
		AppLog.Logger.debug("MediaScanner", "onMediaScannerConnected!");
		if (filePaths.isEmpty()) {
			onScanCompleted(null, null);
		}
		for(String path:filePaths) {
			// A null path is not scanned but counts as completed.
			if (path == null) {
				onScanCompleted(null, null);
			} else if (connection != null) {
				connection.scanFile(path, AppHelper.getMimeType(path));
            }
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onScanCompleted(String path, Uri uri) 
	{
		try {
			AppLog.Logger.info("MediaScanner", "onScanCompleted !path="+path+" uri="+uri);
			// uri is null when the scan failed or the file was not added to the media database, so
			// no row is looked up.
			if(scannerType == scannerType.ADDIMAGE || scannerType == scannerType.RECOVERIMAGE){
				resultType = "image";
				if(uri!=null) {
					String u_string = uri.toString();
					// The row id is the last path segment, e.g. ".../images/media/57" gives "57".
					// With no '/', the whole string is used.
					String id_string = u_string.substring(u_string.lastIndexOf('/')+1,u_string.length());
					
					long nID = ThreadIdUtil.toLong(id_string);
					
					AppLog.Logger.verbose("MediaScanner", "onScanCompleted !nID="+nID);
					
					ImageInfo imageInfo = ImageDB.getInstance().getImageInfoWithRescan(nID,context);
					
					if(imageInfo != null && imageInfo.getPath()!=null){
						JSONObject result_obj = new JSONObject();
						JSONObject obj = new JSONObject();
						obj.put("id", ""+imageInfo.getId());
						obj.put("path", imageInfo.getPath());
						resultArray.put(obj);
						// The message carries every image collected in this batch so far, not just
						// the current one.
						result_obj.put("result_list", resultArray);
						
						AppLog.Logger.info("MediaScanner", "result:"+result_obj.toString());
						
						saveScannedId(imageInfo.getId());   
				
						if(scannerType == scannerType.ADDIMAGE){
							CommonFun.sendStringMessage(24580, result_obj.toString());
							AppLog.Logger.info("MediaScanner", "onScanCompleted ! send MEDIA_ADD_IMG_FILE message!");
						}else if(scannerType == scannerType.RECOVERIMAGE){
							CommonFun.sendStringMessage(24581, result_obj.toString());
							AppLog.Logger.info("MediaScanner", "onScanCompleted ! send RECOVERIMAGE message!");
						}
						
					}
				}
			}else if(scannerType == scannerType.ADDVIDEO || scannerType == scannerType.RECOVERVIDEO){
				resultType = "video";
				Uri allVideosuri = VideoDB.externalUri; 
				if(uri!=null) {
					String u_string = uri.toString();
					String id_string = u_string.substring(u_string.lastIndexOf('/')+1,u_string.length());
					
					long nID = ThreadIdUtil.toLong(id_string);
					
					// Any uri containing "internal" is looked up in the internal video table, and
					// all others in the external one.
					if(u_string.contains("internal")){
						allVideosuri = VideoDB.internalUri;
					}else{
						allVideosuri = VideoDB.externalUri;
					}
					
					AppLog.Logger.verbose("MediaScanner", "onScanCompleted !nID="+nID);
					
					VideoInfo videoinfo = VideoDB.getInstance().getVideoInfoByUri(nID, allVideosuri, context);
					
					if(videoinfo != null && videoinfo.getPath()!=null){
						JSONObject obj = new JSONObject();
						obj.put("id", ""+videoinfo.getId());
						obj.put("date", ""+videoinfo.getDate_modified());
						obj.put("file_path", videoinfo.getPath());
						obj.put("size", ""+videoinfo.getSize());
						obj.put("display_name", videoinfo.getDisplay_name());
						obj.put("duration", videoinfo.getDuration());
						obj.put("thumbnail_path", videoinfo.getThumb_path());
						
						resultArray.put(obj);
						
						saveScannedId(videoinfo.getId());
						
						if(scannerType == scannerType.ADDVIDEO){
							AppLog.Logger.info("MediaScanner", "onScanCompleted ! send MEDIA_ADD_VIDEOS message!");
						}else if(scannerType == scannerType.RECOVERIMAGE){
						}
					}
				}
			}
		}catch (Exception e) {
			// The exception is only logged. The finally block still counts this callback so the
			// summary can fire.
			AppLog.Logger.info("MediaScanner", e.toString());
		}finally{
			// once every requested file has been reported, disconnect and send the summary
			finishedCount ++;
			// The counter is reset after the summary so the same instance can run another batch.
			if(finishedCount >= filePaths.size()){
				disconnectScanner();
				finishedCount = 0;
				
				JSONObject result_obj = new JSONObject();
				JSONObject object = new JSONObject();
				
				try {
					object.put("result_list", resultArray);
					result_obj.put("result", 0);
				} catch (JSONException e) {
					AppLog.Logger.info("MediaScanner", e.toString());
				}
				
				if(resultType.equals("image") && scannerType == scannerType.ADDIMAGE){
					CommonFun.sendStringMessage(24580, object.toString());
				}else if(resultType.equals("video") && scannerType == scannerType.ADDVIDEO){
					CommonFun.sendStringMessage(24641, object.toString());
				}
				
				// This summary always reports result 0, whatever happened to individual files.
				CommonFun.sendStringMessage(24625, result_obj.toString());
				resultArray = new JSONArray();
			}
		}
		
	}
	
	public enum scannerType{
		ADDIMAGE,
		RECOVERIMAGE,
		ADDVIDEO,
		RECOVERVIDEO,
	}

}
