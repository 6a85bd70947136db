package com.drarivik.export_jar.framework.server.http.bean;

/**
 * Shares most fields with RequestEndTransferBean.DataBean. It has no numOfDone, numOfFile or
 * costTime, it adds taskId and version, and it names the size totalFileSize instead of totalSize.
 */
public class RequestSendFileAckBean extends RequestBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Counts and version stay 0, and strings stay null, until set. Nothing checks that the
     * per-type counts add up to anything.
     */
    public static class DataBean {
        private String devIdentify;
        // 手机名字
        private String devName;
        // apk文件数量
        private int numOfApp;
        // audio文件数量
        private int numOfAudio;
        // 文档数量
        private int numOfDocument;
        // 图片文件数量
        private int numOfImage;
        // 其他文件数量
        private int numOfOther;
        // video文件数量
        private int numOfVideo;
        // 传输任务标识
        private String taskId;
        // 缩略图文件
        private String thumbFile;
        // 文件总大小
        private long totalFileSize;
        // 协议文档版本号
        private int version;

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

        public int getNumOfImage() {
            return numOfImage;
        }

        public int getNumOfOther() {
            return numOfOther;
        }

        public int getNumOfVideo() {
            return numOfVideo;
        }

        public String getTaskId() {
            return taskId;
        }

        public String getThumbFile() {
            return thumbFile;
        }

        /**
         * long, so totals above 2,147,483,647 still fit without overflow.
         */
        public long getTotalFileSize() {
            return totalFileSize;
        }

        public int getVersion() {
            return version;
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

        public void setNumOfImage(int numOfImage) {
            this.numOfImage = numOfImage;
        }

        public void setNumOfOther(int numOfOther) {
            this.numOfOther = numOfOther;
        }

        public void setNumOfVideo(int numOfVideo) {
            this.numOfVideo = numOfVideo;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public void setThumbFile(String thumbFile) {
            this.thumbFile = thumbFile;
        }

        public void setTotalFileSize(long totalFileSize) {
            this.totalFileSize = totalFileSize;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }

}
