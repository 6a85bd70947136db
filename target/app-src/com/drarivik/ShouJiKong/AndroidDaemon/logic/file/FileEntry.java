package com.drarivik.ShouJiKong.AndroidDaemon.logic.file;

public class FileEntry {
    private String path;

    private long size;

    private long remaining;

    public FileEntry(String path, long size, long remaining) {
        this.path = path;
        this.size = size;
        this.remaining = remaining;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    /**
     * Done only when remaining is exactly zero; size is never consulted.
     */
    public boolean isDone() {
        return remaining == 0;
    }
}
