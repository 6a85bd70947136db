/*
 * Saves one finished send as history: a parent record with per-type counts and a preview
 * thumbnail, then one file row per image, video, music track and app, keyed by that record's
 * index. The thumbnail is the first non-empty real thumb path among the images, or else among the
 * videos. The file rows are written in one FileHistoryTable transaction; the parent record is
 * written before it and outside it. hasHistory reads both tables back for an id.
 */
package com.drarivik.transfer.transfer.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.TaskState;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.history.processor.SendHistoryProcessor;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.AppProcessor;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 发送记录操作 TODO文件个数有0的是否需要存已发送记录
 * 
 */
public class SendHistoryHelper {

	public SendHistoryHelper() {
	}

	/**
	 * @return 如果查找到了返回第一张图片RealThumbPath 如果在图片里找不到,在视频里找
	 */
	private synchronized static String findThumbPath(TransferData transferData) {
		// Music and apps are never searched, so a send of only those gets a null thumb path; null
		// beans and empty paths are skipped.
		String thumbPath = null;
		// find one image thumb path ONLY!
		List<ImageBean> imageBeans = transferData.getImages();
		for (ImageBean bean : imageBeans) {
			if (bean != null) {
				String _path = bean.getRealThumbPath();
				if (!TextUtils.isEmpty(_path)) {
					thumbPath = _path;
					break;
				}
			}
		}
		if (thumbPath == null) {
			// find one VIDEO thumb path ONLY!
			List<VideoBean> videoBeans = transferData.getVideos();
			for (VideoBean bean : videoBeans) {
				if (bean != null) {
					String realPath = bean.getRealThumbPath();
					if (!TextUtils.isEmpty(realPath)) {
						thumbPath = realPath;
						break;
					}
				}
			}
		}
		return thumbPath;
	}

	public static boolean addHistory(Context context, long recordTime,
			String deviceName, TransferData transferData) {

		// These counters, not the list sizes, decide whether anything is saved and what the parent
		// record stores.
		int numOfImage = transferData.getImageCount();
		int numOfVideo = transferData.getVideoCount();
		int numOfAudio = transferData.getMusicCount();
		int numOfApp = transferData.getAppCount();

		String thumbPath = findThumbPath(transferData);
		Logger.debug( 
				"TableSendHistoryDataHelper",
				"[addHistory] numOfImage="+numOfImage+", numOfVideo="+numOfVideo+", numOfAudio="+numOfAudio+", numOfApp="+numOfApp+", thumbPath="+thumbPath
				);
				
		// With every count zero nothing is written and the caller gets false.
		if (numOfImage == 0 && numOfVideo == 0 && numOfAudio == 0
				&& numOfApp == 0) {
			Logger.error( 
					"TableSendHistoryDataHelper",
					"[addHistory] Skip for zero files"
					);
			return false;
		}

		long index = SendHistoryProcessor.insertRecord(context, recordTime, deviceName,
				numOfImage, numOfVideo, numOfAudio, numOfApp, thumbPath);
		// A negative index means the parent insert failed; no file rows are written then.
		if (index < 0) {
			Logger.error( 
			"TableSendHistoryDataHelper",
			"[addHistory] failed to insert list data"
			);

			return false;
		}
		// From here on the method returns true even when some file rows fail, since failures are
		// only logged and the transaction is still marked successful.
		FileHistoryTable.beginTransaction(context);
		try {
		// save transferData
		List<ImageBean> imageBeans = transferData.getImages();
		for (ImageBean bean : imageBeans) {
			// (int)index narrows the parent row index used as each file row's key; a row is marked
			// done only when its bean's state is DONE.
			long ret = FileHistoryTable.insertFile(context, (int)index,
					bean.getDisplayName(), 2,
					bean.getSize(), bean.getPath(),
					bean.getRealThumbPath(), null, null, null,
					(bean.getState() == TaskState.DONE));
			if (ret < 0) {
				Logger.error( 
						"TableSendHistoryDataHelper",
						"[addHistory] failed to insert file data => " + bean.getDisplayName()
						);
			}
		}
		List<VideoBean> videoBeans = transferData.getVideos();
		for (VideoBean bean : videoBeans) {
			long ret = FileHistoryTable.insertFile(context, (int)index,
					bean.getDisplayName(), 1,
					bean.getSize(), bean.getPath(),
					bean.getRealThumbPath(), null, null, null,
					(bean.getState() == TaskState.DONE));
			if (ret < 0) {
				Logger.error( 
						"TableSendHistoryDataHelper",
						"[addHistory] failed to insert file data => " + bean.getDisplayName()
						);
			}
		}
		List<MusicBean> musicBeans = transferData.getMusic();
		for (MusicBean bean : musicBeans) {
			// Music rows have no thumbnail and carry artist and album in the extra fields.
			long ret = FileHistoryTable.insertFile(context, (int)index,
					bean.getDisplayName(), 3,
					bean.getSize(), bean.getPath(), null, bean.getArtist(),
					bean.getAlbum(), null, (bean.getState() == TaskState.DONE));
			if (ret < 0) {
				Logger.error( 
						"TableSendHistoryDataHelper",
						"[addHistory] failed to insert file data => " + bean.getDisplayName()
						);
			}
		}
		List<AppBean> appBeans = transferData.getApps();
		for (AppBean bean : appBeans) {
			byte[] iconBytes = null;
			Bitmap bitmap = null;
			// A present icon is cast to BitmapDrawable; otherwise the icon is loaded synchronously
			// on this thread, inside the open transaction.
			if (bean.getIcon() != null) {
				bitmap = ((BitmapDrawable) bean.getIcon()).getBitmap();
			} else {
				bitmap = AppProcessor.getInstance(context).loadAppIconSync(
						bean.getPackageName(), bean.getPath());
			}
			if (bitmap != null) {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument has no effect; with no bitmap the row
				// stores a null icon.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100,
						byteArrayOutputStream);
				iconBytes = byteArrayOutputStream.toByteArray();
			}
			// Apps put their version name in the first extra field and the PNG bytes in the icon
			// field.
			long ret = FileHistoryTable.insertFile(context, (int)index,
					bean.getDisplayName(), 5,
					bean.getSize(), bean.getPath(), null, bean.getVersionName(), null,
					iconBytes, (bean.getState() == TaskState.DONE));
			if (ret < 0) {
				Logger.error( 
						"TableSendHistoryDataHelper",
						"[addHistory] failed to insert file data => " + bean.getDisplayName()
						);
			}
		}
		// Without this call endTransaction rolls back; an exception in any loop skips it, so all
		// file rows are discarded while the parent record, written earlier, remains.
		FileHistoryTable.setTransactionSuccessful(context);
		} finally {
			FileHistoryTable.endTransaction(context);
		}
		return true;
	}

	public static boolean hasHistory(Context context, int deviceId) {
		// True only when both the file table and the record table have rows for the id; either
		// count being zero gives false.
		int numFiles = FileHistoryTable.countFiles(context, deviceId);
		int numRecords = SendHistoryProcessor.countRecords(context, deviceId);
		if (numFiles > 0 && numRecords > 0) {
			return true;
		} else {
			return false;
		}
	}

}
