/*
 * Plain mutable holder for an acknowledgement payload. It keeps a device identify string and name,
 * a taskId, an int version, per-category file counts, a totalFileSize and a thumbFile string.
 * Getters and setters store and return each value unchanged, with no validation.
 */
package com.drarivik.transfer.kmq.bean;

public class RequestSendFileAckData {

    /**
     * Independent of the header devIdentity and devName in RequestBaseBean. The two sets are not
     * synchronised.
     */
    private String devIdentify;
    private String devName;
    /**
     * Null until set. No format or uniqueness is checked here.
     */
    private String taskId;
    /**
     * Defaults to 0 when never set, so a missing version cannot be told apart from an explicit 0.
     */
    private int version;

    private int numOfImage;
    private int numOfVideo;
    private int numOfAudio;
    private int numOfApp;
    private int numOfDocument;
    /**
     * The counts are not checked against each other or against totalFileSize.
     */
    private int numOfOther;
    /**
     * Held as long, so totals above 2,147,483,647 fit without overflow.
     */
    private long totalFileSize;
    private String thumbFile;

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevIdentify() {
        return devIdentify;
    }

    public void setDevIdentify(String devIdentify) {
        this.devIdentify = devIdentify;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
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

    public int getNumOfDocument() {
        return numOfDocument;
    }

    public void setNumOfDocument(int numOfDocument) {
        this.numOfDocument = numOfDocument;
    }

    public int getNumOfOther() {
        return numOfOther;
    }

    public void setNumOfOther(int numOfOther) {
        this.numOfOther = numOfOther;
    }

    public String getThumbFile() {
        return thumbFile;
    }

    public void setThumbFile(String thumbFile) {
        this.thumbFile = thumbFile;
    }


    public long getTotalFileSize() {
        return totalFileSize;
    }

    public void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }
}
