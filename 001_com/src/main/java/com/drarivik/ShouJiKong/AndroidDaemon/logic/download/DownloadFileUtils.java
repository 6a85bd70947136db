/*
 * Static helpers for the file side of an APK download: choosing and preparing the storage folder
 * and target file, checking free space, reading the total length from the response, turning the
 * finished temporary file into the final one, and deleting leftover files. Files live in the
 * folder that CConstant.getDownloadPath returns for a record's storage mode. They use two naming
 * forms, '<id><suffix>' and '<package with dots as underscores>_<id>_<version><suffix>', each with
 * a .apk or .tem suffix. Deletions of the second form and each step of the final rename are
 * reported through InstallReporter instances from ReportManager.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.stat.report.StatRecord;
import com.drarivik.stat.ConnectionStats;
import com.drarivik.stat.InstallReporter;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.ReportManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 下载文件的工具类
 *
 */
public class DownloadFileUtils {
    /**
     * Bytes per megabyte, used by getAvailableMegabytes to convert free bytes.
     */
    private static int MEGABYTE = 1024 * 1024;
    /**
     * 删除指定应用的下载文件
     */
	public static void deleteDownloadFiles(AppInfo request) {
	    if (request != null) {
	        final int appId = request.getId();
			// The storage mode comes from the stored downloading record for this app id, so
			// nothing is deleted when the app has no such record.
			Object result = DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID",
			        appId, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
			DownloadInfo downloadRequst = (result != null) ? (DownloadInfo) result : null;
	    	if(downloadRequst!=null){
		        // The folder depends on the record's storage mode; the loop then removes both the
		        // finished .apk files and the in-progress .tem files.
		        String apkFileFolderStr = CConstant.getDownloadPath(downloadRequst.getApkPathMode());
		        
			    // delete key download files
			    for (int i = 0; i <= 1; i++) {
			        String suffix = ".apk";
			        if (1 == i) {
			            suffix = ".tem";
			        }
			        deleteFilesWithSuffix(request, apkFileFolderStr, suffix);
			    }
	    	}
		}
	}

	public static void deleteFilesWithSuffix(AppInfo request,
			String apkFileFolderStr, String suffix) {
		if (request != null && apkFileFolderStr != null && suffix != null) {
			InstallReporter reporter = ReportManager.getInstance()
			        .getReporter(ReportManager.GLOBAL, "", (byte) 0);
			// First naming form, the bare app id, for example '7.apk' for id 7.
			File dFile = new File(apkFileFolderStr + "/" + request.getId()
			        + suffix);
			if (dFile != null && dFile.exists()) {
			    dFile.delete(); 
			}
			
			String localPath = null;
			String pkName = request.getPkname();
			if(pkName!=null && !pkName.equals("")){
				// Second naming form. Take package 'a.b', id 7, newversioncode 0, versioncode 3
				// and suffix '.apk': this builds '<folder>/a_b_7_3.apk'. A positive newversioncode
				// is used in place of versioncode.
				StringBuffer sb = new StringBuffer(apkFileFolderStr);
				sb.append("/"+pkName.replace('.', '_'));
				sb.append("_"+request.getId());
				if(request.getNewversioncode()>0){
					sb.append("_"+request.getNewversioncode());
				}else{
					sb.append("_"+request.getVersioncode());
				}
				sb.append(suffix);
				localPath = sb.toString();
			}
			
			if (localPath != null) {
				File uFile = new File(localPath);
				if (uFile != null && uFile.exists()) {
				    // Only deletion of the second form is reported, with code "qd" and the bare
				    // file name.
				    if (reporter != null) {
				        String name = localPath.substring(localPath.lastIndexOf("/") + 1, localPath.length());
				        reporter.report("qd", "1", name);
				    }
				    uFile.delete(); 
				}
			}
			
		}
	}
	
	/**
	 * Same two-suffix cleanup as deleteDownloadFiles, but it takes the DownloadInfo record
	 * directly instead of looking it up in the database.
	 */
	public static void deleteRecordFiles(DownloadInfo ri) {
        if (ri != null) {
	        String apkFileFolderStr = CConstant.getDownloadPath(ri.getApkPathMode());
		    // delete key download files
		    for (int i = 0; i <= 1; i++) {
		        String suffix = ".apk";
		        if (1 == i) {
		            suffix = ".tem";
		        }
		        deleteRecordFilesWithSuffix(ri, apkFileFolderStr, suffix);
		    }
		}
	}

	public static void deleteRecordFilesWithSuffix(DownloadInfo ri,
			String apkFileFolderStr, String suffix) {
		if (ri != null && apkFileFolderStr != null && suffix != null) {
			InstallReporter reporter = ReportManager.getInstance()
			        .getReporter(ReportManager.GLOBAL, "", (byte) 0);
			File dFile = new File(apkFileFolderStr + "/" + ri.getAppid()
			        + suffix);
			if (dFile != null && dFile.exists()) {
			    dFile.delete(); 
			}
			
			String localPath =null;
			String pkName = ri.getPkname();
			if(pkName!=null && !pkName.equals("")){
				StringBuffer sb = new StringBuffer(apkFileFolderStr);
				sb.append("/"+pkName.replace('.', '_'));
				sb.append("_"+ri.appid);
				// Unlike deleteFilesWithSuffix, the version part is always the record's
				// versionCode, and the report code is "qc".
				sb.append("_"+ri.versionCode);
				sb.append(suffix);
				localPath = sb.toString();
			}
			
			if (localPath != null) {
				File uFile = new File(localPath);
				if (uFile != null && uFile.exists()) {
				    if (reporter != null) {
				        String name = localPath.substring(localPath.lastIndexOf("/") + 1, localPath.length());
				        reporter.report("qc", "1", name);
				    }
				    uFile.delete(); 
				}
			}
			
		}
	}

	/**
	 * 下载完成，完成System对下载文件的处理
	 */
	public static boolean finishDownload(DownloadInfo ri) {
	    boolean ret = false;
	    if (ri != null) {
	        InstallReporter appReporter = ReportManager.getInstance().getReporter(ri.getPkname(), ri.getAppname(), (byte) 1);
	        InstallReporter globalReporter = ReportManager.getInstance().getReporter(ReportManager.GLOBAL, "", (byte) 0);
	        // localUrl is the temporary .tem path and dUrl the final .apk path of the same record.
	        String localUrl = CConstant.getApkPath(ri, CConstant.EnumSuffixType.GET_TEM_SUFFIX);
	        String dUrl = CConstant.getApkPath(ri, CConstant.EnumSuffixType.GET_APK_SUFFIX);
	        if (localUrl != null && dUrl != null) {
	            File f = new File(localUrl);
	            if (f.exists()) {
	                File toFile = new File(dUrl);
	                // An existing final file is reported together with the current time, then
	                // deleted so that the temporary file can take its name.
	                if (toFile.exists()) {
	                    {
	                        String name = dUrl.substring(dUrl.lastIndexOf("/") + 1, dUrl.length());
	                        long endTime = System.currentTimeMillis();
	                        if (globalReporter != null) {
	                            globalReporter.report("qe", "1", name, "time:" + endTime);
	                        }
	                        if (appReporter != null) {
	                            appReporter.report("qe", "1", name, "time:" + endTime);
	                        }
	                    }
	                    toFile.delete();
	                }
	                {
	                    if (appReporter != null) {
	                        appReporter.report("qe", "2");
	                    }
	                }
	                // Returns true only when this rename succeeds; a missing temporary file or a
	                // failed rename leaves ret false.
	                boolean retValue = f.renameTo(toFile);
	                if (retValue) {
	                    {
	                        if (appReporter != null) {
	                            appReporter.report("qe", "3");
	                        }
	                    }
	                    ret = true;
	                }
	            }
	            else {
	                if (appReporter != null){
	                    // Reaching this branch means the temporary file was missing when the
	                    // download was finished.
	                    appReporter.report("qe", "4");
	                }
	            }
	        }
	    }
	    return ret;
	}

    public static int getAvailableMegabytes(DownloadInfo downloadInfo, ConnectionStats stats) {
        int mAvailable = 0;
        
        final int type = downloadInfo.getApkPathMode();
        // Only storage modes 100 and 101 are measured; any other mode returns 0.
        if ((100 == type)
                || (101 == type)) {
            // 取得存储文件路径
            StatFs stat = new StatFs(StorageUtils.getStorageDir(type, stats).getPath());
            // Worked in doubles and truncated by the int cast: 4096-byte blocks times 262144 free
            // blocks gives 1073741824 bytes, which is 1024 MB.
            double blockSize = stat.getBlockSize();
            double availableBlocks = stat.getAvailableBlocks();
            // 返回可用容量
            mAvailable = (int) (availableBlocks * blockSize / MEGABYTE);
        }
        return mAvailable;
    }

    /**
     * 准备指定下载文件：清理路径、创建文件、续传处理
     */
    private static File prepareDownloadFile(DownloadInfo downloadInfo) {
        // Creates the parent folder and the download folder as needed, retrying each mkdir once.
        // It replaces a plain file sitting at the folder path with a directory. It returns the
        // target path, or null if the folder still does not exist; unlike getDownloadFile, it
        // never switches storage.
        File downloadFile = null;
        if (downloadInfo != null){
	        String downloadPath = CConstant.getDownloadPath(downloadInfo.getApkPathMode());
	        File apkFileFolder = new File(downloadPath);
	        // 创建下载文件夹
	        if (!apkFileFolder.exists()) {
	        	File parentFile = apkFileFolder.getParentFile();
    			if(!parentFile.exists()){
    				boolean res = parentFile.mkdir();
    				if(!res){
    					res = parentFile.mkdir();//重试一次
    				}
    			}
	            boolean res = apkFileFolder.mkdir();
	            if (!res) {
	                res = apkFileFolder.mkdir();//重试一次
	            }
	        }
	        // 处理下载文件夹
	        if (apkFileFolder.exists() && !apkFileFolder.isDirectory()) {
	            // A regular file at the folder path would block downloads, so it is deleted and a
	            // directory is made in its place.
	            boolean res = apkFileFolder.delete();
	            if(res){
	                res = apkFileFolder.mkdir();
	                if(!res){
                        res = apkFileFolder.mkdir();//重试一次
                    }
	            }
	        }
		    if(apkFileFolder.exists()){
		        if (downloadInfo != null) {
		        	// The path is built with the progress-dependent suffix, and the returned File
		        	// is only a path; no file is created here.
		        	String startLoc = CConstant.getApkPath(downloadInfo, CConstant.EnumSuffixType.GET_SUFFIX_BY_DOWNLOAD_PROGRESS);
	                if (startLoc != null){
	                	downloadFile = new File(startLoc);
	                }
				}
		    }
        }
        return downloadFile;
    }
    
    /**
     * 判断并修正存储方式，清理路径、创建文件夹，创建文件、续传处理
     */
    public static File getDownloadFile(DownloadInfo downloadInfo, ConnectionStats stats) throws DownloadException {
    	// The storage mode is settled before any folder work. When the current mode lacks space,
    	// another mode is chosen; if none has room, DownloadException code 3 is thrown. A toast
    	// about the change is shown only when progress is above 0.
    	File downloadFile = null;
    	if (downloadInfo != null) {
    		final String loggerInfo = downloadInfo.getDownlaodurl(); 
            StorageUtils.setLogTag(loggerInfo);
    		// 检查存储空间，修正存储方式       
			final int type = downloadInfo.getApkPathMode(); 
			if (!StorageUtils.hasEnoughSpace(type, downloadInfo, stats)){
				if(!StorageUtils.changeStorageType(downloadInfo, stats)){
					throw new DownloadException(3,
							"download error : all storage not enough or unavailable  curType = " + type);
				}
				if(downloadInfo.getProgress()>0){
				    UiInstance.getInstance().post(new Runnable() {
				        public void run() {
				            Toast.makeText(DaemonApplication.mContext, 
				                    StringRes.download_storage_changed, 
				                    Toast.LENGTH_LONG).show();
				        }
				    });
				}
			}
	        String downloadPath = CConstant.getDownloadPath(downloadInfo.getApkPathMode());
	        File apkFileFolder = new File(downloadPath);
	        // 创建存储数据的文件夹
	        if(!apkFileFolder.exists()){
	        	File parentFile = apkFileFolder.getParentFile();
    			if(!parentFile.exists()){
    				boolean res = parentFile.mkdir();
    				if(!res){
                        // If the parent folder cannot be created, the failure is recorded in stats
                        // and storage is switched before the file is prepared on the new path.
                        if(stats != null){
                        	stats.addEntry(new StatRecord(0, "!parentFile.mkdir()" , loggerInfo));
                        }
    					StorageUtils.changeAvailableStorage(downloadInfo, stats);
    					downloadFile = prepareDownloadFile(downloadInfo);
    					return downloadFile;
    				}else{
    					boolean resMkdir = apkFileFolder.mkdir();
    					if (!resMkdir) {
    						resMkdir = apkFileFolder.mkdir();//重试一次
    					}
    				}
    			}else{
	            boolean res = apkFileFolder.mkdir();
    				if (!res) {
    					res = apkFileFolder.mkdir();//重试一次
    				}
    			}
	        }
	        // Same replacement of a plain file at the folder path as in prepareDownloadFile.
	        if(apkFileFolder.exists() && !apkFileFolder.isDirectory()){
	            boolean res = apkFileFolder.delete();
	            if(res){
	                boolean resMkdir = apkFileFolder.mkdir();
	                if (!resMkdir) {
	                    resMkdir = apkFileFolder.mkdir();//重试一次
	                }
	            }
	        }
		    // When the folder still cannot be created, another storage location is chosen and the
		    // file is prepared there.
		    if(!apkFileFolder.exists()){
		        {
		            if(stats != null){
		            	stats.addEntry(new StatRecord(0, "!apkFileFolder.exists()", loggerInfo));
		            }
		        }
		        StorageUtils.changeAvailableStorage(downloadInfo, stats);
		        downloadFile = prepareDownloadFile(downloadInfo);
		    } else {
		        if (downloadInfo != null) {
		            String startLoc = CConstant.getApkPath(downloadInfo, CConstant.EnumSuffixType.GET_SUFFIX_BY_DOWNLOAD_PROGRESS);
		            if (startLoc != null) {
		                FileOutputStream fos = null;
		                try {
		                    // Opening in append mode creates the file if it is absent and keeps
		                    // any partial data. It acts as a write probe: an exception records the
		                    // error, switches storage and prepares the file again.
		                    fos = new FileOutputStream(startLoc, true);
		                    if (fos == null){
		                        return prepareDownloadFile(downloadInfo);
		                    }
		                } catch (Exception e) {
	                        if (stats != null) {
	                        	stats.addEntry(new StatRecord(0, "new FileOutputStream Exception " + e.toString(), loggerInfo));
	                        }
		                    StorageUtils.changeAvailableStorage(downloadInfo, stats);
		                    return prepareDownloadFile(downloadInfo);
		                } finally {
		                    if(fos != null){
		                        try {
								    fos.close();
		                            fos = null;
							    } catch (IOException e) {
								    e.printStackTrace();
							    }
		               	    }
	                    }
	                }
	            	// The probe stream is closed in finally before this runs, and the returned
	            	// File comes from prepareDownloadFile on the current mode.
	            	downloadFile = prepareDownloadFile(downloadInfo);
	            } 
			}
    	}
        return downloadFile;
    }

    /**
     * The total length is the part after "/" in Content-Range, e.g. "bytes 100-199/5000" gives
     * 5000. Returns -1 when the header is missing, the total is "*", or the text does not parse.
     * Totals above Integer.MAX_VALUE are returned in full as a long.
     */
    public static long parseTotalLength(HttpURLConnection con) {
        // The header is read outside the try, so only substring and parse errors are absorbed.
        // With no '/' in the header, indexOf gives -1 and the whole header is parsed; 'bytes
        // 0-99', for example, fails and -1 is returned.
        long length = -1;

    	// 获得存储长度的字段头
    	String sLength = con.getHeaderField("Content-Range");
    	String sLengthStr = null;
    	try {
    		if (sLength != null) {
    			sLengthStr = sLength.substring(sLength.indexOf("/") + 1);
    		}
    		// 解析字符串到长度
    		if (sLengthStr != null) {
    			length = Long.parseLong(sLengthStr);
    		}
    	} catch (Exception e) {
    	}
    	return length;
    }

	public static boolean hasEnoughSpace(DownloadInfo downloadInfo, long length, 
	        ConnectionStats stats) {
        boolean hasEnoughSpace = false;
        int storageType = downloadInfo.getApkPathMode();
        // 计算磁盘可用空间（字节，预留4个块），判断是否不小于总长度
        StatFs stat_sdcard = new StatFs(StorageUtils.getStorageDir(storageType, stats).getPath());
        long blockSize = stat_sdcard.getBlockSize();
        long availableBlocks = stat_sdcard.getAvailableBlocks();
        // Four blocks are held back. With 4096-byte blocks and 10 free, 4096 × 6 = 24576 bytes are
        // counted. Four or fewer free blocks always give false, while a length of -1 passes
        // whenever any space remains.
        long curAvailable = blockSize * (availableBlocks - 4);
        if (curAvailable > 0 && curAvailable>=length) {
            hasEnoughSpace = true;
        }
        return hasEnoughSpace;
    }

	public static boolean isValidDownloadResponse(
			HttpURLConnection con, String localUrl) {
		boolean ret = false;
		// Only URLs on the three listed download hosts can pass; any other URL returns false.
		if (localUrl.contains("dl-a.download.example")  || localUrl.contains("dl-b.download.example")
		                                                || localUrl.contains("dl-c.download.example") ) {
			String setCookie = con.getHeaderField("Set-Cookie");
			if(!TextUtils.isEmpty(setCookie)){
				// A Set-Cookie header containing this fixed marker makes the response invalid.
				if(setCookie.contains("3D3B21C0EFB12AE279C748D641178DB9")){
					return ret;
				}
			}else{
				// A missing or empty Set-Cookie still counts as valid, but the URL is reported in
				// the background.
				KInfocHelper.reportInBackground(localUrl, 1);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * On a new thread, deletes each plain file directly inside the download folder of storage mode
	 * 100 whose path does not contain the package name, with dots as underscores, of any stored
	 * downloading record. Subfolders are not touched.
	 */
	public static void cleanOrphanFiles() { 
        new Thread(new Runnable() { 
            @Override 
            public void run() { 
                File root = StorageUtils.getStorageDir(100, null); 
                if(root == null) return ; 
                String path = root.getPath() + CConstant.downloadDirectory; 
                File ad = new File(path); 
                if(ad == null || !ad.exists()) return ; 
                File []  fs = ad.listFiles(); 
                if(fs == null || fs.length < 1) return ; 
                @SuppressWarnings("unchecked") 
                ArrayList<DownloadInfo> downloads = (ArrayList<DownloadInfo>) DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, 
                        SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST"); 
                for(int i = 0; i < fs.length; i++) { 
                    File f = fs[i]; 
                    if(f.isFile()) { 
                        String fn = f.getPath(); 
                        boolean found = false; 
                        if(downloads != null) { 
                            Iterator<DownloadInfo> it = downloads.iterator(); 
                            while(it.hasNext()) { 
                                DownloadInfo di = it.next(); 
                                String pn = di.getPkname().replace(".", "_");
                                // Matching is a substring test on the full path, so a file whose
                                // name merely contains this package string is also kept.
                                int si = fn.indexOf(pn); 
                                if(si >= 0) { 
                                    found = true; 
                                    break; 
                                } 
                            } 
                        } 
                        // 不属于任何下载记录的文件删除
                        if(!found) { 
                            f.delete();
                        } 
                    } 
                } 
            } 
        }).start(); 
	}
}
