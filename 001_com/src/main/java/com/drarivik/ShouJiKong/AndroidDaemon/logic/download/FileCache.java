/*
 * Keeps a size-capped file cache, judging free space on the SD card or, when none is mounted, on
 * the data partition. writeFile checks that space and the shared byte total in cacheSize; past
 * either limit, makeRoom first deletes roughly the oldest 40% of files in the target's directory.
 * trimCache walks fourteen fixed subdirectories, adds every file's size to cacheSize and collects
 * files more than fifteen days old. It then deletes those in collection order until the total
 * falls below a margin under the cap. touchFile makes a file count as newest for both kinds of
 * deletion.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.os.Environment;
import android.os.StatFs;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheStorage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

public class FileCache {
	/**
	 * Integer division truncates, so 1,572,864 bytes counts as 1 MB.
	 */
	private static int BYTES_PER_MB = 1024 * 1024;
	// 下限
	private static int MIN_FREE_SD_MB = 1;
	/**
	 * Used only when no SD card is mounted; hasEnoughSpace needs strictly more than this, so
	 * exactly 3 MB free fails.
	 */
	private static int MIN_FREE_DATA_MB = 3;
	// 缓存容量上限, 单位mb
	private int maxCacheMb = 34;
	/**
	 * 15 days is 1,296,000,000 ms, which still fits in an int.
	 */
	private static int MAX_FILE_AGE_MS = 15 * 24 * 60 * 60 * 1000;
	/**
	 * Running cache size in bytes, kept in the timestamp field; static, so every caller shares the
	 * one total.
	 */
	public volatile static TimeHolder cacheSize = new TimeHolder();
	private static FileCache instance = null;

	/**
	 * The cap is fixed when the instance is built: 34 MB with a mounted card, 4 MB without; later
	 * mount changes do not alter it.
	 */
	private FileCache() {
		if (isSdCardMounted()) {
			this.maxCacheMb = 34;
		} else {
			this.maxCacheMb = 4;
		}
	}

	public synchronized static FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	/**
	 * 判断sd卡是否可用
	 */
	public boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		return null != state && state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取sd卡剩余空间, 单位mb
	 * 
	 * @return 剩余空间大小
	 */
	private int getSdFreeMb() {
		int sdFreeMb = 0;
		File sdDir = Environment.getExternalStorageDirectory();
		if (null == sdDir) {
			sdFreeMb = 0;
		} else {
			StatFs sdSt = new StatFs(sdDir.getPath());
			// Multiplied in double so large block counts cannot overflow int, then truncated; e.g.
			// 4096-byte blocks × 1000 free = 4,096,000 bytes → 3 MB.
			sdFreeMb = (int) (sdSt.getBlockSize()
					* (double) sdSt.getAvailableBlocks() / BYTES_PER_MB);
		}
		return sdFreeMb;
	}

	/**
	 * 获取数据存储目录剩余空间，单位mb
	 * 
	 * @return 剩余空间大小
	 */
	public static long getDataFreeMb() {
		long freeMb = 0;
		File dataDir = Environment.getDataDirectory();
		if (null == dataDir) {
			freeMb = 0;
		} else {
			StatFs dataSt = new StatFs(dataDir.getPath());
			freeMb = ((long) dataSt.getAvailableBlocks() * dataSt.getBlockSize())
					/ BYTES_PER_MB;
		}
		return freeMb;
	}

	/**
	 * 判断是否还有足够的空间写入缓存文件
	 * 
	 * @return 是否有足够的空间
	 */
	public boolean hasEnoughSpace() {
		boolean hasEnough = true;
		if (isSdCardMounted()) {
			hasEnough = getSdFreeMb() > MIN_FREE_SD_MB;
		} else {
			hasEnough = getDataFreeMb() > MIN_FREE_DATA_MB;
		}
		return hasEnough;
	}

	/**
	 * 缓存文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @param buffer
	 *            文件内容数据
	 */
	public void writeFile(String filePath, byte[] buffer) {
		OutputStream fos = null;
		
		try {
			// Writes directly only when free space is above the floor and the total in MB plus one
			// still fits the cap; otherwise makeRoom decides. E.g. cap 34: 33.5 MB gives 33 + 1 =
			// 34, so it writes; 34 MB gives 35, so makeRoom runs.
			boolean hasEnoughSpace = !hasEnoughSpace()
					|| cacheSize.timestamp / BYTES_PER_MB + 1 > maxCacheMb ? makeRoom(filePath) : true;
			
			if (!hasEnoughSpace) {
				return;
			}
			
			// Creates or truncates the file; a missing parent directory throws
			// FileNotFoundException, which is logged as an IOException.
			fos = new BufferedOutputStream(new FileOutputStream(filePath), 1024);
			fos.write(buffer);
			fos.flush();
			cacheSize.timestamp += buffer.length;
		} catch (IOException e) {
			Logger.error("FileCache", e);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Logger.error("FileCache", e);

				}
			}
		}
	}

	/**
	 * 当文件等容量到达限制时，删掉最老的一批
	 * @param filePath
	 *            要写入的文件路径
	 * @return 是否有足够的空间
	 */
	private boolean makeRoom(String filePath)
	{
	    if ((filePath != null) && (filePath.length() > 0))
	    {
	      int i = filePath.lastIndexOf("/");
	      if (-1 == i)
	    	  return hasEnoughSpace();
	      
	      String dirPath = filePath.substring(0, i);
	      if (!dirPath.endsWith(File.separator))
	        dirPath += File.separator;
	      
	      File[] files = new File(dirPath).listFiles();
	      if (files == null)
	    	  return hasEnoughSpace();
	    
	      // If both limits now pass, or the directory is empty, nothing is deleted.
	      if ((hasEnoughSpace() && cacheSize.timestamp / BYTES_PER_MB + 1 <= maxCacheMb) || files.length <= 0)
	    	  return hasEnoughSpace();
	      
	      // 删除最老的40%文件
	      int j = (int)(1.0D + 0.4D * files.length);
	      System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
	      Arrays.sort(files, new FileTimeComparator(this));
	      TimeHolder sizeHolder = cacheSize;
	      // After an ascending-lastModified sort, deletes the first (int)(1 + 0.4 × count) files:
	      // 10 files remove 5 and 1 file removes 1, so at least one always goes.
	      int k = 0;
	      while (k < j)
	      {
	        // Length is read before deleting, because a deleted file reports 0, and it is
	        // subtracted whether or not delete succeeds.
	        sizeHolder.timestamp -= files[k].length();
	        files[k].delete();
	        k++;
	      }
	      // Only free disk space is retested here, not the MB cap.
	      return hasEnoughSpace();
	    }
	    return hasEnoughSpace();
	}

	/**
	 * 遍历目录，获取目录下的全部文件，判断时间，挑出过期的文件
	 * 
	 * @param rootPath
	 *            要遍历的目录
	 * @param maxAgeMs
	 *            缓存最大生命周期
	 * @param reportSize
	 *            累计的缓存大小
	 * @param listExpiredFiles
	 *            过期的文件列表
	 * @return 是否成功遍历目录
	 */
	public static boolean collectExpiredFiles(String rootPath, int maxAgeMs,
			TimeHolder reportSize, LinkedList<String> listExpiredFiles) {
		boolean isDeleted = false;
		if (null == rootPath || null != rootPath && rootPath.length() <= 0) {
			return isDeleted;
		}

		if (rootPath != null && !rootPath.endsWith(File.separator)) {
			rootPath = rootPath + File.separator;
		}
		File dir = new File(rootPath);

		if (null != dir && dir.exists() && dir.isDirectory()) {
			File[] innerFiles = dir.listFiles();
			if (null != innerFiles) {
				for (int i = 0;i < innerFiles.length;i++) {
					File iFile = innerFiles[i];
					if (null == iFile) {
						continue;
					}
					// Every file's size is added to reportSize, expired or not; subdirectories are
					// walked recursively and their return value is ignored.
					if (iFile.isFile()) {
						// 判断文件是否过期
						long tmpTs = java.lang.System.currentTimeMillis();
						// 过期的话添加到文件列表
						if (tmpTs - iFile.lastModified() > maxAgeMs) {
							// Paths go in listFiles order, and deleteOldestFiles later deletes in
							// this order, not by age.
							listExpiredFiles.add(iFile.getAbsolutePath());
						}
						// 累积本级目录所有文件
						reportSize.timestamp += iFile.length();
					} else {
						// 如果是目录，递归查找
						collectExpiredFiles(iFile.getAbsolutePath(), maxAgeMs,
								reportSize, listExpiredFiles);
					}
				}
				isDeleted = true;
			}
		}

		return isDeleted;
	}

	/**
	 * 收集各缓存目录中的过期文件，如果到达缓存容量限制，删除过期文件
	 */
	public void trimCache() {
		if (Environment.getExternalStorageDirectory() == null)
			return;

		try {
			String cacheRootPath = new StringBuilder().append(Environment
					.getExternalStorageDirectory().toString()).append(
					CacheStorage.getCacheRoot()).toString();

			// One list is shared by all fourteen scans, so expired files from earlier directories,
			// starting with detail, are deleted first.
			LinkedList<String> listExpiredFiles = new LinkedList<String>();
			// 遍历目录，获取目录下的全部文件，判断时间，挑出过期的文件
			collectExpiredFiles(new StringBuffer().append(cacheRootPath)
					.append("/detail").toString(), MAX_FILE_AGE_MS, cacheSize,
					listExpiredFiles);
			collectExpiredFiles(new StringBuffer().append(cacheRootPath)
					.append("/tag").toString(), MAX_FILE_AGE_MS, cacheSize,
					listExpiredFiles);
			collectExpiredFiles(new StringBuffer().append(cacheRootPath)
					.append("/recommendation").toString(), MAX_FILE_AGE_MS, cacheSize,
					listExpiredFiles);
			collectExpiredFiles(new StringBuffer().append(cacheRootPath)
					.append("/appicon").toString(), MAX_FILE_AGE_MS, cacheSize,
					listExpiredFiles); 
			collectExpiredFiles(new StringBuffer().append(cacheRootPath)
					.append("/novelicon").toString(), MAX_FILE_AGE_MS, cacheSize,
					listExpiredFiles);
			collectExpiredFiles(new StringBuffer().append(cacheRootPath)
					.append("/catalog").toString(), MAX_FILE_AGE_MS, cacheSize,
					listExpiredFiles);
			collectExpiredFiles(new StringBuffer().append(cacheRootPath)
					.append("/original").toString(), MAX_FILE_AGE_MS, cacheSize,
					listExpiredFiles);
			collectExpiredFiles(new StringBuffer().append(cacheRootPath)
					.append("/pushrecordicon").toString(), MAX_FILE_AGE_MS, cacheSize,
					listExpiredFiles);
			collectExpiredFiles(new StringBuffer().append(cacheRootPath)
					.append("/spoilicon").toString(), MAX_FILE_AGE_MS, cacheSize,
					listExpiredFiles);
			collectExpiredFiles(new StringBuffer().append(cacheRootPath)
					.append("/pushbigicon").toString(), MAX_FILE_AGE_MS, cacheSize,
					listExpiredFiles);
			collectExpiredFiles(new StringBuffer().append(cacheRootPath)
					.append("/pushbigimage").toString(), MAX_FILE_AGE_MS, cacheSize,
					listExpiredFiles);
			collectExpiredFiles(new StringBuffer().append(cacheRootPath)
					.append("/mediatransfer").toString(), MAX_FILE_AGE_MS, cacheSize,
					listExpiredFiles);
			collectExpiredFiles(new StringBuffer().append(cacheRootPath)
					.append("/banner").toString(), MAX_FILE_AGE_MS, cacheSize,
					listExpiredFiles);
			collectExpiredFiles(new StringBuffer().append(cacheRootPath)
					.append("/appcard").toString(), MAX_FILE_AGE_MS, cacheSize,
					listExpiredFiles);

			deleteOldestFiles(listExpiredFiles, cacheSize);
		} catch (Exception e) {
			Logger.error("FileCache", e);
		}
	}
	
	/**
	 * 如果到达缓存容量限制，按列表顺序删除过期文件，直到低于限制
	 * 
	 * @param listExpiredFiles
	 *            过期的文件列表
	 * @param cacheSize2
	 *            累计的缓存大小
	 */
	private void deleteOldestFiles(LinkedList<String> listExpiredFiles,
			TimeHolder cacheSize2) {
		TimeHolder reportSize = cacheSize2;
		// Stops when the list runs out or when total MB plus a margin (10 with a card, 1 without)
		// no longer exceeds the cap. E.g. with a card and a cap of 34, it deletes until the total
		// is under 25 MB. Unexpired files are never deleted here.
		for (int i = 0; i < listExpiredFiles.size()
				&& reportSize.timestamp / BYTES_PER_MB
						+ (isSdCardMounted() ? 10 : 1) > maxCacheMb; i++) {
			File file = new File(listExpiredFiles.get(i));
			if (null != file) {
				// 执行删除，并从缓存大小中减去文件大小
				reportSize.timestamp -= file.length();
				file.delete();
			}
		}
	}
	
	/**
	 * 如果文件存在，则更新文件的修改时间至系统当前时间
	 * @param path
	 * @param fullname
	 */
	public File touchFile(String path, String fullname) {
		long time;	
		
		File innnerFile = new File(path, fullname);
		if (null != innnerFile && innnerFile.exists()) {
			Date date = new Date();
			time = date.getTime();
			// File.setLastModified throws IllegalArgumentException on a negative time. A touched
			// file sorts as newest in FileTimeComparator and restarts its 15-day age in
			// collectExpiredFiles.
			if(time >= 0)
				innnerFile.setLastModified(time);
		}
		return innnerFile;
	}
}
