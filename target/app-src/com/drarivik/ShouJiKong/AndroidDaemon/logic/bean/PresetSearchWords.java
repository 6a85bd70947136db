package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.io.Serializable;
import java.util.Arrays;

public class PresetSearchWords extends SimpleInfo implements Serializable {
    private static final long serialVersionUID = -289966406102535177L;
    private int interval;
    private String[] words;

    /**
     * Valid only when the inherited code is 0 and at least one word is present. A null or empty
     * array makes it invalid.
     */
    public boolean isValid() {
        return this.code == 0 && this.words != null && this.words.length > 0;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getInterval() {
        return this.interval;
    }

    public void setWords(String[] words) {
        this.words = words;
    }

    public String[] getWords() {
        return this.words;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array instead of throwing.
        return "PersetSearchWord->valid:" + isValid() + " interval:" + this.interval + " words:" + Arrays.toString(this.words);
    }
}
