/*
 * Queues APK files for installation and keeps per-package records. addInstallTask resolves the
 * path, falling back to mPathMap when the given file is missing. It then runs chmod on the file
 * and its directories, optionally compares an MD5 checksum, reads package metadata and clamps the
 * timeout. Under mLock it appends an ApkInfo to mTodoList, starting an InstallAPKThread if none is
 * usable. getInstallState reads mActiveInfo and mDoneList under the same lock, and
 * setApkInstallResult reports outcomes as APK_INSTALL_CHANGED broadcasts.
 */
package com.drarivik.export_jar.framework.server.http.manage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.drarivik.AppContextHolder;
import com.drarivik.export_jar.util.FileChecksum;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

public class InstallAPKManager {

    protected static final String TAG = "InstallAPKManager";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile InstallAPKManager mInstance = null;
    private Context mContext = null;

    private InstallAPKManager() {
        // The context comes from AppContextHolder, so that holder must be filled before the first
        // getInstance call.
        mContext = AppContextHolder.context;
    }

    /**
     * Guards mTodoList, mDoneList and mActiveInfo; mPathMap is locked on its own monitor in
     * addInstallTask.
     */
    Object mLock = new Object();
    InstallAPKThread mThread = null;
    ApkInfo mActiveInfo = null;
    LinkedList<ApkInfo> mTodoList = new LinkedList<ApkInfo>();
    LinkedList<ApkInfo> mDoneList = new LinkedList<ApkInfo>();
    /**
     * Maps a requested path to an alternate on-disk path; it is read only when the requested file
     * does not exist.
     */
    Map<String, String> mPathMap = new HashMap<String, String>();

    public static InstallAPKManager getInstance() {
        if (mInstance == null) {
            synchronized (InstallAPKManager.class) {
                if (mInstance == null) {
                    mInstance = new InstallAPKManager();
                }
            }
        }
        return mInstance;
    }

    // Renames the file to a random name in the same directory; keeps the old path if renaming fails
    final String getNewFilePath(final String filePath) {
        // Example: "/sdcard/a/b.apk" becomes "/sdcard/a/<random-uuid>.apk". A path without a
        // slash, or a failed rename, returns the input unchanged.
        int index = filePath.lastIndexOf("/");
        if (index != -1) {
            String newPath = filePath.substring(0, index);
            String fileName = UUID.randomUUID().toString() + ".apk";
            newPath = newPath + "/" + fileName;
            if (new File(filePath).renameTo(new File(newPath))) {
                return newPath;
            }
        }
        return filePath;
    }

    // Opens the permissions of the file, its directory and the two directories above it
    private static void elevatedPrivileges(String file) {
        try {
            File F = new File(file);
            // Example for "/data/x/y/z.apk": it sets /data/x to 755 and then /data to 755. It then
            // sets the parent /data/x/y to 755 and the file itself to 644. A path with fewer than
            // three directory levels throws here, and the catch swallows it.
            F = F.getParentFile();
            F = F.getParentFile();
            runAndRelease(new String[]{"chmod", "755", F.getAbsolutePath()});
            F = F.getParentFile();
            runAndRelease(new String[]{"chmod", "755", F.getAbsolutePath()});
            F = new File(file).getParentFile();
            runAndRelease(new String[]{"chmod", "755", F.getAbsolutePath()});
            F = new File(file);
            runAndRelease(new String[]{"chmod", "644", F.getAbsolutePath()});
        } catch (IOException e) {
            // Failures are only printed; addInstallTask carries on to the checksum and metadata
            // steps either way.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void runAndRelease(String[] cmd) throws IOException {
        // The array form of exec passes each element as one argument without a shell, so paths
        // with spaces stay whole.
        Process p = Runtime.getRuntime().exec(cmd);
        try {
            p.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that waitFor cleared, so callers up the stack can still
            // see it.
            Thread.currentThread().interrupt();
        } finally {
            // The nested finally makes sure destroy runs even if closing a stream throws, so no
            // process handle is left behind.
            try {
                p.getOutputStream().close();
                p.getInputStream().close();
                p.getErrorStream().close();
            } finally {
                p.destroy();
            }
        }
    }

    /**
     * Return codes: 0 means queued, 1 an empty or missing path, 2 unreadable package metadata, 3 a
     * checksum mismatch or a read error.
     */
    public int addInstallTask(String apkFilePath, String md5, int timeout) {
        if (TextUtils.isEmpty(apkFilePath)) {
            AppLog.Logger.debug(TAG, "[addInstallTask] Empty path!!!");
            return 1;
        }

        String mapPath = null;
        File file = new File(apkFilePath);
        // Only a missing file triggers the mPathMap lookup; otherwise mapPath stays null and the
        // given path is used as is.
        if (!file.exists()) {
            synchronized (mPathMap) {
                mapPath = mPathMap.get(apkFilePath);
            }
            if ((mapPath == null) || !new File(mapPath).exists()) {
                AppLog.Logger.error(TAG, "[addInstallTask] File does't not exists!!!");
                return 1;
            }
        }

        // orgPath keeps the caller's path while apkFilePath may switch to the mapped one, so the
        // queued item records both.
        String orgPath = apkFilePath;
        if (mapPath != null) {
            apkFilePath = mapPath;
        }
        elevatedPrivileges(apkFilePath);

        // A null or empty md5 skips verification. The check uses exact String.equals, so letter
        // case in the hex digest must match FileChecksum's output.
        if (!TextUtils.isEmpty(md5)) {
            String fileMd5 = null;
            try {
                fileMd5 = FileChecksum.fileChecksum(apkFilePath);
            } catch (IOException e) {
                e.printStackTrace();
                return 3;
            }

            if ((fileMd5 == null) || !fileMd5.equals(md5)) {
                return 3;
            }
        }

        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(apkFilePath, 0);
        if (packageInfo == null) {
            AppLog.Logger.error(TAG, "[addInstallTask] Get PackageInfo failed!!!");
            return 2;
        }

        // Clamps to 60..1800 seconds: 10 becomes 60, 3600 becomes 1800, and 300 stays 300.
        if (timeout < 60) {
            timeout = 60;
        } else if (timeout > 30 * 60) {
            timeout = 30 * 60;
        }

        synchronized (mLock) {
            // Drops earlier queued or finished entries for the same package, so the new task
            // replaces them.
            removeByPackageName(packageInfo.packageName);

            ApkInfo item = new ApkInfo(this);

            item.timeout = timeout;
            item.filePath = apkFilePath;
            item.orgPath = orgPath;
            item.newPath = mapPath;

            item.fileName = StorageUtil.getFileName(apkFilePath);

            try {
                // If the label cannot be loaded, the package name stands in as the display name.
                item.softName = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
            } catch (Exception e) {
                item.softName = packageInfo.packageName;
            }

            item.packageName = packageInfo.packageName;
            item.versionCode = packageInfo.versionCode;
            item.versionName = packageInfo.versionName;
            item.installTime = System.currentTimeMillis();

            // A new item starts IDLE, with UNKNOWN method and UNKNOWN_ERROR as placeholder values.
            item.state = InstallState.IDLE;
            item.method = InstallMethod.UNKNOWN;
            item.installExtend = InstallExtend.UNKNOWN_ERROR;

            mTodoList.addLast(item);
            AppLog.Logger.debug(TAG, "[addInstallTask] install apk => " + apkFilePath);
            // Locks this inside mLock. A new worker starts when there is none or the existing one
            // has its interrupt flag set.
            synchronized (this) {
                if ((mThread == null) || mThread.isInterrupted()) {
                    mThread = new InstallAPKThread(this, mContext);
                    mThread.start();
                } else {
                    AppLog.Logger.debug(TAG, "[addInstallTask] InstallAPKThread running");
                }
            }

            return 0;
        }
    }

    /**
     * Not synchronized itself; the only caller holds mLock.
     */
    private void removeByPackageName(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        int index;
        for (index = 0; index < mTodoList.size(); index++) {
            ApkInfo item = mTodoList.get(index);
            if (packageName.equals(item.packageName)) {
                mTodoList.remove(index);
            }
        }
        for (index = 0; index < mDoneList.size(); index++) {
            ApkInfo item = mDoneList.get(index);
            if (packageName.equals(item.packageName)) {
                mDoneList.remove(index);
            }
        }
    }

    /**
     * The item being installed takes priority over finished entries. Items still waiting in
     * mTodoList are not searched, so for them this returns null.
     */
    public ApkInfo getInstallState(String packageName) {
        synchronized (mLock) {
            if ((mActiveInfo != null) && (mActiveInfo.packageName != null) && mActiveInfo.packageName.equals(packageName)) {
                return mActiveInfo;
            }
            for (int index = 0; index < mDoneList.size(); index++) {
                ApkInfo item = mDoneList.get(index);
                if ((item != null) && (item.packageName != null) && item.packageName.equals(packageName)) {
                    return item;
                }
            }
            return null;
        }
    }

    private static final String APK_INSTALL_CHANGED = "com.drarivik.ShouJiKongService.APK_INSTALL_CHANGED";

    /**
     * Extras carry the state and extend values as their toString names, so receivers compare
     * strings.
     */
    private static void sendInstallStateChanged(Context context, String path, InstallState state, InstallExtend installExtend) {
        AppLog.Logger.debug(TAG, "[sendInstallStateChanged] filePath=" + path + ", state=" + state + ", installExtend=" + installExtend);

        Intent intent = new Intent(APK_INSTALL_CHANGED);
        intent.putExtra("path", path);
        intent.putExtra("state", state.toString());
        intent.putExtra("installExtend", installExtend.toString());
        context.sendBroadcast(intent);
    }

    public static void setApkInstallResult(Context context, String filePath, boolean isInstallSuccess) {
        AppLog.Logger.debug(TAG, "CMicroService->setApkInstallResult:::filePath=" + filePath + "isInstallSuccess= " + isInstallSuccess);
        // Defaults to FAILED with DEFAULT_INSTALL_ERROR; success switches to INSTALLED and leaves
        // UNKNOWN_ERROR as the extend value.
        InstallState installState = InstallState.FAILED;
        InstallExtend installExtend = InstallExtend.DEFAULT_INSTALL_ERROR;
        if (isInstallSuccess) {
            installState = InstallState.INSTALLED;
            installExtend = InstallExtend.UNKNOWN_ERROR;
        }

        sendInstallStateChanged(context, filePath, installState, installExtend);
    }
}
