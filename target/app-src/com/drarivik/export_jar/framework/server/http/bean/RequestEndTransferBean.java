package com.drarivik.export_jar.framework.server.http.bean;

/**
 * data is null until setData is called, and it is not written by the inherited writeToParcel.
 */
public class RequestEndTransferBean extends RequestBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Unset numbers stay 0 and unset strings stay null. Nothing ties numOfDone or the per-type
     * counts to numOfFile, and no sum is checked.
     */
    public static class DataBean {
        /**
         * costTime, totalSize and transferedSize are long, so values above Integer.MAX_VALUE
         * (2,147,483,647) still fit. For example, a 3,000,000,000 total would overflow an int.
         */
        private long costTime;
        private String devIdentify;
        private String devName;
        private int numOfApp;
        private int numOfAudio;
        private int numOfDocument;
        private int numOfDone;
        private int numOfFile;
        private int numOfImage;
        private int numOfOther;
        private int numOfVideo;
        private String thumbFile;
        private long totalSize;
        private long transferedSize;

        public long getCostTime() {
            return costTime;
        }

        public String getDevIdentify() {
            return devIdentify;
        }

        public String getDevName() {
            return devName;
        }

        public int getNumOfApp() {
            return numOfApp;
        }

        public int getNumOfAudio() {
            return numOfAudio;
        }

        public int getNumOfDocument() {
            return numOfDocument;
        }

        public int getNumOfDone() {
            return numOfDone;
        }

        public int getNumOfFile() {
            return numOfFile;
        }

        public int getNumOfImage() {
            return numOfImage;
        }

        public int getNumOfOther() {
            return numOfOther;
        }

        public int getNumOfVideo() {
            return numOfVideo;
        }

        public String getThumbFile() {
            return thumbFile;
        }

        public long getTotalSize() {
            return totalSize;
        }

        /**
         * The spelling "transfered" is part of the accessor names, so renaming it changes the bean
         * property name.
         */
        public long getTransferedSize() {
            return transferedSize;
        }

        public void setCostTime(long costTime) {
            this.costTime = costTime;
        }

        public void setDevIdentify(String devIdentify) {
            this.devIdentify = devIdentify;
        }

        public void setDevName(String devName) {
            this.devName = devName;
        }

        public void setNumOfApp(int numOfApp) {
            this.numOfApp = numOfApp;
        }

        public void setNumOfAudio(int numOfAudio) {
            this.numOfAudio = numOfAudio;
        }

        public void setNumOfDocument(int numOfDocument) {
            this.numOfDocument = numOfDocument;
        }

        public void setNumOfDone(int numOfDone) {
            this.numOfDone = numOfDone;
        }

        public void setNumOfFile(int numOfFile) {
            this.numOfFile = numOfFile;
        }

        public void setNumOfImage(int numOfImage) {
            this.numOfImage = numOfImage;
        }

        public void setNumOfOther(int numOfOther) {
            this.numOfOther = numOfOther;
        }

        public void setNumOfVideo(int numOfVideo) {
            this.numOfVideo = numOfVideo;
        }

        public void setThumbFile(String thumbFile) {
            this.thumbFile = thumbFile;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public void setTransferedSize(long transferedSize) {
            this.transferedSize = transferedSize;
        }
    }
}
