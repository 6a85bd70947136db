/*
 * Picks a directory for downloads: primary external storage, a removable SD card, or the
 * app-private files folder. On Ice Cream Sandwich and later, the card is found by calling the
 * storage service's getVolumePaths and getVolumeState through reflection; on older releases, by
 * parsing vold fstab files. In both cases a candidate is accepted only after prepareDownloadDir
 * shows it is writable and creates its ShouJiKong/Downloadapk subfolder. getExternalSdCardDir
 * stores the reflective handles in static fields that getVolumePaths reads, so getVolumePaths
 * returns null until getExternalSdCardDir has run.
 */
package com.drarivik.transfer.transfer.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.drarivik.transfer.KApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtils {
    private static int oneMegabyte = 1024 * 1024;
    /**
     * These are tried in this order, and the first one listing a usable non-primary sdcard mount
     * wins.
     */
    private static final String[] fstabPaths = {
        "/etc/vold.fstab", "/etc/internal_sd.fstab", "/etc/external_sd.fstab"
    };
    
    /**
     * Shared by getExternalSdCardDir and getVolumePaths, and overwritten on each
     * getExternalSdCardDir call.
     */
    private static Object storageService = null;
    private static Method getVolumePathsMethod = null;
    private static Method getVolumeStateMethod = null;
    
    
    /**
     * Unknown type codes take the default branch and return primary external storage, the same
     * result as 100.
     */
    public static File getStorageDirectory(int type){
    	File defaulDir = Environment.getExternalStorageDirectory();
    	File dir = defaulDir;
    	switch(type){
    	case 100: // 主存储
    		dir = Environment.getExternalStorageDirectory();
    		break;
    	case 101: // 外置sd卡，找不到时用主存储
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
    			dir = getExternalSdCardDir(); 
    		}else{
    			dir = getSecondaryStorageDir();
    		}
    		// Both lookups return null when no card passes prepareDownloadDir, so type 101 then
    		// falls back to primary storage.
    		if(null==dir){
    			dir = defaulDir;
    		}
    		break;
    	case 102: // 应用私有目录
    		dir = KApplication.getInstance().getFilesDir();
    		break;
    	default:
    		break;
    	
    	}
    	return dir;
    }
    
    /** 
     * 获取外置sd卡路径
     *
     * @return  应该就一条记录或null 
     */  
	public static File getExternalSdCardDir() {
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			storageService = KApplication
					.getInstance().getSystemService(Context.STORAGE_SERVICE);
			try {
				// Both methods are looked up by name at runtime; if either is absent, the
				// exception is caught below and null is returned.
				getVolumePathsMethod = storageService.getClass().getMethod(
						"getVolumePaths");
				getVolumeStateMethod = storageService.getClass().getMethod(
						"getVolumeState", new Class[] { String.class });

				String[] paths = getVolumePaths();
				if (null != paths) {
					for (int i = 0; i < paths.length; i++) {
						// Skips the primary storage path and any volume whose state is not
						// "mounted", such as an unmounted or removed card.
						if (null != paths[i]
								&&
								// 不是主目录
								!paths[i].equals(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath())
								// 已挂载
								&& getVolumeStateMethod
										.invoke(storageService, paths[i])
										.equals("mounted")) {
							File sdCardDir = new File(paths[i]);
							// A mounted card that cannot be written to or prepared is passed over,
							// and the loop tries the next path.
							if(prepareDownloadDir(sdCardDir.getAbsolutePath()))
								return sdCardDir;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

    /** 
     * 从fstab文件中获取外置sd卡路径
     *
     * @return  应该就一条记录或null 
     */  
    public static File getSecondaryStorageDir(){
        BufferedReader fopen = null;
        File sdCardDir =null;
        try {
            // A missing fstab file is skipped and the next path is tried.
            for (String fstabPath : fstabPaths) {
                if (!new File(fstabPath).exists()) continue;
                fopen = new BufferedReader (new FileReader(fstabPath));
                while (true) {
                String line=fopen.readLine();
                if (line==null) break;
 
                // Lines starting with # are fstab comments.
                if (line.startsWith("#")) continue;
 
                if (line.contains("dev_mount") && line.contains("sdcard")) {
                    // For example, a line "dev_mount sdcard /mnt/sdcard auto ..." splits on tabs
                    // and spaces into tokens, and index 2, "/mnt/sdcard", is the mount point.
                    String[] parts = line.trim().split("[\t ]+");
                    // Lines with fewer than three tokens have no mount point and are skipped.
                    if (parts.length < 3) continue;
                    String mountPoint = parts[2];
 
                    // The primary storage mount is excluded, so only a secondary card can be
                    // returned.
                    if (!Environment.getExternalStorageDirectory().getAbsolutePath().equals(mountPoint))
                    {
                        sdCardDir = new File(mountPoint);
                        if(prepareDownloadDir(sdCardDir.getAbsolutePath())){
                            fopen.close();
                            return sdCardDir;
                        }
                    }
                }
                }
                // Closed before moving on to the next fstab file; the finally block closes the
                // reader if an exception interrupts reading.
                fopen.close();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally{
            try {
                if(null!=fopen)
                    fopen.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String[] getVolumePaths() {
        String[] paths = null;
        // Both handles are set only by getExternalSdCardDir; until then, null is returned without
        // any call.
        if (getVolumePathsMethod != null && storageService != null) {
            try {
				paths = (String[]) getVolumePathsMethod.invoke(storageService);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
        }
        return paths;
    }

    /**
     * Returns true only when hostDirPath is an existing readable directory, a probe file can be
     * created in it, and hostDir/ShouJiKong/Downloadapk ends up existing. Any exception is printed
     * and gives false.
     */
    public static boolean prepareDownloadDir(String hostDirPath){
    	try{
	        File hostDir = new File(hostDirPath);
	        if(null!=hostDir && hostDir.exists() && hostDir.isDirectory() && hostDir.canRead()) {
	            File downloadDir = null;
	            // 先确认目录可写
	            File fileCanWrite = new File(hostDir, ".nomedia_"+System.currentTimeMillis());
	            while (fileCanWrite.exists()) {
	                fileCanWrite.renameTo(new File(hostDir, fileCanWrite.getName()+"0"));
	            }
	            // A failed write either throws, which is caught below, or leaves no probe file;
	            // both cases end in false.
	            fileCanWrite.createNewFile();
	            if (fileCanWrite.exists()) {
	                fileCanWrite.delete();
	                // The parent ShouJiKong folder is created first because mkdir creates only one
	                // level.
	                downloadDir = new File(hostDirPath+"/ShouJiKong/Downloadapk");
	                if (!downloadDir.exists()) {
	                    File parentFile = downloadDir.getParentFile();
	                    if(!parentFile.exists()){
	                        if (!parentFile.mkdir()) {
	                            parentFile.mkdir();
	                        }
	                    }
	                    if (!downloadDir.mkdir()) {
	                        downloadDir.mkdir();
	                    }
	                }
	                // A plain file sitting on the Downloadapk path is deleted and replaced with a
	                // directory.
	                if (downloadDir.exists() && !downloadDir.isDirectory()) {
	                    if (downloadDir.delete()) {
	                        if (!downloadDir.mkdir()) {
	                            downloadDir.mkdir();
	                        }
	                    }
	                }
	                if (downloadDir.exists()) {
	                    return true;
	                }
	            }
	        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        return false;
    }
}
