/*
 * Holds the items picked for a transfer in six lists: images, videos, music, apps, documents and
 * others. Every method is synchronized on the instance, so adds, replacements, counts, the
 * thumbnail lookup and the size total do not interleave with each other. The get methods return
 * the backing lists themselves rather than copies, so anything a caller does with a returned list
 * happens outside that lock. clearAll empties all six lists, and getTotalSize adds up
 * MediaBean.getSize for every item.
 */
package com.drarivik.transfer.transfer.global;

import android.text.TextUtils;

import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.DocumentBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.OtherBean;
import com.drarivik.transfer.transfer.global.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

public class TransferData {

    /**
     * Each list is created once and never reassigned; the setters and clearAll change contents in
     * place, so a list handed out earlier by a getter keeps showing the current items.
     */
    private List<ImageBean> imageList = new ArrayList<ImageBean>();
    private List<VideoBean> videoList = new ArrayList<VideoBean>();
    private List<MusicBean> musicList = new ArrayList<MusicBean>();
    private List<AppBean> appList = new ArrayList<AppBean>();
    private List<DocumentBean> documentList = new ArrayList<DocumentBean>();
    private List<OtherBean> otherList = new ArrayList<OtherBean>();

    public synchronized List<ImageBean> getImages() {
        return imageList;
    }

    public synchronized int getImageCount() {
        return imageList.size();
    }

    /**
     * Copies the given elements into the existing list. A null argument leaves the current images
     * as they are instead of clearing them.
     */
    public synchronized void setImages(List<ImageBean> imageBeans) {
        if (imageBeans != null) {
            imageList.clear();
            imageList.addAll(imageBeans);
        }
    }

    public synchronized void addImage(ImageBean image) {
        // instanceof is false for null, so a null image is dropped instead of being added.
        if (image instanceof ImageBean) {
            imageList.add(image);
        }
    }

    public synchronized List<VideoBean> getVideos() {
        return videoList;
    }

    public synchronized int getVideoCount() {
        return videoList.size();
    }

    public synchronized void setVideos(List<VideoBean> videoBeans) {
        if (videoBeans != null) {
            videoList.clear();
            videoList.addAll(videoBeans);
        }
    }

    public synchronized void addVideo(VideoBean video) {
        if (video instanceof VideoBean) {
            videoList.add(video);
        }
    }

    public synchronized List<MusicBean> getMusic() {
        return musicList;
    }

    public synchronized int getMusicCount() {
        return musicList.size();
    }

    public synchronized void setMusic(List<MusicBean> musicBeans) {
        if (musicBeans != null) {
            musicList.clear();
            musicList.addAll(musicBeans);
        }
    }

    public synchronized void addMusic(MusicBean music) {
        if (music instanceof MusicBean) {
            musicList.add(music);
        }
    }


    public synchronized List<AppBean> getApps() {
        return appList;
    }

    public synchronized int getAppCount() {
        return appList.size();
    }

    /**
     * Like the other setters, null keeps the old apps; an empty list clears them.
     */
    public synchronized void setApps(List<AppBean> appBeans) {
        if (appBeans != null) {
            appList.clear();
            appList.addAll(appBeans);
        }
    }

    public synchronized void addApp(AppBean app) {
        if (app instanceof AppBean) {
            appList.add(app);
        }
    }

    public synchronized List<DocumentBean> getDocuments() {
        return documentList;
    }

    public synchronized int getDocumentCount() {
        return documentList.size();
    }

    public synchronized List<OtherBean> getOthers() {
        return otherList;
    }

    public synchronized int getOtherCount() {

        return otherList.size();
    }

    public synchronized void addOther(OtherBean other) {
        if (other instanceof OtherBean) {
            otherList.add(other);
        }
    }

    /**
     * Walks the images in list order and returns the first non-empty path from getRealThumbPath.
     * If there are no images, or none has a path, it returns an empty string rather than null.
     */
    public synchronized String getFirstThumbPath() {
        for (int i = 0; imageList != null && i < imageList.size(); i++) {
            String path = imageList.get(i).getRealThumbPath();
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }
        return "";
    }

    /**
     * Adds the sizes in a long across all six lists. For example, images of 100 and 200 plus one
     * video of 50 give 350, and an empty selection gives 0.
     */
    public synchronized long getTotalSize() {
        long totalSize = 0;
        for (int i = 0; imageList != null && i < imageList.size(); i++) {
            totalSize += imageList.get(i).getSize();
        }

        for (int i = 0; videoList != null && i < videoList.size(); i++) {
            totalSize += videoList.get(i).getSize();
        }

        for (int i = 0; musicList != null && i < musicList.size(); i++) {
            totalSize += musicList.get(i).getSize();
        }

        for (int i = 0; appList != null && i < appList.size(); i++) {
            totalSize += appList.get(i).getSize();
        }

        for (int i = 0; documentList != null && i < documentList.size(); i++) {
            totalSize += documentList.get(i).getSize();
        }

        for (int i = 0; otherList != null && i < otherList.size(); i++) {
            totalSize += otherList.get(i).getSize();
        }

        return totalSize;
    }

    /**
     * Clears in place, so lists already returned by the getters become empty as well.
     */
    public synchronized void clearAll() {
        imageList.clear();
        videoList.clear();
        musicList.clear();
        appList.clear();
        documentList.clear();
        otherList.clear();
    }
}
