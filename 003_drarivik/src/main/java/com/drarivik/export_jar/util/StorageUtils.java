/*
 * Picks a storage root the app can read and write, and makes sure a download folder exists under
 * it. getStorageDir tries primary external storage first. If that is unusable, it asks
 * StorageManager for its volume paths by reflection on Ice Cream Sandwich and later, or reads
 * fstab mount lines on older releases, and accepts the first candidate that passes ensureAppDir.
 * If no candidate passes, it falls back to the app's private files directory. The static
 * storageManager and method fields are filled by getSecondaryStorage, and invokeGetVolumePaths
 * depends on that having happened first.
 */
package com.drarivik.export_jar.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.drarivik.AppContextHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StorageUtils {
    /**
     * Always builds the path under primary external storage, independent of whichever root
     * getStorageDir would choose.
     */
    public static String getDownloadApkDir() {
        Environment.getExternalStorageDirectory();
        return Environment.getExternalStorageDirectory() + "/ShouJiKong/Downloadapk";
    }

	private static int BUFFER_SIZE = 1048576;

	// StorageManager and its hidden volume methods, looked up by reflection
	private static Object storageManager = null;
	/**
	 * These stay null until getSecondaryStorage runs, and invokeGetVolumePaths returns null while
	 * they are null.
	 */
	private static Method volumePathsMethod = null;
	private static Method volumeStateMethod = null;
	
	/**
	 * The private files directory used as the last resort is returned without the read and write
	 * checks the other candidates get.
	 */
	public static File getStorageDir() {
		File dir = Environment.getExternalStorageDirectory();
        // Primary storage is rejected if it is null, unreadable or unwritable; any one of these
        // triggers the fallback search.
        if (dir == null || !dir.canRead() || !dir.canWrite()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                dir = getSecondaryStorage();
            } else {
                dir = findFstabStorage();
            }
            if (dir == null || !dir.canRead() || !dir.canWrite()) {
            	dir = AppContextHolder.context.getFilesDir();
            }
        }
        return dir;
	}

	/**
	 * Returns true only if the directory exists and is readable, a probe file can be created and
	 * deleted in it, and the download subfolder exists at the end. For "/mnt/sdcard2" it makes
	 * sure "/mnt/sdcard2/ShouJiKong/Downloadapk" exists; any exception yields false.
	 */
	private static boolean ensureAppDir(String absolutePath) {
		try {
			File dir = new File(absolutePath);
			if (!dir.exists() || !dir.isDirectory() || !dir.canRead())
				return false;
			File test = new File(dir, ".nomedia_" + System.currentTimeMillis());
			// Any existing file with the probe name is renamed aside by appending "0", so
			// createNewFile below really creates a new file.
			while (test.exists()) {
				test.renameTo(new File(dir, test.getName() + "0"));
			}
			test.createNewFile();
			// The probe existing after createNewFile proves write access; it is deleted so no
			// trace is left.
			if (test.exists()) {
				test.delete();
			} else {
				return false;
			}
			dir = new File(absolutePath + "/ShouJiKong/Downloadapk");
			if (!dir.exists()) {
				File parentDir = dir.getParentFile();
				if (!parentDir.exists() && !parentDir.mkdir()) {
					parentDir.mkdir();
				}
				if (!dir.mkdir()) {
					dir.mkdir();
				}
			}
			// A plain file sitting at the folder path is deleted and replaced by a directory.
			if (dir.exists() && !dir.isDirectory()) {
				if (dir.delete()) {
					if (!dir.mkdir()) {
						dir.mkdir();
					}
				}
			}
			if (!dir.exists()) {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
    /**
     * Walks the volume paths, skipping null entries, the primary storage and any volume whose
     * state is not mounted, and returns the first one ensureAppDir accepts. Any reflection or
     * invocation error ends the scan with null.
     */
    private static File getSecondaryStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Context context = AppContextHolder.context;
            storageManager = context.getSystemService(Context.STORAGE_SERVICE);
    		try {
    			volumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
    			volumeStateMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
    			String[] paths = invokeGetVolumePaths();
    			if (paths != null) {
					for (int i = 0; i < paths.length; i++) {
						if (paths[i] == null
								|| paths[i].equals(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()))
							continue;
						Object volumeState = volumeStateMethod
								.invoke(storageManager, paths[i]);
						if (!volumeState.equals(Environment.MEDIA_MOUNTED)) {
							continue;
						}
						File dir = new File(paths[i]);
						if (ensureAppDir(dir.getAbsolutePath()))
							return dir;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        return null;
    }
    
    /**
     * Returns null when the reflected fields are unset or the call throws one of the caught
     * exceptions; a failed String[] cast is not caught here and reaches the caller's catch.
     */
    private static String[] invokeGetVolumePaths() {
    	Object object;
        String[] strings = null;
        if (volumePathsMethod != null && storageManager != null) {
            try {
            	object = volumePathsMethod.invoke(storageManager, new Object[0]);
                strings = (String[]) object;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return strings;
        }
        return null;
    }

    /**
     * Tried in this order; later files are read only if the earlier ones yield no usable mount
     * point.
     */
    private final static String[] FSTAB_PATHS = {
    		"/etc/vold.fstab",
			"/etc/internal_sd.fstab",
			"/etc/external_sd.fstab" };
    
	private static File findFstabStorage() {
		BufferedReader br = null;
		try {
			// Mount lines look like "dev_mount sdcard /mnt/sdcard ...", so the third field is the
			// mount point. A missing file is skipped and the next one is tried.
			for (String fstabPath : FSTAB_PATHS) {
				if (!new File(fstabPath).exists()) continue;
				br = new BufferedReader(new FileReader(fstabPath));
				String line = null;
				while ((line = br.readLine()) != null) {
					if (!line.startsWith("#") && line.contains("dev_mount") && line.contains("sdcard")) {
						// Splitting on runs of tabs and spaces after trim lets fields be separated
						// by mixed whitespace; lines with fewer than three fields are skipped.
						String[] elements = line.trim().split("[\t ]+");
						if (elements.length < 3) continue;
						String mountPoint = elements[2];
						if (Environment.getExternalStorageDirectory().getAbsolutePath()
								.equals(mountPoint))
								continue;
						File dir = new File(mountPoint);
						if (ensureAppDir(dir.getAbsolutePath())) {
							return dir;
						}
					}
				}
				// Each reader is closed before the next file is opened; the finally block closes
				// the last one, including when a mount point is returned partway through a file.
				br.close();
			}
			return null;
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
}
