package com.drarivik.transfer.transfer.mainactivities.history.group;

import android.graphics.drawable.Drawable;

/**
 * One entry in the send or receive history list. The query tasks set thumb only when thumbPath is
 * empty and numOfApp is positive, so thumb stays null otherwise. Records arrive ordered by
 * startTime, newest first.
 */
public class HistoryRecord {
    private int id;
    private long startTime;
    private String devName;
    private int numOfImage;
    private int numOfVideo;
    private int numOfAudio;
    private int numOfApp;
    private int numOfOther;
    private String thumbPath;
    private Drawable thumb;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public int getNumOfImage() {
        return numOfImage;
    }

    public void setNumOfImage(int numOfImage) {
        this.numOfImage = numOfImage;
    }

    public int getNumOfVideo() {
        return numOfVideo;
    }

    public void setNumOfVideo(int numOfVideo) {
        this.numOfVideo = numOfVideo;
    }

    public int getNumOfAudio() {
        return numOfAudio;
    }

    public void setNumOfAudio(int numOfAudio) {
        this.numOfAudio = numOfAudio;
    }

    public int getNumOfApp() {
        return numOfApp;
    }

    public void setNumOfApp(int numOfApp) {
        this.numOfApp = numOfApp;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public Drawable getThumb() {
        return thumb;
    }

    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
    }

    public int getNumOfOther() {
        return numOfOther;
    }

    public void setNumOfOther(int numOfOther) {
        this.numOfOther = numOfOther;
    }
}
