/*
 * Chooses and checks storage for APK downloads across three locations: type 100 (primary external
 * storage, logged as I_SD), 101 (a secondary SD card, E_SD) and 102 (the app's private files
 * directory, I_S). hasEnoughSpace compares a download's needed megabytes with getAvailableSpace,
 * which resolves a directory through getStorageDir and measures it with getAvailableMegabytes.
 * changeStorageType walks the three types and moves a download to the first other type with room,
 * writing the change to the database. Secondary cards are found by reflection on the storage
 * service or, before API 14, by parsing fstab files. Every candidate must pass ensureAppDir, which
 * probes writability and creates the download directory. Failures become StatRecords under logTag
 * whenever a ConnectionStats is given.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant.EnumSuffixType;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.StorageSizeBean;
import com.drarivik.stat.ConnectionStats;
import com.drarivik.stat.report.StatRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtils {
    /**
     * Bytes per megabyte; all space figures here are whole megabytes, truncated by integer
     * division.
     */
    private static int megabyte = 1024 * 1024;
    /**
     * Applied only for types 100 and 101; type 102 compares free space against the unscaled size.
     */
    private static double sizeFactor = 1.5;  // 下载apk预留多少倍空间
    private static final String[] fstabPaths = { "/etc/vold.fstab", "/etc/internal_sd.fstab", "/etc/external_sd.fstab" }; // 获取存储器挂载点时读取的固定路径

    // Android4.0之前没有此api
    private static Object storageService = null;
    /**
     * Reflection handles on the storage service, filled by findExternalVolume; getVolumePaths
     * returns null until that has run.
     */
    private static Method getVolumePathsMethod = null;
    private static Method getVolumeStateMethod = null;
    /**
     * Tag passed to every StatRecord written here; empty until setLogTag is called.
     */
    private static String logTag = "";

    /**
     * Returns true if the location of the given type has room for the download. The needed size is
     * the file size, plus getAllSize when the signature type is 4. For types 100 and 101 it is
     * multiplied by sizeFactor, minus what a partial temp file already holds. Example: a 20 MB
     * file with an 8 MB temp file gives (int)(20*1.5) - 8 = 22, so more than 22 MB must be free. A
     * size of -2 returns false without logging, and an unknown type also returns false.
     */
    public static boolean hasEnoughSpace(int type, DownloadInfo downloadInfo, ConnectionStats stats) {
        boolean flag = false;

        long sizeStr = 0;
        if (4 == downloadInfo.getSignatureType()) {
            sizeStr = (long) StringUtil.bytesToMb((downloadInfo.getAllSize() + downloadInfo.getFileSize()));
        } else {
            sizeStr = (long) StringUtil.bytesToMb(downloadInfo.getFileSize());
        }

        long tempSize = 0;
        // A temp file is looked for only once progress is above zero; its length counts toward
        // what is already on disk.
        if (downloadInfo.getProgress() > 0) {
            String tempPath = CConstant.getApkPath(downloadInfo, EnumSuffixType.GET_TEM_SUFFIX);
            if (null != tempPath) {
                File tempApk = new File(tempPath);
                if (tempApk.exists()) {
                    tempSize = (long) StringUtil.bytesToMb(tempApk.length());
                }
            }
        }

        long targetSize = (int) (sizeStr * sizeFactor) - tempSize;
        long size = 0;
        switch (type) {
            case 100:
                size = getAvailableSpace(100, stats);
                // A size of -2 skips all logging. When the space falls short, -1 is logged as
                // unavailable and any other value as not enough.
                if (-2 != size) {
                    if (size > targetSize) {
                        flag = true;
                    } else if (-1 == size) {
                        if (null != stats)
                            stats.addEntry(new StatRecord(0, "I_SD Unavailable!  type = " + type, logTag));
                    } else {
                        if (null != stats)
                            stats.addEntry(new StatRecord(0, "I_SD not enough!  type = " + type, logTag));
                    }
                }
                break;
            case 101:
                size = getAvailableSpace(101, stats);
                if (-2 != size) {
                    if (size > targetSize) {
                        flag = true;
                    } else if (-1 == size) {
                        if (null != stats)
                            stats.addEntry(new StatRecord(0, "E_SD Unavailable!  type = " + type, logTag));
                    } else {
                        if (null != stats)
                            stats.addEntry(new StatRecord(0, "E_SD not enough!  type = " + type, logTag));
                    }
                }
                break;
            case 102:
                size = getAvailableSpace(102, stats);
                if (-2 != size) {
                    // Private storage must also keep the system threshold free: the free megabytes
                    // must reach getStorageThreshold in MB and exceed the unscaled size. Example:
                    // a 10,000 MB /data at the default 10% needs at least 1,000 MB free and more
                    // than the APK size.
                    if (size >= (getStorageThreshold() / megabyte) && size > sizeStr) {
                        flag = true;
                    } else if (-1 == size) {
                        if (null != stats)
                            stats.addEntry(new StatRecord(0, "I_S Unavailable!  type = " + type, logTag));
                    } else {
                        if (null != stats)
                            stats.addEntry(new StatRecord(0, "I_S not enough!  type = " + type, logTag));
                    }
                }
                break;
        }

        return flag;
    }

    /**
     * Tries types 100, 101 and 102 in that order, skipping the download's current mode, and
     * switches to the first with enough space. The start position is reset to 0 and the whole row
     * is written back through DbInvokeManager. Returns false, leaving info unchanged, if no other
     * type fits.
     */
    public static boolean changeStorageType(DownloadInfo info, ConnectionStats stats) {
        int preType = info.getApkPathMode();
        boolean flag = false;

        if (100 != preType && hasEnoughSpace(100, info, stats)) {
            // 转到I_SD
            flag = true;
            info.setApkPathMode(100);
            info.setStartPos(0);
            DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_ALL_COLUMNS", info, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            if (null != stats)
                stats.addEntry(new StatRecord(0,"Change to I_SD preType = " + preType, logTag));
        } else if (101 != preType && hasEnoughSpace(101, info, stats)) {
            // 转到E_SD
            flag = true;
            info.setApkPathMode(101);
            info.setStartPos(0);
            DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_ALL_COLUMNS", info, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            if (null != stats)
                stats.addEntry(new StatRecord(0,"Change to E_SD preType = " + preType, logTag));
        } else if (102 != preType && hasEnoughSpace(102, info, stats)) {
            // 转到I_S
            flag = true;
            info.setApkPathMode(102);
            info.setStartPos(0);
            DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_ALL_COLUMNS", info, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            if (null != stats)
                stats.addEntry(new StatRecord(0,"Change to I_S preType = " + preType, logTag));
        }

        return flag;
    }

    /**
     * Same as changeStorageType, plus a log entry with the current mode and download URL when no
     * location fits.
     */
    public static boolean changeAvailableStorage(DownloadInfo downloadInfo, ConnectionStats stats) {
        boolean bRet = changeStorageType(downloadInfo, stats);
        if (!bRet) {
            if (null != stats)
                stats.addEntry(new StatRecord(0, "change Available Storage fail  type = " + downloadInfo.getApkPathMode(), downloadInfo.getDownlaodurl()));
        }

        return bRet;
    }

    // 获取路径
    public static File getStorageDir(int type, ConnectionStats stats) {
        // Primary external storage is the default and is also returned for unknown types. Type 101
        // uses the volume scan on API 14 and later and the fstab parse before it. It falls back to
        // primary storage when neither finds a card, which getAvailableSpace then reports as -2.
        File file = Environment.getExternalStorageDirectory();

        switch (type) {
            case 100:
            {
                // 内置SD卡
                file = Environment.getExternalStorageDirectory();
            }
            break;

            case 101:
            {
                // 扩展SD卡
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    file = findExternalVolume(stats);
                } else {
                    file = findMountedSdCard(stats);
                }

                if (null == file) {
                    file = Environment.getExternalStorageDirectory();
                }
            }
            break;

            case 102:
            {
                // 私有目录
                file =  DaemonApplication.mContext.getFilesDir();
            }
            break;
        }

        return file;
    }

    // 获取存储的阈值
    private static long getStorageThreshold() {
        // The (long) cast makes the product of block size and block count a long, so the total
        // bytes of /data do not overflow int.
        StatFs statFs = new StatFs("/data");
        long blockSize = (long) statFs.getBlockSize() * statFs.getBlockCount();

        // 阈值百分比
        int thresholdPCT = Settings.Secure.getInt(DaemonApplication.mContext.getContentResolver(),
                "sys_storage_threshold_percentage", 10);

        // The threshold is total bytes divided by 100, times the secure setting percentage
        // (default 10); the division comes first, so up to 99 bytes of the total are dropped.
        long threshold = blockSize / 100;
        threshold *= thresholdPCT;

        return threshold;
    }

    // 扫描路径,获取扩展SD卡路径
    public static File findExternalVolume(ConnectionStats stats) {
        // Asks the storage service for all volume paths by reflection and returns the first path
        // that is not primary external storage, is mounted and passes ensureAppDir. Any exception,
        // including a missing method or a null state, ends the scan with null. The method handles
        // are looked up again on each call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            storageService = DaemonApplication.mContext.getSystemService(Context.STORAGE_SERVICE);
            try {
                getVolumePathsMethod = storageService.getClass().getMethod("getVolumePaths");
                getVolumeStateMethod = storageService.getClass().getMethod("getVolumeState", String.class);
                String[] paths = getVolumePaths();

                if (null != paths) {
                    for (int i = 0; i < paths.length; i++) {
                        if (null != paths[i]) {
                            if (!paths[i].equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                                Object state = getVolumeStateMethod.invoke(storageService, paths[i]);
                                // Only the exact Environment.MEDIA_MOUNTED state is accepted;
                                // volumes in any other state are skipped.
                                if (state.equals(Environment.MEDIA_MOUNTED)) {
                                    File file = new File(paths[i]);

                                    if (ensureAppDir(file.getAbsolutePath(), stats)) {
                                        return file;
                                    }
                                }
                            }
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
     * Reads the fstab files in order. Candidate lines are
     * uncommented dev_mount lines that mention sdcard. A missing file is skipped.
     */
    public static File findMountedSdCard(ConnectionStats stats) {
        BufferedReader reader = null;

        try {
            for (String path : fstabPaths) {
                if (!new File(path).exists()) continue;
                reader = new BufferedReader(new FileReader(path));

                String line = null;

                while (true) {
                    line = reader.readLine();
                    if (null == line) {
                        if (null != reader) {
                            reader.close();
                        }
                        reader = null;
                        break;
                    }

                    if (!line.startsWith("#") && line.contains("dev_mount") && line.contains("sdcard")) {
                        String trimedStr = line.trim();
                        // Splits on runs of tabs or spaces. Example: "dev_mount sdcard /mnt/sdcard
                        // auto" gives cols[2] = "/mnt/sdcard".
                        String[] cols = trimedStr.split("[\t ]+");
                        String mountPoint = cols[2];

                        // Primary external storage is skipped, as is any mount point failing
                        // ensureAppDir; scanning then continues with the next line and then the
                        // next file.
                        if (!Environment.getExternalStorageDirectory().getAbsolutePath().equals(mountPoint)) {
                            File file = new File(mountPoint);
                            if (ensureAppDir(file.getAbsolutePath(), stats)) {
                                reader.close();
                                return file;
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException localFileNotFoundException) {
            // Both I/O catch blocks close the reader and return null; finally closes the reader
            // again if it is still open.
            localFileNotFoundException.printStackTrace();

            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException localIOException2) {
                    localIOException2.printStackTrace();
                }
            }

            return null;
        } catch (IOException localIOException3) {
            localIOException3.printStackTrace();

            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException localIOException4) {
                    localIOException4.printStackTrace();
                }
            }

            return null;
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException localIOException6) {
                    localIOException6.printStackTrace();
                }
            }
        }

        // Reached when no fstab file yields a usable mount point.
        return null;
    }

    /**
     * Returns free megabytes at path, or -1 when ensureAppDir fails, so measuring also creates the
     * download directory. Example: 4096-byte blocks with 2,560,000 available gives 10,485,760,000
     * / 1,048,576 = 10,000 MB.
     */
    public static long getAvailableMegabytes(String path, ConnectionStats stats) {
        long size = 0;

        if (!ensureAppDir(path, stats)) {
            size = -1;
        } else {
            StatFs statFs = new StatFs(path);
            long count = (long) statFs.getBlockSize();
            size = count * statFs.getAvailableBlocks() / megabyte;
        }

        return size;
    }

    /**
     * Invokes the cached getVolumePaths method on the storage service; reflection errors are
     * printed and give null.
     */
    private static String[] getVolumePaths() {
        String[] paths = null;
        try {
            if (getVolumePathsMethod != null && storageService != null) {
                paths = (String[]) getVolumePathsMethod.invoke(storageService);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return paths;
    }

    /**
     * Returns true if path is an existing readable directory that accepts a new file and holds, or
     * can be given, the download directory. Writability is probed by creating and deleting a
     * .nomedia_ file named with the current time. Exceptions are caught and logged and give false.
     * Every false result also adds a final failure record.
     */
    public static boolean ensureAppDir(String path, ConnectionStats stats) {
        boolean flag = false;

        try {
            File dir = new File(path);

            if (null != dir) {
                if (dir.exists()) {
                    if (dir.isDirectory() && dir.canRead()) {
                        // 在目录下新建一个".nomedia_时间戳"的文件，检查是否可写
                        File nomedia = new File(dir, ".nomedia_" + System.currentTimeMillis());
                        // If the probe name is taken, the file already there is renamed to the
                        // same name plus 0 so the probe name is free.
                        while (nomedia.exists()) {
                            nomedia.renameTo(new File(dir, nomedia.getName() + "0"));
                        }
                        nomedia.createNewFile();

                        if (nomedia.exists()) {
                            nomedia.delete();

                            // CConstant.downloadDirectory is appended to path as a string. Its
                            // parent is created first, because mkdir makes only one level; a
                            // failed mkdir is tried once more.
                            String filePath = path + CConstant.downloadDirectory;
                            File grandMother = new File(filePath);
                            if (!grandMother.exists()) {
                                File mother = grandMother.getParentFile();

                                if (!mother.exists() && !mother.mkdir()) {
                                    if (null != stats)
                                        stats.addEntry(new StatRecord(0, "create ShoujiKong fail", logTag));
                                    mother.mkdir();
                                }
                                if (!grandMother.mkdir()) {
                                    grandMother.mkdir();
                                }
                            }

                            // A plain file sitting at the download path is deleted and replaced
                            // with a directory.
                            if (grandMother.exists() && !grandMother.isDirectory() && grandMother.delete()) {
                                if (!grandMother.mkdir())
                                    grandMother.mkdir();
                            }

                            // Success is judged by whether the download path exists after these
                            // steps.
                            flag = grandMother.exists();
                        }
                    } else {
                        if (null != stats)
                            stats.addEntry(new StatRecord(0, "error_1  path = " + path, logTag));
                    }
                } else {
                    if (null != stats)
                        stats.addEntry(new StatRecord(0, "error_2  path = " + path, logTag));
                }
            }
        } catch (Exception e) {
            if (null != stats)
                stats.addEntry(new StatRecord(0, "error_3  path = " + path + "  e.printStackTrace(): " + e.toString(), logTag));
            e.printStackTrace();
        }

        if (!flag) {
            if (null != stats)
                stats.addEntry(new StatRecord(0, "create /ShoujiKong/Downloadapk fail", logTag));
        }

        return flag;
    }

    /**
     * The field is static, so the new tag applies to all later records from this class.
     */
    public static void setLogTag(String logTag) {
        StorageUtils.logTag = logTag;
    }

    /**
     * Fills and returns a new ActivityManager.MemoryInfo from the application context's activity
     * service.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo2() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) DaemonApplication.mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);

        return memoryInfo;
    }

    /**
     * Free megabytes for a storage type. Returns -1 when ensureAppDir fails, and -2 for an unknown
     * type or when type 101 resolves to primary external storage.
     */
    public static long getAvailableSpace(int type, ConnectionStats stats) {
        long size = -2;

        switch (type) {
            case 100:
                size = getAvailableMegabytes(getStorageDir(100, stats).getPath(), stats);
                break;

            case 101:
            {
                File sdcardDir = getStorageDir(101, stats);
                if (!sdcardDir.getAbsoluteFile().equals(Environment.getExternalStorageDirectory().getAbsoluteFile())) {
                    size = getAvailableMegabytes(sdcardDir.getPath(), stats);
                } else {
                    size = -2;
                }
            }
            break;

            case 102:
                size = getAvailableMegabytes(getStorageDir(102, stats).getPath(), stats);
                break;
        }

        return size;
    }

    /**
     * Total and available bytes of the data partition, via getPartitionStat.
     */
    public static StorageSizeBean getDataPartitionStat() {
        File dataDir = Environment.getDataDirectory();
        return getPartitionStat(dataDir);
    }

    /**
     * Total and available bytes of the filesystem holding path, computed as block counts times
     * block size; null for a null path or when StatFs throws.
     */
    public static StorageSizeBean getPartitionStat(File path) {
        StorageSizeBean storageSizeBean = null;

        if (path != null) {
            StatFs stat = null;
            try {
                stat = new StatFs(path.getPath());
            } catch (Exception e) {
                return null;
            }
            long availableBlocks = stat.getAvailableBlocks();
            long totalBlocks = stat.getBlockCount();
            long blockSize = stat.getBlockSize();

            storageSizeBean = new StorageSizeBean();

            storageSizeBean.total = totalBlocks * blockSize;
            storageSizeBean.available = availableBlocks * blockSize;

        }
        return storageSizeBean;
    }
}
