/*
 * Converts an absolute file path into a path relative to the storage volume it lies under. One
 * shared instance, made by getInstance, wraps a StorageList. The first convert call builds the
 * ordered list of volume roots through initMountedVolumePaths, and later calls reuse that list.
 * Roots are tried in order and the first prefix match is stripped, so the ordering decides which
 * root wins.
 */
package com.drarivik.ShouJiKongService.localmedia.image.albumclassify;

import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.StorageList;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 可能获取的多个存储路径封装工具类
 *
 */
public class MountedVolumePathsTool {

	private static MountedVolumePathsTool sInstance;

	/**
	 * 以"/"结尾, 其他路径按照路径长度依次递减; primary路径排在最前, 或者排在以它开头的路径之后
	 */
	private List<String> mMountedVolumePaths;
	private StorageList mStorageList;

	/**
	 * Synchronized so that concurrent first calls create a single instance; ctx is used only on
	 * the first call.
	 */
	public static synchronized MountedVolumePathsTool getInstance(final Context ctx) {
		if (sInstance == null) {
			sInstance = new MountedVolumePathsTool(ctx);
		}
		return sInstance;
	}

	private MountedVolumePathsTool(Context ctx) {
		mStorageList = new StorageList(ctx);
	}
	
	public String convert2RelativePathForSdcardRootPath(String path) {
		String relativePath = null;
		if (!TextUtils.isEmpty(path)) {
			if (mMountedVolumePaths == null) {
				initMountedVolumePaths();
			}
			// A non-empty path with no separator at all returns null.
			int len = path.lastIndexOf(File.separator);
			if (len >= 0 && path.length() >= len + 1) {
				if (mMountedVolumePaths != null && !mMountedVolumePaths.isEmpty()) {
					relativePath = path;
					for (String volumePath : mMountedVolumePaths) {
						if (path.startsWith(volumePath)) {
							relativePath = path.substring(volumePath.length());
							break;
						}
					}
					// Example: root /storage/emulated/0/ and path /storage/emulated/0/DCIM/a.jpg
					// give DCIM/a.jpg/. The root itself gives /. A path under no root keeps its
					// full text plus a trailing separator.
					relativePath = "".equals(relativePath) ? File.separator : relativePath + File.separator;
				} else {
					relativePath = path;
				}
			}
		}

		return relativePath;
	}

	private synchronized void initMountedVolumePaths() {
		List<String> outPaths = new ArrayList<String>();
		String primaryStoragePath = Environment.getExternalStorageDirectory().getPath();
		try {
			List<String> volumePaths = mStorageList.getMountedVolumePaths();
			if (volumePaths != null && !volumePaths.isEmpty()) {
				// Primary is taken out here so it can be put back at a fixed place once the other
				// roots are sorted longest first.
				volumePaths.remove(primaryStoragePath);
				Collections.sort(volumePaths, new Comparator<String>() {
					@Override
					public int compare(String obj1, String obj2) {
						// 按路径长度从大到小排序
						return obj1.length() > obj2.length() ? -1 : (obj1.length() < obj2.length() ? 1 : 0);
					}
				});
				boolean containPathstart = false;
				for (String volumePath : volumePaths) {
					if (volumePath.startsWith(primaryStoragePath)) {
						containPathstart = true;
						break;
					}
				}
				// If some volume lies under primary, primary goes last so that the deeper root is
				// matched and stripped first.
				if (containPathstart) {
					outPaths.addAll(volumePaths);
					outPaths.add(primaryStoragePath);
				} else {
					outPaths.add(primaryStoragePath);
					outPaths.addAll(volumePaths);
				}
			} else {
				outPaths.add(primaryStoragePath);
			}

			List<String> paths = new ArrayList<String>();
			for (String path : outPaths) {
				if (TextUtils.isEmpty(path)) {
					continue;
				}

				if (!path.endsWith(File.separator)) {
					path += File.separator;
					paths.add(path);
				} else {
					paths.add(path);
				}
			}
			outPaths = paths;
		} catch (Exception e) {

			// Any failure falls back to the primary root alone.
			outPaths.clear();
			outPaths.add(primaryStoragePath + File.separator);
		}

		mMountedVolumePaths = outPaths;
	}

}
