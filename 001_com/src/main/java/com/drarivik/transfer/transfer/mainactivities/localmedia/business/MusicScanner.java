/*
 * Finds music files on each external storage root by walking the scan rules stored in the music
 * classify database, and stores each rule's hits back into that database. scanMusic runs the
 * nested loop over classifies, valid rules and scan paths, and calls doScanMusic once per scan
 * path. doScanMusic either lists files directly under the root, or first collects sub-directories
 * and keeps those whose relative path matches the rule's sub-path patterns. A filename passes only
 * if its extension matches the rule's file types. The class is a process-wide singleton.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.business;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.transfer.transfer.mainactivities.localmedia.MediaUtils;
import com.drarivik.transfer.transfer.mainactivities.localmedia.MediaUtils.FileTypes;
import com.drarivik.transfer.transfer.mainactivities.localmedia.MediaUtils.SubPaths;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.MusicClassifyHelper;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicClassify;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicScanPath;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicScanRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.MountedVolumePathsTool;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton scanner whose only state is the context handed to the first getInstance call.
 */
public class MusicScanner extends MediaScanner {
    private Context mContext;
    private static MusicScanner sInstance = null;

    private MusicScanner(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances; any context passed after
     * the first call is ignored.
     */
    public synchronized static MusicScanner getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new MusicScanner(context);
        }
        return sInstance;
    }

    /**
     * Blocking, file-system-heavy walk over every configured rule, so callers should run it off
     * the main thread; results are written to the database and nothing is returned.
     */
    public void scanMusic() {
        final MusicClassifyHelper classifyDB = MusicClassifyHelper.getInstance(mContext);
        List<String> SDCardPaths = MediaUtils.getInstance().getExtSDCardPaths();

        for (MusicClassify musicClassify : MusicClassifyHelper.getInstance(mContext).getClassifyList()) {
            for (MusicScanRule scanRule : musicClassify.getMusicScanRuleList()) {
                // Rules flagged invalid are skipped entirely, together with all of their scan
                // paths.
                if (scanRule.getValid()) {
                    for (MusicScanPath scanPath : scanRule.getMusicScanPathList()) {
                        // Each scan path's result list is pushed on its own, so a rule with three
                        // paths causes three database writes tagged with the same rule.
                        classifyDB.pushScanResultToDb(doScanMusic(SDCardPaths, scanRule, scanPath), scanRule);
                    }
                }
            }
        }
    }

    /**
     * Builds absolute paths of matching files under rootPath on every storage root in SDCardPaths;
     * an empty list means nothing matched, and the same file can appear once per storage root it
     * lives on.
     */
    private List<String> doScanMusic(List<String> SDCardPaths, MusicScanRule scanRule, final MusicScanPath scanPath) {
        List<String> result = new ArrayList<String>();
        int depth = scanPath.getScanRecursiveDepth();
        final String rootPath = scanPath.getRootPath();
        final FileTypes fileTypes = new FileTypes(scanRule.getScanFileTypes());
        // With no sub-path patterns, only files directly inside rootPath are taken, and the
        // recursive depth is not used.
        if (TextUtils.isEmpty(scanPath.getSubPaths())) {
            for (String SDCardPath : SDCardPaths) {
                File f = new File(SDCardPath + File.separatorChar + rootPath);
                if (f.exists() && f.isDirectory()) {
                    File[] files = f.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            // The suffix keeps the dot and starts at the last one, so "a.b.mp3"
                            // yields ".mp3"; names with no dot are rejected.
                            int index = filename.lastIndexOf(".");
                            if (index > -1) {
                                String suffix = filename.substring(index, filename.length());
                                return fileTypes.match(suffix);
                            }
                            return false;
                        }
                    });

                    if (null != files && files.length > 0) {
                        for (File musicFile : files) {
                            // listFiles can also return directories whose names end in a matching
                            // suffix, so only regular files are kept.
                            if (musicFile.isFile() && musicFile.exists()) {
                                result.add(musicFile.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        } else {
            final SubPaths subPaths = new SubPaths(scanPath.getSubPaths());
            List<File> dirs = new ArrayList<File>();
            Map<File, String> dirRootMap = new HashMap<File, String>();
            for (String SDCardPath : SDCardPaths) {
                List<File> dirEveryTime = new ArrayList<File>();
                String scanRoot = SDCardPath + File.separatorChar + rootPath;
                // The inherited getSubDirs fills dirEveryTime from this root, starting at level 0
                // and limited by the path's configured depth.
                getSubDirs(new File(scanRoot), dirEveryTime, 0, depth);
                for (File f : dirEveryTime) {
                    // List.contains keeps a directory from being added twice when the walks of two
                    // storage roots reach the same directory.
                    if (!dirs.contains(f)) {
                        dirs.add(f);
                        dirRootMap.put(f, rootPath);
                    }
                }
            }

            MountedVolumePathsTool tool = MountedVolumePathsTool.getInstance(mContext);
            List<File> subPathsMatch = new ArrayList<File>();
            if (dirs.size() > 0) {
                for (File f : dirs) {
                    String convResult = tool.convert2RelativePathForSdcardRootPath(f.getAbsolutePath());
                    // String.replace strips every occurrence of rootPath from the storage-relative
                    // path, not only a leading one, and SubPaths is matched against what remains.
                    if (subPaths.match(convResult.replace(rootPath, ""))) {
                        subPathsMatch.add(f);
                    }
                }
            }

            for (File subPathsFile : subPathsMatch) {
                // Directories are checked again because they may have been removed or replaced
                // between the walk and the listing.
                if (!subPathsFile.exists() || !subPathsFile.isDirectory()) {
                    continue;
                }

                File[] files = subPathsFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        int index = filename.lastIndexOf(".");
                        if (index > -1) {
                            String suffix = filename.substring(index, filename.length());
                            return fileTypes.match(suffix);
                        }
                        return false;
                    }
                });

                if (null != files && files.length > 0) {
                    for (File musicFile : files) {
                        if (musicFile.isFile() && musicFile.exists()) {
                            result.add(musicFile.getAbsolutePath());
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Receives each file's absolute path found by scanDir.
     */
    interface OnScanFileCallback {
        void onFindFile(String absolutePath);
    }

    /**
     * Recursively reports every file and descends while runningDepth does not exceed depth;
     * started with runningDepth 0 and depth 1, files in the root, its children and its
     * grandchildren are reported, but deeper directories are skipped.
     */
    private void scanDir(File sd, int depth, int runningDepth, OnScanFileCallback onScanFileCallback) {
        File[] files = sd.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                onScanFileCallback.onFindFile(file.getAbsolutePath());
            } else if (file.isDirectory()) {
                if (runningDepth > depth) {
                    continue;
                }
                scanDir(file, depth, runningDepth + 1, onScanFileCallback);
            }
        }
    }
}
