/*
 * Plain mutable holder for a transfer summary. It keeps a device name and identify string, file
 * counts overall, done and per category, a thumbFile string, a costTime, and total and transferred
 * sizes. Each field has one getter and one setter that store or return the value unchanged.
 */
package com.drarivik.transfer.kmq.bean;

public class RequestEndTransferData {

    /**
     * devName and devIdentify here are separate from the devName and devIdentity header fields of
     * RequestBaseBean, so setting one does not set the other.
     */
    private String devName;
    private String devIdentify;
    /**
     * The int counts default to 0 when never set, so an unset count reads the same as a real zero.
     */
    private int numOfFile;
    private int numOfDone;
    private int numOfImage;
    private int numOfVideo;
    private int numOfAudio;
    private int numOfApp;
    private int numOfDocument;
    /**
     * Setters enforce no relation between the counts. The per-category counts need not add up to
     * numOfFile, and numOfDone may exceed numOfFile, so callers must keep them consistent.
     */
    private int numOfOther;
    /**
     * Null unless set. The string is stored as given, with no check that it names an existing
     * file.
     */
    private String thumbFile;
    /**
     * Held as long rather than int, so values above 2,147,483,647 fit without overflow.
     */
    private long costTime;
    private long totalSize;
    /**
     * Nothing ties transferedSize to totalSize. For example, totalSize 100 and transferedSize 150
     * are both accepted.
     */
    private long transferedSize;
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

    public int getNumOfFile() {
        return numOfFile;
    }

    public void setNumOfFile(int numOfFile) {
        this.numOfFile = numOfFile;
    }

    public int  getNumOfDone() {
        return numOfDone;
    }

    public void setNumOfDone(int  numOfDone) {
        this.numOfDone = numOfDone;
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

    public void setNumOfDocument (int numOfDocument) {
        this.numOfDocument = numOfDocument;
    }

    public int getNumOfOther() {
        return numOfOther;
    }

    public void setNumOfOther (int numOfOther) {
        this.numOfOther = numOfOther;
    }


    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getTransferedSize() {
        return transferedSize;
    }

    public void setTransferedSize(long transferedSize) {
        this.transferedSize = transferedSize;
    }

    public String getThumbFile() {
        return thumbFile;
    }

    public void setThumbFile(String thumbFile) {
        this.thumbFile = thumbFile;
    }

}
