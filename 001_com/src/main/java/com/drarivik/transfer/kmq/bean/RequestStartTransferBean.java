package com.drarivik.transfer.kmq.bean;

import java.util.List;

/**
 * START_TRANSFER request: the sender's counts per category, total size, thumbnail and per-item
 * details of the videos, songs and apps it is about to send.
 */
public class RequestStartTransferBean extends RequestBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Counts and details of one batch. */
    public static class DataBean {
        private String devName;
        private String devIdentify;
        private int numOfFile;
        private int numOfImage;
        private int numOfVideo;
        private int numOfAudio;
        private int numOfApp;
        private int numOfDocument;
        private int numOfOther;
        private long totalSize;
        private String thumbFile;
        private int transferType;
        private int version;
        private List<VideoData> videoData;
        private List<AudioData> audioData;
        private List<AppData> appData;

        public String getDevName() { return devName; }
        public void setDevName(String devName) { this.devName = devName; }
        public String getDevIdentify() { return devIdentify; }
        public void setDevIdentify(String devIdentify) { this.devIdentify = devIdentify; }
        public int getNumOfFile() { return numOfFile; }
        public void setNumOfFile(int numOfFile) { this.numOfFile = numOfFile; }
        public int getNumOfImage() { return numOfImage; }
        public void setNumOfImage(int numOfImage) { this.numOfImage = numOfImage; }
        public int getNumOfVideo() { return numOfVideo; }
        public void setNumOfVideo(int numOfVideo) { this.numOfVideo = numOfVideo; }
        public int getNumOfAudio() { return numOfAudio; }
        public void setNumOfAudio(int numOfAudio) { this.numOfAudio = numOfAudio; }
        public int getNumOfApp() { return numOfApp; }
        public void setNumOfApp(int numOfApp) { this.numOfApp = numOfApp; }
        public int getNumOfDocument() { return numOfDocument; }
        public void setNumOfDocument(int numOfDocument) { this.numOfDocument = numOfDocument; }
        public int getNumOfOther() { return numOfOther; }
        public void setNumOfOther(int numOfOther) { this.numOfOther = numOfOther; }
        public long getTotalSize() { return totalSize; }
        public void setTotalSize(long totalSize) { this.totalSize = totalSize; }
        public String getThumbFile() { return thumbFile; }
        public void setThumbFile(String thumbFile) { this.thumbFile = thumbFile; }
        public int getTransferType() { return transferType; }
        public void setTransferType(int transferType) { this.transferType = transferType; }
        public int getVersion() { return version; }
        public void setVersion(int version) { this.version = version; }
        public List<VideoData> getVideoData() { return videoData; }
        public void setVideoData(List<VideoData> videoData) { this.videoData = videoData; }
        public List<AudioData> getAudioData() { return audioData; }
        public void setAudioData(List<AudioData> audioData) { this.audioData = audioData; }
        public List<AppData> getAppData() { return appData; }
        public void setAppData(List<AppData> appData) { this.appData = appData; }
    }

    /** One video of the batch. */
    public static class VideoData {
        private int index;
        private String name;
        private long size;
        private long duration;

        public int getIndex() { return index; }
        public void setIndex(int index) { this.index = index; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public long getSize() { return size; }
        public void setSize(long size) { this.size = size; }
        public long getDuration() { return duration; }
        public void setDuration(long duration) { this.duration = duration; }
    }

    /** One song of the batch. */
    public static class AudioData {
        private int index;
        private String title;
        private String artist;
        private String album;

        public int getIndex() { return index; }
        public void setIndex(int index) { this.index = index; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getArtist() { return artist; }
        public void setArtist(String artist) { this.artist = artist; }
        public String getAlbum() { return album; }
        public void setAlbum(String album) { this.album = album; }
    }

    /** One app of the batch. */
    public static class AppData {
        private int index;
        private String title;
        private long size;

        public int getIndex() { return index; }
        public void setIndex(int index) { this.index = index; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public long getSize() { return size; }
        public void setSize(long size) { this.size = size; }
    }
}
