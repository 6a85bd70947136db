package com.drarivik.ShouJiKongService.server.v2.stub.image;

import com.drarivik.ShouJiKongService.core.media.MediaScanListener;
import com.drarivik.ShouJiKongService.core.media.MediaScanner2;
import com.drarivik.ShouJiKongService.prefs.ExportImagePreferences;

import java.util.ArrayList;
import java.util.Vector;

/**
 * handle MediaScanner2 callback(batch cases)
 *
 */
class ThumbnailBatchListener implements MediaScanListener {
	private static final int CMD_ON_IMAGE_METADATA_CHANGED = 24578;
	private static final int CMD_ON_IMAGE_SCAN_STARTED = 24580;
	private static final int CMD_ON_NEW_IMAGE_DETECTED = 24581;

	ImageManager2 server;
	public final String tag;
	/**
	 * Selects the branch onScanFinished takes. It starts as the scan-started code, so added-image
	 * results are sent until it is reassigned.
	 */
	private int command = CMD_ON_IMAGE_SCAN_STARTED;

	public ThumbnailBatchListener(ImageManager2 server){
		this.server = server;
		tag = ThumbnailBatchListener.class.getSimpleName();
	}

	@Override
	public final void onScanFinished(MediaScanner2 mediaScanner) {

		Vector<Long> ids = mediaScanner.getIds();
		Vector<Integer> resultCodes = mediaScanner.getResultCodes();
		ArrayList<String> paths = mediaScanner.getPaths();

		// Scan-started and new-image results go to the client in one batch, and their ids are then
		// appended to the stored id list.
		if (command == CMD_ON_IMAGE_SCAN_STARTED || command == CMD_ON_NEW_IMAGE_DETECTED) {
			server.sendAddImageResultAsync(command, ids, resultCodes, paths);
			
			// The finally block saves the buffer even if a lookup throws partway, so ids appended
			// before the failure are kept.
			try {
				// 读取之前的缓存
				String idKey = ExportImagePreferences.getString(ExportImagePreferences.idKey, "");
				// An empty stored value leaves the current sharedBuffer as it is rather than
				// resetting it.
				if (idKey.length() > 0) {
					ImageManager2.sharedBuffer = new StringBuffer(ExportImagePreferences.getString(ExportImagePreferences.idKey, ""));
				}
				// Each id is appended as "id:", so ids 5 and 7 add "5:7:".
				for (int i = 0; i < ids.size(); i++) {
					long id = ids.get(i);
					ImageInfo2 it = server.findImageById(id);
					if (it == null)
						continue;
					// 缓存该imageId
					ImageManager2.sharedBuffer.append(it.id + ":");
				}
			} catch (Exception e) {
			} finally {
				// 更新缓存
				ExportImagePreferences.putString2(ExportImagePreferences.idKey, ImageManager2.sharedBuffer.toString());
			}

			return;
		}

		// Metadata changes send one info packet per image. Ids that no longer resolve to an image
		// are skipped.
		if (command == CMD_ON_IMAGE_METADATA_CHANGED) {
			for (int i = 0; i < ids.size(); i++) {
				long id = ids.get(i);
				if (i == -1)
					continue;

				ImageInfo2 it = server.findImageById(id);
				if (it != null) {
					ImageManager2.sendSingleImageInfo(command, it);
				}
			}
		}

	}

}
