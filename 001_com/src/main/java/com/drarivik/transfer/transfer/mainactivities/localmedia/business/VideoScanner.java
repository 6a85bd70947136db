/*
 * Scans storage volumes for video files according to classification rules loaded through
 * VideoClassifyHelper, and stores each result through that same helper. scanVideo walks every
 * classification, skips any that have no rules, skips rules marked invalid, and for each scan path
 * of a valid rule calls doScanVideo and pushes the returned paths to the database. doScanVideo
 * works in one of two ways. With no sub-path pattern it lists matching files directly under the
 * root directory on each volume. With a pattern it collects subdirectories up to a depth, keeps
 * those whose path below the root matches, and lists matching files in them.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.business;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.transfer.transfer.mainactivities.localmedia.MediaUtils;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.VideoClassifyHelper;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoClassify;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoScanPath;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoScanRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.MountedVolumePathsTool;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VideoScanner
 */
public class VideoScanner extends MediaScanner {

    private static final String TAG = "VideoScanner";

    /**
     * Holds the Context given to the first getInstance call for the life of the singleton;
     * contexts passed to later calls are ignored.
     */
    private Context mContext;
    private static VideoScanner sInstance = null;

    private VideoScanner(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot create two
     * instances.
     */
    public static synchronized VideoScanner getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VideoScanner(context);
        }
        return sInstance;
    }

    /**
     * 扫描视频
     */
    public void scanVideo() {
        VideoClassifyHelper videoClassifyHelper = VideoClassifyHelper.getInstance(mContext);
        // The volume list is read once per scan and reused for every rule and path below.
        List<String> extSDCardPaths = MediaUtils.getInstance().getExtSDCardPaths();
        // 获取视频分类
        List<VideoClassify> videoClassifyList = VideoClassifyHelper.getInstance(mContext).getVideoClassifyList();
        for (VideoClassify videoClassify : videoClassifyList) {
            List<VideoScanRule> videoScanRuleList = videoClassify.getVideoScanRuleList();
            if (null == videoScanRuleList || videoScanRuleList.size() <= 0) {
                continue;
            }
            for (VideoScanRule videoScanRule : videoScanRuleList) {
                // 获取视频规则是否有效
                boolean isValid = videoScanRule.getValid();
                if (!isValid) {
                    continue;
                }
                List<VideoScanPath> videoScanPathList = videoScanRule.getVideoScanPathList();
                for (VideoScanPath videoScanPath : videoScanPathList) {
                    // Results are pushed once per scan path rather than once per rule, so a rule
                    // with two paths causes two database writes, each tagged with the same rule.
                    List<String> videoPathList = doScanVideo(extSDCardPaths, videoScanRule, videoScanPath);
                    // 将数据添加到数据库中
                    videoClassifyHelper.pushScanResultToDb(videoPathList, videoScanRule);
                }

            }

        }
    }

    /**
     * 单条规则扫描视频
     */
    private List<String> doScanVideo(List<String> extSDCardPaths, VideoScanRule videoScanRule, VideoScanPath videoScanPath) {
        List<String> videoPathList = new ArrayList<>();
        // Used only in the sub-path branch, as the depth limit handed to getSubDirs, which starts
        // counting at 0.
        int depth = videoScanPath.getScanRecursiveDepth();
        String rootPath = videoScanPath.getRootPath();
        // Built once per call and captured by both filename filters below, so both branches accept
        // exactly the same extensions.
        final MediaUtils.FileTypes fileTypes = new MediaUtils.FileTypes(videoScanRule.getScanFileTypes());
        // 如果包含规则为空，则只扫描根目录
        if (TextUtils.isEmpty(videoScanPath.getSubPaths())) {
            for (String extSDCardPath : extSDCardPaths) {
                // The root is joined onto each volume path. For example, volume "/storage/sd" and
                // root "DCIM/Camera" give "/storage/sd/DCIM/Camera".
                File file = new File(extSDCardPath + File.separatorChar + rootPath);
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String filename) {
                            // The extension is taken from the last dot and keeps the dot. For
                            // example, "clip.final.mp4" yields ".mp4". A name with no dot is
                            // rejected.
                            final int dotInd = filename.lastIndexOf(".");
                            if (dotInd > -1) {
                                final String extName = filename.substring(dotInd, filename.length());
                                if (fileTypes.match(extName)) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    // 添加有效视频文件
                    if (null != files && files.length > 0) {
                        for (File f : files) {
                            // A directory whose name happens to end in a matching extension also
                            // passes the filter, so isFile is what keeps it out of the results.
                            if (f.isFile() && f.exists()) {
                                videoPathList.add(f.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        } else {
            final MediaUtils.SubPaths subPaths = new MediaUtils.SubPaths(videoScanPath.getSubPaths());
            List<File> dirs = new ArrayList<File>();
            List<File> cacheDirsAll = new ArrayList<>();
            Map<File, String> exportPathMap = new HashMap<File, String>();
            // 加载缓存目录集合
            for (String extSDCardPath : extSDCardPaths) {
                // Cleared for each volume so that getSubDirs appends only this volume's
                // directories; deduplication across volumes happens against dirs.
                cacheDirsAll.clear();
                String tmpRootPath = extSDCardPath + File.separatorChar + rootPath;
                // 获取当前根目录下所有子目录
                getSubDirs(new File(tmpRootPath), cacheDirsAll, 0, depth);
                // 去重
                for (File cacheDir : cacheDirsAll) {
                    // contains compares File objects by path. The same directory reached through
                    // two different volume paths therefore counts as two entries.
                    if (!dirs.contains(cacheDir)) {
                        dirs.add(cacheDir);
                        exportPathMap.put(cacheDir, rootPath);
                    }
                }
            }
            MountedVolumePathsTool mountedVolumePathsTool = MountedVolumePathsTool.getInstance(mContext);

            List<File> matchedDirs = new ArrayList<>();
            if (dirs.size() > 0) {
                String tmpTargetPath = null;
                String rootPathCopy = null;
                for (File dir : dirs) {
                    // Turns the absolute directory into a path relative to its volume and then
                    // removes rootPath, so the pattern sees only the part below the root. For
                    // example, "DCIM/Camera/Trip" with root "DCIM/Camera" becomes "/Trip". replace
                    // removes every occurrence of the root, not only a leading one.
                    tmpTargetPath = mountedVolumePathsTool.convert2RelativePathForSdcardRootPath(dir.getAbsolutePath());
                    rootPathCopy = rootPath;
                    tmpTargetPath = tmpTargetPath.replace(rootPathCopy, "");
                    if (subPaths.match(tmpTargetPath)) {
                        matchedDirs.add(dir);
                    }
                }
            }

            // Each matched directory is listed one level deep only. Files in its nested folders
            // are included only if those folders matched in their own right.
            for (File dir : matchedDirs) {
                if (dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String filename) {
                            final int dotInd = filename.lastIndexOf(".");
                            if (dotInd > -1) {
                                final String extName = filename.substring(dotInd, filename.length());
                                if (fileTypes.match(extName)) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    // 添加有效视频文件
                    if (null != files && files.length > 0) {
                        for (File f : files) {
                            if (f.isFile() && f.exists()) {
                                videoPathList.add(f.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
        // Returns an empty list, not null, when nothing exists or matches.
        return videoPathList;
    }

}
