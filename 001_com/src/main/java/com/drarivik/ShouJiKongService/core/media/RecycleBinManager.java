/*
 * Implements a recycle bin: files move into one directory under Constants.storageRoot, and
 * deletedFilesMap keeps lists of moves so they can be undone. prepareMove checks a file and
 * appends an "original<->bin path" record to a caller's list, and moveToRecycleBin does the rename
 * or copy into the bin. This class never adds to the map; whatever fills it picks the keys, and
 * the single-batch recovery treats the largest key as the latest batch. The recover methods split
 * each record, move the bin file back, delete any copy left behind, drop the batches from the map
 * and pass the restored paths to a media scanner. clearRecycleBin empties both the directory and
 * the map, and the public map is shared by all callers without locking.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;

import com.drarivik.ShouJiKongService.Constants;
import com.drarivik.ShouJiKongService.core.media.MediaScannerType;
import com.drarivik.ShouJiKongService.core.media.MediaScannerNew.ScannerType;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回收站功能类
 */
public final class RecycleBinManager {
	private static final RecycleBinManager sInstance = new RecycleBinManager();

	public static RecycleBinManager getInstance() {
		return sInstance;
	}

	/**
	 * Bin files are named recycleBinPath + "/" + original name + ".w"; a name already taken gets a
	 * number before ".w", so two sources with the same file name keep separate bin files.
	 */
	public static String recycleBinPath = Constants.storageRoot + "/recyclebin";
	// 记录上次删除文件列表的hashMap
	public HashMap<Long, ArrayList<String>> deletedFilesMap = new HashMap<Long, ArrayList<String>>();;

	/*
	 * 恢复上一次删除文件操作
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public final void recoverLastDeleted(Context ctx) {
		if (deletedFilesMap != null) {
			try {
				String moveStr = null;
				String nomoveStr = null;
				ArrayList<String> notifyPath = new ArrayList<String>();
				Set<Entry<Long, ArrayList<String>>> set = deletedFilesMap
						.entrySet();
				Iterator it = set.iterator();
				ArrayList<Long> mKeyList = new ArrayList<Long>();
				long timKey = 0L;
				long key;
				int total = 0;
				// Collects every key and sums all batch sizes so trash_remain can be reported
				// after the newest batch is restored. An empty map returns early, as Collections.max
				// throws NoSuchElementException on an empty key list.
				while (it.hasNext()) {
					Entry<Long, ArrayList<String>> entry = (Entry<Long, ArrayList<String>>) it
							.next();
					key = entry.getKey();
					mKeyList.add(key);
					ArrayList<String> delPathArrayList = entry
							.getValue();
					total = total + delPathArrayList.size();
				}
				if (mKeyList.isEmpty()) {
					return;
				}
				// 恢复最大时间删除的文件
				timKey = (Collections.max(mKeyList));
				// Example: with batches under key 100 (3 records) and key 200 (2 records), total
				// is 5. The key-200 list is restored and trash_remain is 5 - 2 = 3.
				ArrayList<String> delpathArrayList = deletedFilesMap
						.get(timKey);
				LogUtils.Logger.debug("FileRecyclebin", "delpathArrayList size:"
						+ delpathArrayList.size());
				for (int i = 0; i < delpathArrayList.size(); i++) {
					String recoverFilePahtString = delpathArrayList.get(i);
					if (recoverFilePahtString != null) {
						// Each record must contain "<->" as prepareMove writes it: the part before
						// is the original path (moveStr) and the part after is the bin path
						// (nomoveStr).
						int index = recoverFilePahtString.indexOf("<->");
						moveStr = recoverFilePahtString.substring(0, index);
						nomoveStr = recoverFilePahtString.substring(index + 3,
								recoverFilePahtString.length());
						LogUtils.Logger.debug("FileRecyclebin", "moveStr:" + moveStr
								+ " nomoveStr:" + nomoveStr);
						// 将文件移除回收站并扫描增加数据库记录
						if (moveFile(nomoveStr, moveStr) != 0) {
							// A failed move leaves the bin file in place and keeps its path out of
							// the scan list.
							continue;
						}
						// After a rename the bin file is already gone and this delete finds
						// nothing; after the copy fallback it removes the copy source still in the
						// bin.
						sInstance.deleteFile(nomoveStr);
						notifyPath.add(moveStr);
					}
				}
				// The whole batch leaves the map even when some of its moves failed, so those bin
				// files stay on disk with no record.
				deletedFilesMap.remove(timKey);

				// 扫描恢复的文件并添加数据库信息
				new MediaScanner(ctx).startScan(notifyPath,
						MediaScannerType.RECOVERIMAGE);
				// 恢复最后一次文件完成通知
				JSONObject obj = new JSONObject();
				// trash_remain counts the records in the other batches, whatever happened to each
				// move in this one.
				obj.put("trash_remain", (total - delpathArrayList.size()));
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(obj);
				JSONObject resultObj = new JSONObject();
				resultObj.put("result_list", jsonArray);
				LogUtils.Logger.debug("FileRecyclebin", 
						"recoverLasttimeDelFileFromRevyclebin result："
								+ resultObj.toString());
				// Sent under the fixed id 24582. Only JSONException is caught here.
				SocketUtils.sendString(24582,
						resultObj.toString());

			} catch (JSONException e) {
				LogUtils.Logger.debug("FileRecyclebin", e.toString());
			}
		}
		return;
		
	}
	
	/**
	 * Same restore as recoverLastDeleted, but the result JSON is returned instead of sent, and
	 * MediaScannerNew does the scan. A null ctx or an empty map returns null and leaves the map
	 * untouched.
	 */
	@SuppressWarnings("rawtypes")
	public final JSONObject recoverLastDeletedResult(Context ctx) throws JSONException
	{
		JSONObject obj = null;
		if(null == ctx)
		{
			return obj;
		} else 
		{
			obj = new JSONObject();
			String moveStr = null;
			String nomoveStr = null;
			ArrayList<String> notifyPath = new ArrayList<String>();
			Set<Entry<Long, ArrayList<String>>> set = deletedFilesMap
					.entrySet();
			Iterator it = set.iterator();
			ArrayList<Long> mKeyList = new ArrayList<Long>();
			long timKey = 0L;
			long key;
			int total = 0;
			while (it.hasNext()) {
				Entry<Long, ArrayList<String>> entry = (Entry<Long, ArrayList<String>>) it
						.next();
				key = entry.getKey();
				mKeyList.add(key);
				ArrayList<String> delPathArrayList = entry
						.getValue();
				total = total + delPathArrayList.size();
			}
			if (mKeyList.isEmpty()) {
				return null;
			}
			// 恢复最大时间删除的文件
			timKey = (Collections.max(mKeyList));
			ArrayList<String> delpathArrayList = deletedFilesMap
					.get(timKey);
			LogUtils.Logger.debug("FileRecyclebin", "delpathArrayList size:"
					+ delpathArrayList.size());
			for (int i = 0; i < delpathArrayList.size(); i++) {
				String recoverFilePahtString = delpathArrayList.get(i);
				if (recoverFilePahtString != null) {
					int index = recoverFilePahtString.indexOf("<->");
					moveStr = recoverFilePahtString.substring(0, index);
					nomoveStr = recoverFilePahtString.substring(index + 3,
							recoverFilePahtString.length());
					LogUtils.Logger.debug("FileRecyclebin", "moveStr:" + moveStr
							+ " nomoveStr:" + nomoveStr);
					// 将文件移除回收站并扫描增加数据库记录
					if (moveFile(nomoveStr, moveStr) != 0) {
						continue;
					}
					sInstance.deleteFile(nomoveStr);
					notifyPath.add(moveStr);
				}
			}
			// As in recoverLastDeleted, the batch is dropped whether or not every move succeeded.
			deletedFilesMap.remove(timKey);

			// 扫描恢复的文件并添加数据库信息
			new MediaScannerNew(ctx, notifyPath, ScannerType.RECOVERIMAGE).startScan();
					
			// 恢复最后一次文件完成通知
			JSONObject oj = new JSONObject();
			oj.put("trash_remain", (total - delpathArrayList.size()));
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(oj);
			// Here result_list is placed in the returned object itself, which is logged but not
			// sent.
			obj.put("result_list", jsonArray);
			LogUtils.Logger.debug("FileRecyclebin", 
					"recoverLasttimeDelFileFromRevyclebin result："
							+ obj.toString());
		} 
		return obj;
	}

	/*
	 * 恢复全部文件
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public final void recoverAllFiles(Context ctx) {
		// Restores every batch in HashMap iteration order, which is not tied to key order.
		if (deletedFilesMap != null) {
			String moveStr = null;
			String nomoveStr = null;
			ArrayList<String> notifyPath = new ArrayList<String>();
			Set<Entry<Long, ArrayList<String>>> set = deletedFilesMap
					.entrySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				Entry<Long, ArrayList<String>> entry = (Entry<Long, ArrayList<String>>) it
						.next();
				// 恢复指定key的文件列表
				ArrayList<String> delPathArrayList = entry
						.getValue();
				LogUtils.Logger.debug("FileRecyclebin", "delpathArrayList size:"
						+ delPathArrayList.size());
				for (int i = 0; i < delPathArrayList.size(); i++) {
					String recoverFilePahtString = delPathArrayList.get(i);
					if (recoverFilePahtString != null) {
						int index = recoverFilePahtString.indexOf("<->");
						moveStr = recoverFilePahtString.substring(0, index);
						nomoveStr = recoverFilePahtString.substring(index + 3,
								recoverFilePahtString.length());
						LogUtils.Logger.debug("FileRecyclebin", "moveStr:" + moveStr
								+ " nomoveStr:" + nomoveStr);
						// 将文件移除回收站并扫描增加数据库记录
						if (moveFile(nomoveStr, moveStr) != 0) {
							continue;
						}
						sInstance.deleteFile(nomoveStr);
						notifyPath.add(moveStr);
					}
				}
			}
			// 扫描恢复的文件并添加数据库信息
			deletedFilesMap.clear();
			// The map was cleared before the scan, including records whose moves failed; the scan
			// covers only the paths that were moved back.
			new MediaScanner(ctx).startScan(notifyPath,
					MediaScannerType.RECOVERIMAGE);
		}

		return;

	}

	/*
	 * 恢复全部文件并扫描
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public final void recoverAllFilesAndScan(Context ctx) {
		// Same as recoverAllFiles, but the guard is on ctx rather than the map and MediaScannerNew
		// does the scan. A null ctx restores nothing.
		if (null != ctx) {
			String moveStr = null;
			String nomoveStr = null;
			ArrayList<String> notifyPath = new ArrayList<String>();
			Set<Entry<Long, ArrayList<String>>> set = deletedFilesMap
					.entrySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				Entry<Long, ArrayList<String>> entry = (Entry<Long, ArrayList<String>>) it
						.next();
				// 恢复指定key的文件列表
				ArrayList<String> delPathArrayList = entry
						.getValue();
				LogUtils.Logger.debug("FileRecyclebin", "delpathArrayList size:"
						+ delPathArrayList.size());
				for (int i = 0; i < delPathArrayList.size(); i++) {
					String recoverFilePahtString = delPathArrayList.get(i);
					if (recoverFilePahtString != null) {
						int index = recoverFilePahtString.indexOf("<->");
						moveStr = recoverFilePahtString.substring(0, index);
						nomoveStr = recoverFilePahtString.substring(index + 3,
								recoverFilePahtString.length());
						LogUtils.Logger.debug("FileRecyclebin", "moveStr:" + moveStr
								+ " nomoveStr:" + nomoveStr);
						// 将文件移除回收站并扫描增加数据库记录
						if (moveFile(nomoveStr, moveStr) != 0) {
							continue;
						}
						sInstance.deleteFile(nomoveStr);
						notifyPath.add(moveStr);
					}
				}
			}
			// 扫描恢复的文件并添加数据库信息
			deletedFilesMap.clear();
			new MediaScannerNew(ctx, notifyPath, ScannerType.RECOVERIMAGE).startScan();			
		}

	}

	/*
	 * 清空回收站目录
	 */
	public final void clearRecycleBin() {
		// deleteFile also removes the bin directory itself once it is empty; moveToRecycleBin and
		// prepareMove recreate it through ensureRecycleBinDir. The map is cleared even if some
		// files could not be deleted.
		deleteFile(recycleBinPath);
		deletedFilesMap.clear();
	}

	/**
	 * 创建回收站目录
	 */
	public static void ensureRecycleBinDir() {

		// Once the path does not exist the second test adds nothing, so the directory is created
		// only when missing. A failed mkdirs is logged but not reported to the caller.
		File recycleBinFile = new File(recycleBinPath);
		if (!recycleBinFile.exists() && !recycleBinFile.isDirectory()) {
			File fileparent = recycleBinFile.getParentFile();
			if (!fileparent.exists()) {
				LogUtils.Logger.info("FileRecyclebin", "fileparent is no exists!");
				fileparent.mkdirs();
			}
			if (!recycleBinFile.mkdirs()) {
				LogUtils.Logger.info("FileRecyclebin", "revyclebinFile mkdirs fail!");
			}
		}
	}

	/*
	 * 功能描述：删除指定的文件或目录
	 */
	public final boolean deleteFile(String fileName) {
		LogUtils.Logger.info("FileRecyclebin", " Delete path:" + fileName);
		if (null == fileName) {
			return false;
		}
		boolean status = false;
		File file = new File(fileName);
		// A missing path returns false. For a directory, subdirectories are removed depth first
		// and the directory is deleted only when a second listing finds it empty.
		if (file.exists()) {
			if (file.isDirectory()) {// 判断是否是目录
				File[] files = file.listFiles();// 声明目录下所有的文件
				// 遍历目录下所有的文件
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {// 判断是否是文件夹
						deleteFile(files[i].getPath());// 递归调用本方法，然后将该文件夹的路径作为参数传进去，
						continue;// 跳出本次循环
					}
					files[i].delete();// 删除目录下的文件
				}

				File[] files_1 = file.listFiles();
				if (files_1 == null || files_1.length == 0) {
					if (files_1 != null) {
						file.delete();// 删除目录
					}
					status = true;
					LogUtils.Logger.info("FileRecyclebin", " Delete path Directory ok!");
				} else {
					// Anything left inside, such as a file whose delete failed, makes the result
					// false.
					status = false;
				}
			} else {// 如果是文件
				LogUtils.Logger.info("FileRecyclebin", " Delete path file ok!");
				status = file.delete();// 删除文件
			}
		} else {
			status = false;
		}

		return status;

	}

	/*
	 * 移动文件到回收站文件
	 */
	public static int moveToRecycleBin(String fileSrc) {
		// Codes: 0 for a move into the bin, and also for a path that does not exist; 1 when both
		// rename and copy fail; 2 for a null or empty path or a file that is not writable.
		int result = 0; // default
		if (fileSrc != null && fileSrc.length() > 0) {
			ensureRecycleBinDir();
			File file = new File(fileSrc);
			if (file.exists()) {
				if (!file.canWrite()) {
					result = 2;
					return result;
				}
				
				// 文件加名字
				File fileDest = new File(recycleBinPath + File.separator
						+ file.getName() + ".w");
				// A name already in the bin gets a number (a.jpg.1.w, a.jpg.2.w ...), as prepareMove
				// records it, so a same-named file from another folder is not overwritten.
				for (int n = 1; fileDest.exists(); n++) {
					fileDest = new File(recycleBinPath + File.separator + file.getName() + "." + n + ".w");
				}
				// Rename is tried first. When it fails, as File.renameTo can across file systems,
				// the file is copied and the source is left where it was.
				if (file.renameTo(fileDest)) {
					LogUtils.Logger.info("FileRecyclebin", "MoveToRevyclebin file to fileDest!"
							+ fileDest);
					return result;
				} else {
					if (!copyFile(fileSrc, fileDest)) {
						result = 1;
					}
				}
			}
		} else {
			result = 2;
		}
		return result;
	}

	/**
	 * 文件复制
	 * 
	 * @param s
	 *            源文件
	 * @param t
	 *            复制到的新文件
	 */
	public static boolean copyFile(String s, File t) {

		// Copies the whole file with one transferTo call and returns true unless opening or
		// transferring throws; errors on close are only logged. FileOutputStream creates the
		// target or overwrites it.
		File fi = new File(s);
		if (!fi.exists()) {
			return false;
		}
		FileChannel in = null;
		FileChannel out = null;
		try {
			in = new FileInputStream(fi).getChannel();// 得到对应的文件通道
			out = new FileOutputStream(t).getChannel();// 得到对应的文件通道
			in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
		} catch (Exception e) {
			LogUtils.Logger.debug("FileRecyclebin", e.toString());
			return false;
		} finally {

			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}

			} catch (IOException e) {
				LogUtils.Logger.debug("FileRecyclebin", e.toString());
			}

		}
		return true;
	}

	/**
	 * 检查文件，并增加删除列表
	 */
	public static int prepareMove(String fileSrc, ArrayList<String> dellist) {
		// Codes: 3 when the file is missing, 2 when it is not writable, otherwise 0 with one
		// record appended. Nothing is moved here.
		int result = 0;
		ensureRecycleBinDir();
		File file = new File(fileSrc);
		if (!file.exists()) {
			result = 3;
			return result;
		}
		if (!file.canWrite()) {
			result = 2;
			return result;
		}
		File fileDest = new File(recycleBinPath + File.separator
				+ file.getName() + ".w");
		// A name already in the bin or given to an earlier file of this batch gets a number, the
		// one moveToRecycleBin picks when the batch is moved in order.
		boolean taken = true;
		// Example for a.jpg, with a.jpg.w in the bin and a.jpg.1.w already in dellist. At n=1,
		// a.jpg.w is taken, so a.jpg.1.w is tried. At n=2 that name is in dellist, so a.jpg.2.w is
		// tried. At n=3 that name is free and the loop stops.
		for (int n = 1; taken; n++) {
			taken = fileDest.exists();
			for (String entry : dellist) {
				taken |= entry.endsWith("<->" + fileDest.getPath());
			}
			if (taken) {
				fileDest = new File(recycleBinPath + File.separator + file.getName() + "." + n + ".w");
			}
		}
		// The record is "source<->bin path", the form the recover methods split on "<->".
		dellist.add(fileSrc + "<->" + fileDest.getPath());
		return result;
	}

	/**
	 * Moves fileSrc to filedis exactly as given, with no ".w" added. Returns 0 when the rename or
	 * copy succeeds and 1 when the copy fails. The recover methods then keep the bin file.
	 */
	private static int moveFile(String fileSrc, String filedis) {
		int result = 0;
		File file = new File(fileSrc);
		File fileDest;
		file.exists();
		file.canWrite();
		// 不新加".w"
		fileDest = new File(filedis);
		// Unlike moveToRecycleBin, there is no check for a missing source: rename and copy both
		// fail and 1 is returned.
		if (file.renameTo(fileDest)) {
			return result;
		} else if (!copyFile(fileSrc, fileDest)) {
			result = 1; // 操作失败
		}
		return result;
	}

}
