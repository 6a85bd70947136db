package com.drarivik.ShouJiKong.AndroidDaemon.Common;

/**
 * Plain mutable width and height pair. Values are not checked and may be zero or negative.
 */
public class Size {
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width;
    public int height;
}
