package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import android.graphics.Paint;

import java.io.Serializable;

/**
 * One hot search word: the word, the app id (hint), icon url (title), background colour (size),
 * text colour (position), its measured width and the rank (cell weight) the hot-search grid gives it.
 */
public class HotSearchWord implements Serializable {
    private static final long serialVersionUID = 1L;

    private String hint;
    private String word;
    private String title;
    private int size;
    private int position;
    private int width;
    private int rank;

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getBackgroundColor() {
        return size;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTextColor() {
        return position;
    }

    /** Measures the word with the given paint; the hot-search grid reads it as dp. */
    public void measureWidth(Paint paint) {
        width = word == null ? 0 : (int) Math.ceil(paint.measureText(word));
    }

    public int getWidth() {
        return width;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
