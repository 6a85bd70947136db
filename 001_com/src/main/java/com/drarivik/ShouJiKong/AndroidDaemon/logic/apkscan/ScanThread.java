/*
 * Background thread that searches external storage for APK files, reports each one to the listener
 * and adds it to the owner's results. It first scans each rule's root and records the directory
 * paths it visits in owner.dirPaths. It then walks storage from its root down to a fixed depth,
 * skipping any directory already recorded. A Timer reports the current path every 200 ms during
 * the scan, and the elapsed milliseconds go to onSizeUpdate at the end, even when storage is not
 * mounted; setRunning(false) makes both traversals return at their next step.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.apkscan;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.FileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan.ScanProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.UninstallUtils;

import java.io.File;
import java.util.Timer;

class ScanThread extends Thread {
    final ApkScanner owner;
    /**
     * Read and written only through the synchronized methods, so a stop requested from another
     * thread is seen by the scan.
     */
    private boolean running = true;
    private ScanProgressListener listener;

    public ScanThread(ApkScanner owner, ScanProgressListener listener){
        this.owner = owner;
        this.listener = listener;
    }

    public synchronized void setRunning(boolean run){
        running = run;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    @Override
    public void run(){
        long startTime = System.currentTimeMillis();

        if(FileUtils.isExternalStorageMounted()){
            Timer timer = new Timer();
            // Reports once right away and then every 200 ms, until the timer is cancelled after
            // both traversals.
            timer.schedule(new ProgressTask(owner, listener), 0, 200);

            // Rule roots go first so that their directories are in dirPaths before walkDirectory
            // checks it.
            scanRuleRoots();

            File root = Environment.getExternalStorageDirectory();
            walkDirectory(root, 0);

            timer.cancel();
        }

        long endTime = System.currentTimeMillis();

        // Reached whether the scan finished, was stopped or storage was not mounted.
        listener.onSizeUpdate(endTime-startTime);
    }

    /**
     * 根据预定义的顶层目录开始遍历
     */
    private void scanRuleRoots(){
        int len = ApkScanner.rules.size();
        for(int i = 0; i < len; i++){
            RuleItem rule = ApkScanner.rules.get(i);

            File file = new File(rule.getPath());
            int level = rule.getLevel();
            int currentLevel = rule.getCurrentLevel();
            // The rule's currentLevel goes into the level parameter and its level into
            // currentLevel; maxLevel is 0 here, so scanDirectory takes its branch with no depth
            // limit.
            scanDirectory(file, currentLevel, level, 0);
        }
    }

    /**
     * Recurses through directories and collects files whose extension is apk. A directory is added
     * to dirPaths when level is at most 4. With maxLevel 0 there is no depth limit; otherwise a
     * directory's children are visited only while currentLevel is below maxLevel, and each step
     * down raises currentLevel by one.
     */
    private void scanDirectory(File file, int level, int currentLevel, int maxLevel){
        if(!isRunning()){
            return;
        }

        if(!file.exists()){
            return;
        }

        // Updates the path that ProgressTask reports.
        owner.setCurrentPath(file.getAbsolutePath());

        if(!file.isDirectory()){
            String exname =  FileUtils.getFileExtension(file.getName());
            // Files with no extension are skipped, and the extension must equal "apk" exactly as
            // FileUtils.getFileExtension returns it.
            if(TextUtils.isEmpty(exname))return;
            if(exname.equals("apk")){
                collectApk(file);
            }
        }else{
            if(level <= 4)
                owner.dirPaths.add(file.getAbsolutePath());
            if(maxLevel == 0){
                File[] children = file.listFiles();
                // listFiles returns null for a directory it cannot read, and the branch stops
                // there.
                if(children == null)return;
                for(int i = 0; i < children.length; i++){
                    scanDirectory(children[i], level, currentLevel, maxLevel);
                    // level rises after each sibling rather than each depth: children of a
                    // directory entered at level 0 get 0, 1, 2 and so on, so the third child is
                    // visited at level 2.
                    level++;
                    currentLevel++;
                }
            }else{
                if(currentLevel < maxLevel){
                    currentLevel++;
                }else{
                    return;
                }
                File[] children = file.listFiles();
                if(children == null)return;
                for(int i = 0; i < children.length; i++){
                    scanDirectory(children[i], level, currentLevel, maxLevel);
                    level++;
                }
            }
        }
    }

    /**
     * 从sdcard遍历
     */
    private void walkDirectory(File dir, int level){
        if(!isRunning()){
            return;
        }

        if(!dir.exists()){
            return;
        }

        // A directory already covered by a rule scan is skipped along with its whole subtree.
        if(owner.dirPaths.contains(dir.getAbsolutePath()))
            return;

        owner.setCurrentPath(dir.getAbsolutePath());
        if(!dir.isDirectory()){
            String exname =  FileUtils.getFileExtension(dir.getName());
            if(TextUtils.isEmpty(exname))
                return;
            if(exname.equals("apk")){
                collectApk(dir);
            }
        }else{
            // The root enters at level 0, so directories at depths 0 to 3 are listed and those at
            // depth 4 are not: root/a/b/c/x.apk is collected, but root/a/b/c/d/x.apk is not.
            if(level == 4){
                return;
            }
            level++;
            File[] children = dir.listFiles();
            if(children == null)
                return;
            for(int i = 0; i < children.length; i++){
                walkDirectory(children[i], level);
            }
        }
    }

    /**
     * Reads the APK's label, package name, version name, path, size and date into a DetailBean2.
     */
    public void collectApk(File file){
        try {
            /**取此apk信息**/
            DetailBean2 resultData = new DetailBean2();
            // Parses the archive without installing it; a null result sends the file to the else
            // branch.
            PackageInfo packageInfo = owner.packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
            if(packageInfo != null){
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                appInfo.publicSourceDir = file.getAbsolutePath();
                if (appInfo != null) {
                    resultData.setTitle(owner.packageManager.getApplicationLabel(appInfo).toString());
                    String packageStr = packageInfo.packageName;
                    // APKs with this one fixed package name are dropped without being reported or
                    // stored.
                    if(!TextUtils.isEmpty(packageStr) && packageStr.equals("com.drarivik.ShouJiKongService"))
                        return;
                    resultData.setPackageName(packageInfo.packageName);
                    resultData.setVersionName(packageInfo.versionName);
                    resultData.setFilePath(file.getAbsolutePath());
                    resultData.setSize(file.length());
                    resultData.setSizeText(UninstallUtils.getSizeAndUnit(file.length()));
                    resultData.setUpdateTime(file.lastModified());
                }
            }else{
                // An archive that cannot be parsed is still reported, titled with its file name,
                // with an empty package name and the version text from
                // StringRes.invalidApkVersion.
                resultData.setTitle(file.getName());
                resultData.setPackageName("");
                resultData.setInstalled(true);
                resultData.setVersionName(DaemonApplication.mContext.getString(StringRes.invalidApkVersion));
                resultData.setFilePath(file.getAbsolutePath());
                resultData.setSize(file.length());
                resultData.setSizeText(UninstallUtils.getSizeAndUnit(file.length()));
                resultData.setUpdateTime(file.lastModified());
            }
            // The listener is called on this scan thread, before the item is added to results.
            listener.onItemFound(resultData);
            owner.results.add(resultData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
