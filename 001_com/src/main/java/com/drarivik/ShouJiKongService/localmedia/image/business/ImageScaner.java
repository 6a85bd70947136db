/*
 * Walks external storage from its root down a fixed depth and groups image files by the folder
 * that holds them into BucketBean entries keyed by folder path. scanImageFromSdcard starts the
 * recursive findImage. When findImage reaches the first image of a folder, it builds that folder's
 * bucket, counts all the folder's images with ImageFileFilter and records that image's path. The
 * buckets collect in mFindBucketMap, which the whole recursion shares and which is emptied at the
 * end of each scan, so a scan starts with no buckets from an earlier one.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import android.os.Environment;

import com.drarivik.ShouJiKongService.localmedia.bean.BucketBean;
import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 图片扫描器
 */
public class ImageScaner {

    private static final String TAG = "ImageScaner";

    /**
     * The root is depth 1, its entries depth 2 and the entries of its subfolders depth 3.
     * Anything deeper returns true without being examined, which also ends the loop in the
     * directory that holds it.
     */
    private static final int MAX_DEPTH = 3;

    // 支持的图片后缀
    static final String[] IMAGE_SUFFIXS = new String[] {
            ".png", ".jpg", ".jpeg", ".bmp", ".gif"
    };

    /**
     * Folder path to its bucket; findImage fills it, and scanImageFromSdcard copies it out and
     * then clears it.
     */
    private Map<String, BucketBean> mFindBucketMap;

    public ImageScaner() {
        mFindBucketMap = new HashMap<String, BucketBean>();
    }

    /**
     * 当前线程中从SDCard中扫描图片
     * @return 图片列表
     */
    public List<BucketBean> scanImageFromSdcard() {
        File sdcardRootPath = Environment.getExternalStorageDirectory();

        long start = System.currentTimeMillis();
        findImage(sdcardRootPath, 1);
        long end = System.currentTimeMillis();

        Logger.debug(TAG, "take time:" + (end - start));

        // 简单的日志
        Set<String> set = mFindBucketMap.keySet();
        for (String string : set) {
            Logger.debug(TAG, "**** path=" + string);
            BucketBean bucketBean = mFindBucketMap.get(string);
            Logger.debug(TAG, "#### name=" + bucketBean.getDirName() + " && imageCount="
                    + bucketBean.getImageCount());
        }

        // The values are copied into a new list before the clear, so the returned list keeps the
        // buckets.
        List<BucketBean> list = new ArrayList<BucketBean>();
        list.addAll(mFindBucketMap.values());
        mFindBucketMap.clear();

        return list;
    }

    /**
     * 判断是否为图片文件
     * @param file 文件
     * @return 是或不是
     */
    private boolean isImage(File file) {
        boolean result = false;

        // Same suffix test as ImageFileFilter.accept: the text from the last dot, compared
        // case-insensitively, so "photo.PNG" passes and "README" does not.
        String fileName = file.getName();
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            String suffix = fileName.substring(index, fileName.length());
            for (String string : IMAGE_SUFFIXS) {
                if (string.equalsIgnoreCase(suffix)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 是否找到了图片
     * @param path 在当前文件夹中查找
     * @param depth 递归的深度
     */
    private boolean findImage(File path, int depth) {
        boolean result = false;

        // The return value tells the caller's loop to stop: it is true for a null path, a too-deep
        // path, or a file that just created a bucket.
        if (null != path && depth <= MAX_DEPTH) {
            if (path.isFile() && !path.isHidden()) { // 文件并且不是隐藏的
                // 1、是否是图片的后缀
                // 2、是否已经存在该分类文件夹信息
                // 3、对应分类图片集合
                String dirPath = path.getParent();
                BucketBean bucketBean = mFindBucketMap.get(dirPath);
                // Only the first image of a folder does any work; its bucket count comes from
                // listing the whole folder, so the other files there need not be visited.
                if (null == bucketBean) {
                    if (isImage(path)) {
                        File dirFile = new File(dirPath);
                        bucketBean = new BucketBean(2);
                        bucketBean.setDirName(dirFile.getName());
                        bucketBean.setDirPath(dirPath);
                        int count = dirFile.list(new ImageFileFilter(this)).length;
                        bucketBean.setImageCount(count);

                        // 记录真实的图片路径
                        String imageRealPath = path.getAbsolutePath();
                        bucketBean.setImageActualPath(imageRealPath);

                        mFindBucketMap.put(dirPath, bucketBean);
                        result = true;
                    }
                }
            } else if (path.isDirectory() && !path.getName().startsWith(".")) {
                // 递归查找
                File[] listFiles = path.listFiles();
                if (null != listFiles) {
                    int newDepth = depth + 1; // 递归深度加1
                    int length = listFiles.length;
                    for (int i = 0; i < length; ++i) {
                        File tempFile = listFiles[i];
                        // A true result, such as after the first image created this folder's
                        // bucket, ends the loop, so later entries of this folder, subfolders
                        // included, are not visited; the folder itself still returns false, so its
                        // parent keeps looking.
                        if (findImage(tempFile, newDepth)) {
                            break;
                        }
                    }
                }
            }

        } else {
            result = true; // 文件为空或递归超过最大深度，返回true，即无需再继续查找
        }

        return result;
    }
}
