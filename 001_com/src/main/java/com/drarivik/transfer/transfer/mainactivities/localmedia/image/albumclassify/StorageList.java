package com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify;

import android.content.Context;
import android.os.Environment;

import com.drarivik.transfer.transfer.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes mounted now: the primary external storage and, when present, the SD card.
 */
public class StorageList {
	private final Context context;

	public StorageList(Context context) {
		this.context = context;
	}

	public List<String> getMountedVolumePaths() {
		List<String> paths = new ArrayList<String>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			paths.add(Environment.getExternalStorageDirectory().getPath());
		}
		File sdcard = StorageUtils.getExternalSdCardDir();
		if (sdcard != null && sdcard.isDirectory() && !paths.contains(sdcard.getPath())) {
			paths.add(sdcard.getPath());
		}
		return paths;
	}
}
