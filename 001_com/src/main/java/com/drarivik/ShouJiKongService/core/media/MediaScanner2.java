package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import com.drarivik.common.utils.LogUtils;

public class MediaScanner2 implements MediaScannerConnection.MediaScannerConnectionClient {

	private String TAG = "MediaScanner";

	private boolean scanning = false;
	private int currentIndex = -1;

	private ArrayList<String> paths = null;
	private Vector<Uri> uris = null;
	private Vector<Long> ids = null;
	private Vector<Integer> resultCodes = null;
	private MediaScanListener listener = null;

	private MediaScannerConnection connection = null;
	private Context context;

	public MediaScanner2(Context context) {
		this.context = context;
		connection = new MediaScannerConnection(this.context, this);
	}

	public final ArrayList<String> getPaths() {
		return paths;
	}

	public final Vector<Long> getIds() {
		return ids;
	}

	public final Vector<Integer> getResultCodes() {
		return resultCodes;
	}

	public final void scanFiles(ArrayList<String> paths, MediaScanListener listener) {
			assert paths != null;
			if (scanning) {
				LogUtils.Logger.error(TAG, "Scanner is processing, wait until completed or new another object to scan other files");
			} else {
				scanning = true;

				this.paths = paths;
				this.listener = listener;
				uris = new Vector<Uri>();
				ids = new Vector<Long>();
				resultCodes = new Vector<Integer>();

				connection.connect();
			}
	}

	@Override
	public void onMediaScannerConnected() {
		currentIndex = -1;
		scanNext();
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		String filePath = paths.get(currentIndex);
		if (uri != null) {
			// found in media library
			String s = uri.toString();
			long id = Long.valueOf(s.substring(s.lastIndexOf('/') + 1, s.length()));
			recordResult(uri, id, 0);
		} else {
			recordResult(null, -1, 1);
			LogUtils.Logger.error(TAG, String.format("File scan failed, path=%s", filePath));
		}
		scanNext();
	}

	/**
	 * Scan next file with a known mime type, record a fail code for skipped files.
	 * @return always true
	 */
	private boolean scanNext() {
		currentIndex++;
		String path = null;
		String mimeType = null;
		while (currentIndex < paths.size()) {
			path = paths.get(currentIndex);
			if (path != null) {
				File file = null;
				if (path.length() > 0) {
					file = new File(path);
				}

				if (file == null || !file.exists()) {
					recordResult(null, -1, 3);

					// Omit it, scan next file
					LogUtils.Logger.error(TAG, String.format("File not exists, path=%s", path));
					mimeType = null;
				} else {
					final int dot = path.lastIndexOf(".");
					final String extension = path.substring(dot + 1, path.length());
					mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
					if (mimeType != null && mimeType.length() > 0) {
						break;
					} else {
						recordResult(null, -1, 2);

						// Unknown mime type, skip it
						LogUtils.Logger.error(TAG, String.format("File unknown type, path=%s", path));
					}
				}
			} else {
				mimeType = null;
			}

			currentIndex++;
		}

		if (path != null && path.length() > 0 && mimeType != null && mimeType.length() > 0) {
			connection.scanFile(path, mimeType);
		}

		if (paths.size() <= currentIndex || currentIndex < 0) {
			connection.disconnect();
			scanning = false;
			listener.onScanFinished(this);
		}
		return true;
	}

	/**
	 * Record scan result
	 * @param uri
	 * @param id
	 * @param result
	 */
	private void recordResult(Uri uri, long id, int result) {
		uris.add(uri);
		ids.add(id);
		resultCodes.add(result);
	}

};
