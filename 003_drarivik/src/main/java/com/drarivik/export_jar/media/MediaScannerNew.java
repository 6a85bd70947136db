package com.drarivik.export_jar.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.BaseColumns;

import com.drarivik.export_jar.app.AppHelper;
import com.drarivik.export_jar.datamanager.db.ImageDB;
import com.drarivik.export_jar.datamanager.db.VideoDB;
import com.drarivik.export_jar.manager.CMsgPushManager;
import com.drarivik.export_jar.manager.SessionTracker;
import com.drarivik.export_jar.media.bean.ImageInfo;
import com.drarivik.export_jar.media.bean.VideoInfo;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.net_core.CMsgPush;
import com.drarivik.export_jar.util.ThreadIdUtil;
import com.drarivik.export_jar.util2.AppLog;

import java.util.ArrayList;

import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

/**
 * Scans one fixed list of paths. The list and type are set at construction, and results are pushed
 * over CMsgPush instead of local messages.
 */
public final class MediaScannerNew 
implements MediaScannerConnection.MediaScannerConnectionClient
{
    private int finishedCount = 0;
    private boolean notifyEnabled = true;
    private MediaScannerConnection connection = null;
    private final MediaScannerNew.ScannerType scannerType;
    private final ArrayList<String> filePaths;
    private final Context context;
    private final IoSession session;
    private final CMsgPackage msgPackage;
    private final int totalCount;
    
    public MediaScannerNew(Context context,ArrayList<String> filePaths,MediaScannerNew.ScannerType scannerType){
    	this.scannerType = scannerType;
    	this.context = context;
    	this.session = null;
    	this.msgPackage = null;
    	this.filePaths = filePaths;
    	// filePaths must be non-null because its size is read here.
    	this.totalCount = filePaths.size();
    }
    
    // copies the single row behind srcUri (without its _id) into the image table and returns the new row's uri
    private Uri copyImageToDb(Uri srcUri) {
    	Uri dstUri = null;
		// Returns null for a null uri or context, for any row count other than exactly one, or on
		// any exception.
		if (srcUri == null || context == null) {
			return dstUri;
		}
    	Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(srcUri, null, null,
					null, null);
			if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
				
				int iColumnCount = cursor.getColumnCount();
				ContentValues values = new ContentValues();
				String columnName;
				for (int i = 0; i < iColumnCount; i++) {
					columnName = cursor.getColumnName(i);
					// _id is left out so the image table assigns a fresh id instead of colliding
					// with an existing row.
					if (columnName != null && columnName.equals(BaseColumns._ID))
						continue;
					// Every column is copied as a string.
					values.put(columnName, cursor.getString(i));
				}
				dstUri = context.getContentResolver().insert(
						ImageDB.IMAGES_URI,
						values);
			}

		} catch (Exception e) {
			AppLog.Logger.logException("MediaScannerNew", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ignored) {

				}
				cursor = null;
			}
		}
		return dstUri;
    }
   
    /**
     * Appends the id plus ':' only when a non-empty list is already stored, e.g. "12:" with id 34
     * becomes "12:34:". With nothing stored, nothing is written.
     */
    private static void saveScannedId(long id){
    	String ids = com.drarivik.export_jar.datamanager.prefs.ExportPrefs.get("id", "");
    	StringBuffer idBuffer = null;
		if(ids.length()>0){
			idBuffer = new StringBuffer(com.drarivik.export_jar.datamanager.prefs.ExportPrefs.get("id", ""));
		}
		
		if(idBuffer != null){
			idBuffer.append(id+":");
			com.drarivik.export_jar.datamanager.prefs.ExportPrefs.put("id", idBuffer.toString());
		}
    }
    
    /**
     * The reference is kept, so startScannerByPush will not connect this instance again.
     */
    private void disconnectScanner(){
    	if (connection != null && connection.isConnected()){
            connection.disconnect();
        }
    }
    
    public final void startScannerByPush() 
    {
    	AppLog.Logger.debug("MediaScannerNew", "startScannerByPush!");
    	// Connects only with a context, a non-empty list and no earlier connection, so each
    	// instance scans at most once.
    	if (context != null && filePaths != null && totalCount > 0 
    			&& connection == null) {
    		connection = new MediaScannerConnection(context, this);
    		connection.connect();
    	}
    }
	@Override
	public void onMediaScannerConnected() {
		AppLog.Logger.debug("MediaScannerNew", "onMediaScannerConnected!");
		// null entries are counted as finished before any scan starts
		for(String path : filePaths) {
			if (path == null) {
				onScanCompleted(null, null);
			}
		}
		for(String path : filePaths) {
			if (path != null) {
				connection.scanFile(path, AppHelper.getMimeType(path));
            }
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onScanCompleted(String path, Uri uri) 
	{
		try {
			AppLog.Logger.info("MediaScannerNew", "onScanCompleted !path="+path+" uri="+uri);
			if (scannerType == ScannerType.ADDIMAGE || scannerType == ScannerType.RECOVERIMAGE) {
				if (uri != null) { 
					String u_string = uri.toString();
					String id_string = u_string.substring(u_string.
							lastIndexOf('/') + 1, u_string.length());
					long nID = ThreadIdUtil.toLong(id_string);

					AppLog.Logger.verbose("MediaScannerNew", "onScanCompleted !nID=" + nID);
					// An internal-volume image is copied into the ImageDB table so that the lookup
					// by id below finds it. The copy's id replaces nID only when it parses to a
					// positive value.
					if (uri.toString().contains("/internal/")) {
						AppLog.Logger.info("MediaScannerNew", 
								"onScanCompleted()  is internal uri = "
										+ uri.toString());
						long tmpId  = -1;
						Uri tmpUri = copyImageToDb(uri);
						if(tmpUri!=null) {
							try {

								tmpId = ContentUris.parseId(tmpUri);
							} catch (Exception e) {
								AppLog.Logger.logException("MediaScannerNew", e);
							}
							if(tmpId > 0) {
								nID = tmpId;
							}
						}
						AppLog.Logger.info("MediaScannerNew", 
								"onScanCompleted() tmpId = " + tmpId);
					}

					ImageInfo imageInfo = ImageDB.getInstance().getImageInfoWithRescan(nID,context);

					if (imageInfo != null && imageInfo.getPath()!=null) {       
						saveScannedId(imageInfo.getId());

						if(scannerType == ScannerType.ADDIMAGE) {
							if(imageInfo != null || notifyEnabled) {
								// Once the session is seen disconnected, the final summary is
								// suppressed, but this message is still pushed.
								if(!SessionTracker.getInstance().isConnected()) {
									notifyEnabled = false;
								}
								JSONObject result = new JSONObject();
								result.put("result_list",
										imageInfo.AddImgToJsonSuccess());
								CMsgPush.getInstance().pushMsg(
										CMsgPackage.CMD_PUSH_ADD_IMG_PROGRESS, result);
							}
							AppLog.Logger.info("MediaScannerNew", "onScanCompleted ! send MEDIA_ADD_IMG_FILE message!");
						}
						else if (scannerType == ScannerType.RECOVERIMAGE) {
							// Recovered images are pushed with a different message code from added
							// ones.
							if(imageInfo != null || notifyEnabled) {
								if(!SessionTracker.getInstance().isConnected()) {
									notifyEnabled = false;
								}
								JSONObject result = new JSONObject();
								result.put("result_list",
										imageInfo.AddImgToJsonSuccess());
								CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_PUSH_RECOVER_DELETED_IMG_PROGRESS, result);
							}
							AppLog.Logger.info("MediaScannerNew", "onScanCompleted ! send RECOVERIMAGE message!");
						}
					}
				}
			}
			else if (scannerType == ScannerType.ADDVIDEO || scannerType == ScannerType.RECOVERVIDEO) {
				Uri allVideosuri = VideoDB.externalUri; 
				if (uri != null) {
					String u_string = uri.toString();
					String id_string = u_string.substring(u_string.lastIndexOf('/') + 1, u_string.length());

					long nID = ThreadIdUtil.toLong(id_string);

					if(u_string.contains("internal")){
						allVideosuri = VideoDB.internalUri;
					}else{
						allVideosuri = VideoDB.externalUri;
					}

					AppLog.Logger.verbose("MediaScannerNew", "onScanCompleted !nID="+nID);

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

						saveScannedId(videoinfo.getId()); 

						if(scannerType == ScannerType.ADDVIDEO){
							AppLog.Logger.info("MediaScannerNew", "onScanCompleted ! send MEDIA_ADD_VIDEOS message!");
						}else if(scannerType == ScannerType.RECOVERIMAGE){
						}
					}
				}
			}
		} catch (Exception e) {
			AppLog.Logger.error("MediaScannerNew", e.toString());
		}finally {
			// once every requested file has been reported, disconnect and push the summary
			finishedCount++;
			if (finishedCount == filePaths.size()) {
				disconnectScanner();
				finishedCount = 0;
				JSONObject result_obj = new JSONObject();
				JSONObject result = new JSONObject();
					
				try {
					result_obj.put("result", 0);
					result.put("data", result_obj);
				} catch (Exception e) {
					AppLog.Logger.error("MediaScannerNew", e.toString());
				}
				// The summary is pushed only if the session stayed connected through every image
				// push. Video batches never clear this flag.
				if(notifyEnabled) {
					CMsgPushManager.pushImageResult(result);
				}
			}
		}	
	}
	
	public enum ScannerType {
		ADDIMAGE,
		RECOVERIMAGE,
		ADDVIDEO,
		RECOVERVIDEO,
		LITTLE,
	}

}
