/*
 * Feeds a list of file paths one at a time to the Android media scanner and records one outcome
 * per handled path. startScan stores the list and connects. The connect callback starts scanNext,
 * and each onScanCompleted calls scanNext again, so only one file is in flight at a time. When the
 * list runs out, the scanner disconnects, clears busy and calls the listener, which then reads
 * getIds and getStatuses.
 */
package com.drarivik.export_jar.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.drarivik.export_jar.util.ThreadIdUtil;
import com.drarivik.export_jar.util2.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class MediaFileScanner implements MediaScannerConnection.MediaScannerConnectionClient
{
	private String tag = "MediaScanner";
	
	/**
	 * Set by startScan and cleared only when scanNext reaches the end of the list, so a second
	 * startScan during a run is refused.
	 */
	private boolean busy = false;
	
	private Context context;
	/**
	 * Position in paths of the file being scanned. onScanCompleted uses it to recover the path.
	 */
	private int index = -1;
	private ArrayList<String> paths = null;
	private Vector<Uri> uris = null;
	private Vector<Long> ids = null;
	private Vector<Integer> statuses = null;
	
	private ScanListener listener = null;
	
	private MediaScannerConnection connection = null;
	
	public MediaFileScanner(Context context)
	{
		this.context = context;
		connection = new MediaScannerConnection(this.context, this);
	}
	
	// status: 0 scanned, 1 scan failed, 2 unknown type, 3 file missing
	private void addResult(Uri uri, long index, int status)
	{
		uris.add(uri);
		ids.add(index);
		statuses.add(status);
	}
	
	/**
	 * Skips forward past paths that cannot be scanned. A missing or empty path gets status 3, and
	 * an unknown extension gets status 2. A null path is skipped with no result entry at all. The
	 * loop stops at the first existing file with a known MIME type and hands it to scanFile. For
	 * example, ["/a.jpg" (exists), "/gone.png"] scans a.jpg; on completion the next call records
	 * status 3 for gone.png, then finishes.
	 */
	private boolean scanNext() {
		boolean ret = true;
		
		index++;
		String path = null;
		String type = null;
		while (index < paths.size())
		{
			path = paths.get(index);
			boolean exists = false;
			File file = null;
			if (path != null)
			{
				if (path.length() > 0)
				{
					file = new File(path);
				}
				
				exists = file != null && file.exists();
			}
			
			if (path == null)
			{
				type = null;
			}
			else if (exists)
			{
				// With no '.' in the path, the whole path is used as the extension.
				String ext = path.substring(path.lastIndexOf('.') + 1, path.length());
				type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
				if (type == null || type.length() <= 0)
				{
					addResult(null, -1, 2);
					AppLog.Logger.warn(tag, String.format("File unknown type, path=%s", path));
				}
				else
				{
					break;
				}
			}
			else
			{
				addResult(null, -1, 3);
				AppLog.Logger.warn(tag, String.format("File not exists, path=%s", path));
				type = null;
			}
			
			index++;
		}
		
		// Only true after a break. When the loop runs out, the last iteration always left type
		// null or empty.
		boolean scanSuccess = (path != null && path.length() > 0 && type != null && type.length() > 0);
		if (scanSuccess)
		{
			connection.scanFile(path, type);
		}
		
		// Reached without a pending scanFile only when every remaining path has been used up. For
		// an empty list this happens on the first call.
		if (paths.size() <= index || index < 0)
		{
			connection.disconnect();
			busy = false;
			
			listener.onScanFinished(this);
		}
		
		return ret;
	}
	
	public final ArrayList<String> getPaths()
	{
		return paths;
	}
	
	/**
	 * The listener must not be null, since scanNext calls it at the end. The result vectors are
	 * replaced here, so results from an earlier run are lost.
	 */
	public final void startScan(ArrayList<String> paths, ScanListener listener)
	{
		assert paths != null;
		
		if (busy)
		{
			AppLog.Logger.warn(tag, "Scanner is processing, wait until completed or new another object to scan other files");
			return;
		}
		
		busy = true;
		
		this.paths = paths;
		this.listener = listener;
		uris = new Vector<Uri>();
		ids = new Vector<Long>();
		statuses = new Vector<Integer>();
		
		connection.connect();
	}
	
	public final Vector<Long> getIds()
	{
		return ids;
	}
	
	public final Vector<Integer> getStatuses()
	{
		return statuses;
	}
	
	public void onMediaScannerConnected() {
		index = -1;
		scanNext();
	}
	
	/**
	 * The path argument is replaced by the stored path and used only for the log. The id is the
	 * text after the last '/' of the returned uri, converted by ThreadIdUtil.toLong.
	 */
	public void onScanCompleted(String path, Uri uri) {
		path = paths.get(index);
		if (uri != null)
		{
			String uriString = uri.toString();
			String idStr = uriString.substring(uriString.lastIndexOf('/') + 1, uriString.length());
			addResult(uri, ThreadIdUtil.toLong(idStr), 0);
		}
		else
		{
			addResult(null, -1, 1);
			AppLog.Logger.warn(tag, String.format("File scan failed, path=%s", path));
		}
		
		scanNext();
	}
}
