/*
 * Finds writable storage directories: the primary external storage when mounted, plus mount points
 * parsed from the output of the shell mount command. HitPaths and SkipPaths check a directory
 * path, relative to a storage root, against a rule's "|"-joined directory list, HitPaths by exact
 * match and SkipPaths by prefix. Both compare after trimming, lowercasing and adding a trailing
 * slash.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MediaUtils {

	private static MediaUtils sInstance = null;
	
	private MediaUtils() {
	}

	/**
	 * Lazily creates one shared instance; synchronized so concurrent first calls get the same
	 * object.
	 */
	public static synchronized MediaUtils getInstance() {
		if (null == sInstance) {
			sInstance = new MediaUtils();
		}
		return sInstance;
	}
	
	/**
	 * Returns the primary storage first when it is mounted and writable, then each extra mount
	 * point that passes the filters. An IOException or NullPointerException is printed and the
	 * paths found so far are still returned. The reader is closed and the mount process destroyed
	 * in every case.
	 */
	public List<String> getExtSDCardPaths()
	{
		List<String> allPaths = new ArrayList<String>();
		Process process = null;
		BufferedReader bufferedReader = null;
		try{
			String status = Environment.getExternalStorageState();
	        File file = Environment.getExternalStorageDirectory();
	        if(status != null && 
	           status.equals(Environment.MEDIA_MOUNTED) && 
	           file != null && file.exists() && file.isDirectory() && file.canWrite()){
	        	allPaths.add(file.getAbsolutePath());
	        }
	        process = Runtime.getRuntime().exec("mount");
	        InputStream inputStream = process.getInputStream();
	        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	        bufferedReader = new BufferedReader(inputStreamReader);
	        String line = null;
	        while ((line = bufferedReader.readLine()) != null) {
	       
	            // A line is kept only if it mentions fat, fuse or storage and contains none of the
	            // excluded words.
	            if(line.contains("fat") || line.contains("fuse") || line.contains("storage")){        
		            if(!line.contains("secure") && 
		               !line.contains("asec") && 
		               !line.contains("firmware") && 
		               !line.contains("shell") && 
		               !line.contains("obb") && 
		               !line.contains("legacy") &&
		               !line.contains("data")){
	            		// The second space-separated field is taken as the mount point; for a line
	            		// like "X /mnt/ext vfat rw" that is "/mnt/ext".
	            		String[] items = line.split(" ");
	            		if(1 < items.length){
		            		String path = items[1];	            		
		            		if(!path.contains("/") || path.contains("data") || path.contains("Data")){
		            			continue;
		            		}
		            		file = new File(path);
		            		// Comparing against the primary path keeps the primary directory from
		            		// being listed twice.
		            		if(file.exists() && file.isDirectory() && file.canWrite() && !path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
		            			allPaths.add(path);
		            		}
	            		}
		            }
	            }
	        }
		}catch (IOException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		return allPaths;
	}

	/** Directories (relative to the storage root, "|"-joined) a rule collects; a directory matches one of them exactly. */
	public static class HitPaths {
		final String[] paths;

		public HitPaths(String joined) {
			// A null string gives no entries, so match always returns false. The bar is escaped
			// because split takes a regular expression.
			paths = joined == null ? new String[0] : joined.split("\\|");
		}

		/**
		 * The trailing slash makes "Music" and "music/" equal, and it keeps a prefix rule "music/"
		 * from matching "musicbox/".
		 */
		static String norm(String p) {
			p = p.trim().toLowerCase(java.util.Locale.US);
			return p.endsWith("/") ? p : p + "/";
		}

		public boolean match(String relativePath) {
			if (relativePath == null) {
				return false;
			}
			for (String p : paths) {
				// Blank entries are skipped, for example the empty middle entry of "a||b".
				if (p.trim().length() > 0 && test(norm(relativePath), norm(p))) {
					return true;
				}
			}
			return false;
		}

		boolean test(String path, String rule) {
			return path.equals(rule);
		}
	}

	/** Directories a rule leaves out: the directory itself and everything below it. */
	public static class SkipPaths extends HitPaths {
		public SkipPaths(String joined) {
			super(joined);
		}

		@Override
		boolean test(String path, String rule) {
			// A rule "DCIM" matches "dcim/" and "dcim/camera/" but not "dcimx/".
			return path.startsWith(rule);
		}
	}
}
