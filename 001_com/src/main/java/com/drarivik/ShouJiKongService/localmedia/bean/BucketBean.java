/*
 * Describes one media directory: its id, folder name and path, first image paths, image count, and
 * which query source lists its images. getImageList picks an ImageProvider query by the query
 * type. Equality and hash use only the directory path, which lets AlbumBean.addBucket drop repeats
 * of the same folder.
 */
package com.drarivik.ShouJiKongService.localmedia.bean;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.ShouJiKongService.localmedia.image.business.ImageProvider;

import java.io.Serializable;
import java.util.List;

public class BucketBean implements Serializable {
    private static final long serialVersionUID = -1774758030513749945L;
    private int mId;
    private String mDirName; // 相册名称(实际是目录的名称)
    private String mDirPath; // 相册目录的路径
    private String mImageActualPath; // 相册中，第一张图像
    private String mImageThumbPath;

    /**
     * Fixed at construction; values other than 0, 1 and 2 make getImageList return null.
     */
    private int mQueryType;//查询相册的类型
    /**
     * Set from outside and used by AlbumBean.getCount before the images are loaded; getImageList
     * does not update it.
     */
    private int mImageCount;// 相册当中的图像个数

    public BucketBean(int queryType) {
        mQueryType = queryType;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getPreviewImagePath() {
        return !TextUtils.isEmpty(mImageThumbPath) ? mImageActualPath : mImageActualPath;
    }

    public void setImageThumbPath(String imageThumbPath) {
        mImageThumbPath = imageThumbPath;
    }

    public void setImageActualPath(String imageActualPath) {
        mImageActualPath = imageActualPath;
    }

    public String getDirName() {
        return mDirName;
    }

    public void setDirName(String dirName) {
        this.mDirName = dirName;
    }

    public String getDirPath() {
        return mDirPath;
    }

    public void setDirPath(String dirPath) {
        mDirPath = dirPath;
    }

    public int getImageCount() {
        return mImageCount;
    }

    public void setImageCount(int imageCount) {
        this.mImageCount = imageCount;
    }

    public int getQueryType() {
        return mQueryType;
    }

    public List<ImageBean> getImageList(Context context) {
        List<ImageBean> imageList = null;
        // Query types 0 and 1 look up by mId, so the id must be set for them, while type 2 uses
        // mDirName and mDirPath instead. Any other value leaves the result null, which
        // AlbumBean.getMediaList skips.
        switch (mQueryType) {
            case 0: // images表按ID查询
                imageList = ImageProvider.queryImageListbyBucketIdInImagesTable(context, mId);
                break;
            case 1: // files表按ID查询
                imageList = ImageProvider.queryImageListbyBucketIdInFilesTable(context, mId);
                break;
            case 2: // 按路径查询
                imageList = ImageProvider.queryImageListbyBucketPathFromSdcard(mDirName, mDirPath);
                break;
        }

        return imageList;
    }

    @Override
    public boolean equals(Object o) {
        // Two buckets are equal when their directory paths are equal, whatever their id, name or
        // query type; hashCode agrees by hashing the same path, with 0 for a null path.
        if (o instanceof BucketBean) {
            return ((BucketBean) o).mDirPath.equals(this.mDirPath);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return mDirPath == null ? 0 : mDirPath.hashCode();
    }
}
