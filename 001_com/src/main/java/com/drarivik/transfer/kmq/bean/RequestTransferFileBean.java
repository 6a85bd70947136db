package com.drarivik.transfer.kmq.bean;

import java.util.List;

/**
 * CHECK_TRANSFER_FILE / IGNORE_TRANSFER_FILE request: one file of the batch (index, name, type,
 * size) with extra key/value pairs such as its thumbnail, app name or version.
 */
public class RequestTransferFileBean extends RequestBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** The file described. */
    public static class DataBean {
        private int index;
        private String devName;
        private String devIdentify;
        private String fileName;
        private String fileType;
        private long fileSize;
        private List<KeyValue> keyValues;

        public int getIndex() { return index; }
        public void setIndex(int index) { this.index = index; }
        public String getDevName() { return devName; }
        public void setDevName(String devName) { this.devName = devName; }
        public String getDevIdentify() { return devIdentify; }
        public void setDevIdentify(String devIdentify) { this.devIdentify = devIdentify; }
        public String getFileName() { return fileName; }
        public void setFileName(String fileName) { this.fileName = fileName; }
        public String getFileType() { return fileType; }
        public void setFileType(String fileType) { this.fileType = fileType; }
        public long getFileSize() { return fileSize; }
        public void setFileSize(long fileSize) { this.fileSize = fileSize; }
        public List<KeyValue> getKeyValues() { return keyValues; }
        public void setKeyValues(List<KeyValue> keyValues) { this.keyValues = keyValues; }
    }

    /** One named extra of a file. */
    public static class KeyValue {
        private String key;
        private String value;

        public KeyValue() {
        }

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() { return key; }
        public void setKey(String key) { this.key = key; }
        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
    }
}
