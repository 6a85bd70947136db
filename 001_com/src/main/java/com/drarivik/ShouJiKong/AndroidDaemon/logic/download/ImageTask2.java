/*
 * Mutable record for one queued conversion. ImageLoader fills every field, and source says whether
 * filePath (path, alternate, fallback) or data (bytes) holds the image.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

public class ImageTask2 {
    public int type = -1;

    public String id = null;

    public ImageCallback callback = null;

    public int width = 0;

    public int height = 0;

    public int style;

    public boolean rounded = false;

    public boolean fromCache = false;

    /**
     * Stays -1 until a loader sets it.
     */
    public int source = -1;

    public static final int FROM_PATH = 0;

    public static final int FROM_BYTES = 1;
    public static final int FROM_ALTERNATE = 2;
    public static final int FROM_FALLBACK = 3;

    public String filePath = null;

    public byte[] data = null;

    public ImageTask2() {
    }
}
