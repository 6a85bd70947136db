/*
 * Moves files into a bin directory and moves them back again. Each entry is a string made of the
 * original path, "<->", and the bin path. prepareRecycle only adds such entries to a caller's
 * list, and moveToRecycleBin moves one file without recording it. The singleton's pendingDeletes
 * map holds entries in batches keyed by a long. The recover methods restore the batch with the
 * largest key, the restore-all methods restore every batch, and each passes the restored paths to
 * a media scanner. Moves try rename first and fall back to a channel copy.
 */
package com.drarivik.export_jar.media;

import android.content.Context;
import android.os.Environment;

import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.CommonFun;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecycleBin 
{
	
	private static final RecycleBin instance = new RecycleBin();
	private File rootDir = null;
	/**
	 * Public, so batches can be added from outside this class; startScan is the only method here
	 * that locks it. Every restore loop skips a null element.
	 */
	public HashMap<Long, ArrayList<String>> pendingDeletes = new HashMap<Long, ArrayList<String>>();
	/**
	 * Computed once at class load. When external storage reports MEDIA_REMOVED the bin sits under
	 * /data/local/tmp/, otherwise under the external storage root, and later changes of storage
	 * state do not move it.
	 */
	public static final String recycleBinPath = (Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState()) ? "/data/local/tmp/"  : Environment.getExternalStorageDirectory().getPath() ) + "/ShouJiKong/recyclebin";
	
	/**
	 * Returns 0 when rename succeeds or, failing that, when copyFile succeeds, and 1 when both
	 * fail. After the copy fallback the source still exists, which is why each restore deletes the
	 * bin path afterwards.
	 */
	private static int moveFile(String fileSrc, String fileDest) 
	{
		File src = new File(fileSrc);
		src.exists();
		src.canWrite();
                
		File dest = new File(fileDest);
		if (!src.renameTo(dest)) 
		{
			if (!copyFile(fileSrc, dest)) 
			{
				return 1;  
			}
		}
		return 0;
	}
	
	/**
	 * Moves nothing; it only appends the pair to the given list. Returns 3 if the source is
	 * missing, 2 if it is not writable, 0 if recorded. For example, "/sdcard/a.jpg" maps to
	 * recycleBinPath + "/a.jpg.w"; a name already taken gets a number (a.jpg.1.w), so two sources
	 * with the same name keep separate bin paths.
	 */
	public static int prepareRecycle(String src, ArrayList<String> pendingDeletes)
	{
		ensureRecycleDir();
		File s = new File(src);
		if (!s.exists())
		{
			return 3;
		}
		
		if (!s.canWrite())
		{
			return 2;
		}
		
		String activeFile = s.getName();
		
		File dest = new File(recycleBinPath + File.separator + activeFile + ".w");			
		// A name already in the bin or given to an earlier file of this batch gets a number, the
		// one moveToRecycleBin picks when the batch is moved in order.
		boolean taken = true;
		for (int n = 1; taken; n++)
		{
			taken = dest.exists();
			for (String entry : pendingDeletes)
			{
				// Matching the suffix "<->" plus the path compares only the bin side of earlier
				// entries. So a batch holding /a/x.jpg and /b/x.jpg gets x.jpg.w and x.jpg.1.w.
				taken |= entry.endsWith("<->" + dest.getPath());
			}
			if (taken)
			{
				dest = new File(recycleBinPath + File.separator + activeFile + "." + n + ".w");
			}
		}
		pendingDeletes.add(src + "<->" + dest.getPath());
		return 0;
	}
	
	public static RecycleBin getInstance()
	{
		return instance;
	}
	
	/**
	 * Restores only the batch with the largest key. An empty map returns at once, as
	 * Collections.max throws NoSuchElementException on an empty list.
	 */
	public final void recoverLastDeleted(Context ctx)
	{
		if (null == pendingDeletes) 
		{
			return;
		}
		
		try 
		{
			String moveStr = "";
			String nomoveStr = ""; 
			
			ArrayList<String> morefile = new ArrayList<String>();
			
			// The first pass sums the entry counts of all batches and collects their keys, so the
			// result can report what remains once this batch is gone.
			Iterator iter = pendingDeletes.entrySet().iterator();
			int num_before_restore = 0;
			ArrayList<Long> keys = new ArrayList<Long>();
			long key = 0;
			ArrayList<String> value = null;  
			while(iter.hasNext())
			{
				Map.Entry entry = (Map.Entry)iter.next();
				key = (Long) entry.getKey();
				value = (ArrayList<String>)entry.getValue();
				keys.add(key);
				num_before_restore += value.size();
			}		
			if (keys.isEmpty())
			{
				return;
			}
			
			// The largest key is taken as the most recent batch; only that list is restored and
			// removed.
			key = Collections.max(keys);
			ArrayList<String> delpathArrayList = pendingDeletes.get(key);
			
			AppLog.Logger.debug("FileRecyclebin", "delpathArrayList size:" + delpathArrayList.size());
				
			for(int i = 0;i < delpathArrayList.size();i++)
			{
				String deletePath = delpathArrayList.get(i);
				if (deletePath == null) 
				{
					continue;
				}
				
				// Splits at the first "<->": "/sdcard/a.jpg<->/bin/a.jpg.w" gives moveStr
				// "/sdcard/a.jpg" and nomoveStr "/bin/a.jpg.w", so the move runs from nomoveStr
				// back to moveStr.
				int index = deletePath.indexOf("<->");
				moveStr = deletePath.substring(0,index);
				nomoveStr = deletePath.substring(index+3, deletePath.length());
				AppLog.Logger.debug("FileRecyclebin", "moveStr:"+ moveStr + " nomoveStr:" + nomoveStr);
				// Moves the bin file back to the original path, then deletes the bin path in case
				// the copy fallback left it behind. A failed move keeps the bin file.
				if (moveFile(nomoveStr, moveStr) != 0)
				{
					continue;
				}
				instance.deleteRecursive(nomoveStr);
				
				morefile.add(moveStr);  			
			}
			// The batch is removed whether or not every move succeeded; only morefile lists the
			// paths actually moved back.
			pendingDeletes.remove(key);
			
			MediaScanner scan = new MediaScanner(ctx);
			scan.startScanner(morefile, MediaScanner.scannerType.RECOVERIMAGE);
		 	 
			JSONObject result = new JSONObject();
			
			// Counts entries, not restored files. With batches of 3 and 2 entries and the 2-entry
			// batch restored, trash_remain is 5 - 2 = 3, even if one of those 2 moves failed.
			int trash_remain = num_before_restore - delpathArrayList.size();
			result.put("trash_remain", trash_remain);
			JSONArray array = new JSONArray();
			array.put(result);
			
			JSONObject recovery = new JSONObject();
			recovery.put("result_list", array);
			
			AppLog.Logger.debug("FileRecyclebin", "recoverLasttimeDelFileFromRevyclebin result：" + recovery.toString());
			// Sends {"result_list":[{"trash_remain":n}]} as text. A JSONException while building
			// it is only logged, after the files were moved and the batch removed.
			CommonFun.sendStringMessage(24582, recovery.toString());
		}
		catch ( JSONException e) {
			AppLog.Logger.debug("FileRecyclebin", e.toString());
				
		} 
	}
	
	/**
	 * Rescans the bin against its records: of each batch only the entries whose file is in the
	 * bin stay (a file that could not be moved there has nothing to recover), and a batch left
	 * empty is forgotten, so a recover restores and counts only what the bin holds.
	 */
	public final void startScan(Context ctx)
	{
		// Iterator removal on both levels lets the map and each list be pruned in place while they
		// are walked.
		synchronized (pendingDeletes)
		{
			Iterator<Map.Entry<Long, ArrayList<String>>> batches = pendingDeletes.entrySet().iterator();
			while (batches.hasNext())
			{
				ArrayList<String> batch = batches.next().getValue();
				Iterator<String> entries = batch.iterator();
				while (entries.hasNext())
				{
					String entry = entries.next();
					// A null entry, or one without the separator, gets -1 and is dropped like an
					// entry whose bin file is missing.
					int index = entry == null ? -1 : entry.indexOf("<->");
					if (index < 0 || !new File(entry.substring(index + 3)).exists())
					{
						entries.remove();
					}
				}
				if (batch.isEmpty())
				{
					batches.remove();
				}
			}
		}
		AppLog.Logger.debug("FileRecyclebin", "startScan batches:" + pendingDeletes.size());
	}
	
	/**
	 * Returns false for a null or missing path, and the delete result for a plain file. A
	 * directory has its children deleted first, then returns true when a second listing finds
	 * nothing left, otherwise false.
	 */
	public final boolean deleteRecursive(String ff)
	{
		AppLog.Logger.info("FileRecyclebin", " Delete path:" + ff);
		if (null == ff)
		{
			return false;
		}
		
		File f = new File(ff);
		if (!f.exists())
		{
			return false;
		}
		if (f.isDirectory())
		{
			for (File child : f.listFiles())
			{
				if (child.isDirectory())
				{
					deleteRecursive(child.getPath());
				}
				else
				{
					child.delete();
				}
			}

			// Listed again so the directory is deleted and reported done only after its children
			// are really gone.
			File[] child = f.listFiles();
			if (child == null || child.length == 0)
			{
				if (child != null)
				{
					f.delete();
				}
				AppLog.Logger.info("FileRecyclebin", " Delete path Directory ok!");
				return true;
			}
		}
		else
		{
			AppLog.Logger.info("FileRecyclebin", " Delete path file ok!");
			return f.delete();
		}
		
		return false;
	}
	
	/**
	 * Same restore as recoverLastDeleted, but it returns the JSON instead of sending it. A null
	 * ctx or an empty map returns null before anything is touched.
	 */
	public final JSONObject  recoverLastDeletedResult(Context ctx) throws JSONException
	{
		JSONObject recovery = null;
		if(null == ctx)
		{
			return recovery;
		}
		
		recovery = new JSONObject();
		String moveStr = "";
		String nomoveStr = ""; 
		ArrayList<String> morefile = new ArrayList<String>();
		
		Iterator iter = pendingDeletes.entrySet().iterator();
		int num_before_restore = 0;
		ArrayList<Long> keys = new ArrayList<Long>();
		long key = 0;
		ArrayList<String> value = null;  
		while(iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			key = (Long) entry.getKey();
			value = (ArrayList<String>)entry.getValue();
			keys.add(key);
			num_before_restore += value.size();
		}		
		if (keys.isEmpty())
		{
			return null;
		}
				
		key = Collections.max(keys);
		ArrayList<String> delpathArrayList = pendingDeletes.get(key);
		
		AppLog.Logger.debug("FileRecyclebin", "delpathArrayList size:" + delpathArrayList.size());
			
		for(int i = 0;i < delpathArrayList.size();i++)
		{
			String deletePath = delpathArrayList.get(i);
			if (deletePath == null) 
			{
				continue;
			}
			
			int index = deletePath.indexOf("<->");
			moveStr = deletePath.substring(0,index);
			nomoveStr = deletePath.substring(index+3, deletePath.length());
			AppLog.Logger.debug("FileRecyclebin", "moveStr:"+ moveStr + " nomoveStr:" + nomoveStr);
			if (moveFile(nomoveStr, moveStr) != 0)
			{
				continue;
			}
			instance.deleteRecursive(nomoveStr);
			morefile.add(moveStr);				
		}
		pendingDeletes.remove(key);
		// Uses MediaScannerNew with startScannerByPush where recoverLastDeleted uses MediaScanner.
		// The list holds only paths moved back.
		MediaScannerNew scan = new MediaScannerNew(ctx, morefile, MediaScannerNew.ScannerType.RECOVERIMAGE);			
		scan.startScannerByPush();
		
		// Unlike recoverLastDeleted, a JSONException here is not caught; it reaches the caller
		// after the files were moved and the batch removed.
		JSONObject result = new JSONObject();		
		int trash_remain = num_before_restore - delpathArrayList.size();
		result.put("trash_remain", trash_remain);
		JSONArray array = new JSONArray();
		array.put(result);		
		recovery.put("result_list", array);		
		AppLog.Logger.debug("FileRecyclebin", "recoverLasttimeDelFileFromRevyclebin result：" + recovery.toString());		
		
		return recovery;
	}
    

	/**
	 * Deletes the whole bin directory, then forgets every batch. The next prepareRecycle or
	 * moveToRecycleBin recreates the directory through ensureRecycleDir.
	 */
	public final void clearRecycleBin()
	{
		deleteRecursive(recycleBinPath);
		pendingDeletes.clear();

	}
	
	/**
	 * Copies the source into dest with one transferTo call and never removes the source. Returns
	 * false if the source does not exist or any exception is thrown. Both channels are closed in
	 * finally, and a failure to close is only logged.
	 */
	public static boolean copyFile(String src, File dest) 
	{
		boolean retval = false;              
		File sf = new File(src);
		if (sf.exists()) 
		{                
			FileChannel srcChannel = null;
			FileChannel dstChannel = null;
			try 
			{
				srcChannel = new FileInputStream(sf).getChannel();
				dstChannel = new FileOutputStream(dest).getChannel();
				srcChannel.transferTo(0, srcChannel.size(), dstChannel);                
				retval = true;
			} 
			catch (Exception e) 
			{
				AppLog.Logger.debug("FileRecyclebin", e.toString());
			} 
			finally 
			{
				try 
				{
					if(srcChannel!=null)
					{
						srcChannel.close();
					}
					if(dstChannel!=null) 
					{
						dstChannel.close();
					}
				} catch (IOException e) 
				{
					AppLog.Logger.debug("FileRecyclebin", e.toString());
				}
			}
		}
		return retval;
	}
	
	/**
	 * Restores every batch in map iteration order, then clears the map even where moves failed.
	 * The scanner receives only the paths moved back.
	 */
	public final void restoreAll(Context ctx)
	{
		if (null == pendingDeletes)
		{
			return;
		}
		String moveStr = "";
		String nomoveStr = "";
		
		ArrayList<String> morefile = new ArrayList<String>();
		
		
		Iterator iter = pendingDeletes.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			ArrayList<String> delpathArrayList = (ArrayList<String>)entry.getValue();
			
			AppLog.Logger.debug("FileRecyclebin", "delpathArrayList size:" + delpathArrayList.size());
				
			for(int i = 0;i < delpathArrayList.size();i++)
			{
				String deletePath = delpathArrayList.get(i);
				if (deletePath == null) 
				{
					continue;
				}
				
				int index = deletePath.indexOf("<->");
				moveStr = deletePath.substring(0,index);
				nomoveStr = deletePath.substring(index+3, deletePath.length());
				AppLog.Logger.debug("FileRecyclebin", "moveStr:"+ moveStr + " nomoveStr:" + nomoveStr);
				if (moveFile(nomoveStr, moveStr) != 0)
				{
					continue;
				}
				instance.deleteRecursive(nomoveStr);

				morefile.add(moveStr);
			}
		}
		pendingDeletes.clear();
		MediaScanner scan = new MediaScanner(ctx);
		scan.startScanner(morefile, MediaScanner.scannerType.RECOVERIMAGE);
		
	}
	
	/**
	 * Same as restoreAll but scans with MediaScannerNew by push; a null ctx returns before any
	 * file is moved.
	 */
	public final void restoreAllWithNewScanner(Context ctx)
	{
		if (null == ctx)
		{
			return;
		}
		String moveStr = "";
		String nomoveStr = "";	
		
		ArrayList<String> morefile = new ArrayList<String>();		
		
		Iterator iter = pendingDeletes.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			ArrayList<String> delpathArrayList = (ArrayList<String>)entry.getValue();
			
			AppLog.Logger.debug("FileRecyclebin", "delpathArrayList size:" + delpathArrayList.size());
				
			for(int i = 0;i < delpathArrayList.size();i++)
			{
				String deletePath = delpathArrayList.get(i);
				if (deletePath == null) 
				{
					continue;
				}
				
				int index = deletePath.indexOf("<->");
				moveStr = deletePath.substring(0,index);
				nomoveStr = deletePath.substring(index+3, deletePath.length());
				AppLog.Logger.debug("FileRecyclebin", "moveStr:"+ moveStr + " nomoveStr:" + nomoveStr);
				if (moveFile(nomoveStr, moveStr) != 0)
				{
					continue;
				}
				instance.deleteRecursive(nomoveStr);
				morefile.add(moveStr);				
			}
		}
		pendingDeletes.clear();
		MediaScannerNew scan = new MediaScannerNew(ctx, morefile, MediaScannerNew.ScannerType.RECOVERIMAGE);			
		scan.startScannerByPush();
		
	}
	
	/**
	 * Creates the parent chain, then the bin itself. A failed mkdirs is only logged, so callers
	 * continue without an error.
	 */
	public static void ensureRecycleDir() 
	{
		File rv = new File(recycleBinPath);
                
		if (!rv.exists() && !rv.isDirectory()) 
		{
			File fileparent = rv.getParentFile();
			if (!fileparent.exists())
			{
				AppLog.Logger.info("FileRecyclebin", "fileparent is no exists!");
				fileparent.mkdirs();
			}
			if(!rv.mkdirs())
			{
				AppLog.Logger.info("FileRecyclebin", "revyclebinFile mkdirs fail!");	
			}
		}
                
	}
	
	/**
	 * Returns 2 for a null or empty path or an unwritable file. Returns 0 when the file is missing
	 * or was moved or copied, and 1 when both rename and copy fail. Nothing is added to
	 * pendingDeletes.
	 */
	public static int moveToRecycleBin(String src)
	{
		if (null == src || src.length() <= 0)
		{
			return 2;
		}
		ensureRecycleDir();        
		File srcFile = new File(src);
		if (!srcFile.exists())
		{
			return 0;
		}
		
		if (!srcFile.canWrite())	
		{
			return 2;
		}
		
		// Same naming as prepareRecycle: the file name plus ".w" inside the bin, with a number
		// before ".w" when that name is already in the bin, so same-named sources do not collide.
		File dst = new File(recycleBinPath + File.separator + srcFile.getName() + ".w");
		for (int n = 1; dst.exists(); n++)
		{
			dst = new File(recycleBinPath + File.separator + srcFile.getName() + "." + n + ".w");
		}
		// Rename fails across file systems, for example between storage volumes; the copy fallback
		// then leaves the source in place.
		if (srcFile.renameTo(dst))
		{
			AppLog.Logger.info("FileRecyclebin", "MoveToRevyclebin file to fileDest!" + dst);	
		}
		else if (!copyFile(src, dst))
		{
			return 1;
		}
		return 0;
	}
}
