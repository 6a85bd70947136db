/*
 * Lazily builds and caches the list of mounted storage volume root paths, and uses that list to
 * turn absolute file paths into paths relative to their volume root. The first call to
 * getMountedVolumePaths or convert2RelativePathForSdcardRootPath fills the list from StorageList.
 * Each entry ends with a separator. The list is ordered so that a volume mounted under the
 * external storage directory is tested before that directory itself. There is one process-wide
 * instance per getInstance, and it keeps the Context-built StorageList.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 这是一个工具类，用来对一些与挂载存储卷路径相关的操作提供支持
 * 
 */
public class MountedVolumePathsTool {
	
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static MountedVolumePathsTool sInstance;
	
	private StorageList mStorageList;
	
	private List<String> mMountedVolumePaths;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls ignore the
	 * context argument.
	 */
	public synchronized static MountedVolumePathsTool getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MountedVolumePathsTool(context);
		}
		
		return sInstance;
	}
	
	private MountedVolumePathsTool(Context context) {
		mStorageList = new StorageList(context);
	}
	
	/**
	 * 这个方法用来把普通文件系统的绝对路径(例如：/mnt/sdcard/共享/图片)
	 * 转换成sdcard根缓冲路径(例如：共享/图片/)
	 */
	public String convert2RelativePathForSdcardRootPath(String path) {
		
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		
		String resultPath = path;
		
		// Fills the volume list on first use, so this method works without calling
		// getMountedVolumePaths first.
		if (mMountedVolumePaths == null) {
			initMountedVolumePaths();
		}
    	
		// A path with no separator at all gives null instead of a relative path.
		final int lastSeperatorPos = path.lastIndexOf(File.separator);
		if (lastSeperatorPos < 0) {
			return null;
		}
		
		if (path.length() < lastSeperatorPos + 1) {
			return null;
		}
		
		if (mMountedVolumePaths == null || mMountedVolumePaths.isEmpty()) {
			return path;
		}
		
		// The first prefix that matches wins; for example, with entries ["/mnt/sdcard/"],
		// "/mnt/sdcard/共享/图片" becomes "共享/图片".
		for (String mMountedVolumePath : mMountedVolumePaths) {
			if (path.startsWith(mMountedVolumePath)) {
				resultPath = resultPath.substring(mMountedVolumePath.length());
				break;
			}
		}
		
        // Adds a trailing "/", and the volume root itself becomes "/"; a path under no volume
        // keeps its full text, so "/other/x" becomes "/other/x/".
        if (!"".equals(resultPath)) {
        	resultPath += "/";
        }else {
        	resultPath = "/";
        }
        
		return resultPath;
	}
	
	/**
	 * 初始化挂载卷路径列表，每个路径都以分隔符结尾
	 */
	private synchronized void initMountedVolumePaths() {
		
		List<String> mountedVolumePaths = new ArrayList<String>();
		
		final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		boolean hasSdcard = false;
		
        try {
			List<String> paths;
			
			paths = mStorageList.getMountedVolumePaths();
			
			if (paths != null && !paths.isEmpty()) {
			    // Removes the external storage path from the returned list so it can be placed
			    // first or last below.
			    paths.remove(sdcardPath);
    			// Sorts by length, longest first, so longer and more specific mount points are
    			// tried before shorter ones.
    			Collections.sort(paths, new Comparator<String>() {

					@Override
					public int compare(String str1, String str2) {
						if (str1.length() > str2.length()) {
							return -1;
						}else if(str1.length() < str2.length()){
							return 1;
						}
						
						return 0;
					}
    			});
    			
    			// Checks whether any other volume sits under the external storage path, such as a
    			// card mounted inside it.
    			for (String path : paths) {
					if (path.startsWith(sdcardPath)) {
						hasSdcard = true;
						break;
					}
				}
    			
    			// When a volume sits under the external storage path, that path goes last so the
    			// nested volume's longer prefix matches first; otherwise it goes first.
    			if (hasSdcard) {
    				mountedVolumePaths.addAll(paths);
    				mountedVolumePaths.add(sdcardPath);
    			}else {
    				mountedVolumePaths.add(sdcardPath);
    				mountedVolumePaths.addAll(paths);
    			}
			}else {
				mountedVolumePaths.add(sdcardPath);
			}
			
			final List<String> resultPaths = new ArrayList<String>();
			
			// Empty entries are dropped, and every other entry gets a trailing separator so that
			// prefix tests match only whole directory names.
			for (String path : mountedVolumePaths) {
				if (TextUtils.isEmpty(path)) {
					continue;
				}
				
				if (path.endsWith(File.separator)) {
					resultPaths.add(path);
				}else {
					resultPaths.add(path + File.separator);
				}
			}
			
			mountedVolumePaths = resultPaths;
		}catch (Exception e) {
			//容错处理
			mountedVolumePaths.clear();
			// If anything fails, the list falls back to just the external storage path with a
			// separator.
			mountedVolumePaths.add(sdcardPath + File.separator);
		}
        
        mMountedVolumePaths = mountedVolumePaths;
	}
	
	public List<String> getMountedVolumePaths() {
		if (mMountedVolumePaths == null) {
			initMountedVolumePaths();
		}
		
		return mMountedVolumePaths;
	}
}
