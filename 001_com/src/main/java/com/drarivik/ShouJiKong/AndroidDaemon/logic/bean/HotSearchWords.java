package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The hot search words answer (HotSearchWordTask): result code and message and the words; kept
 * in the json cache as a serialized object.
 */
public class HotSearchWords implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private String msg;
    private List<HotSearchWord> words;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<HotSearchWord> getWords() {
        return words;
    }

    public void setWords(List<HotSearchWord> words) {
        this.words = words;
    }

    /** Valid when the server answered code 0 with at least one word. */
    public boolean isValid() {
        return code == 0 && words != null && !words.isEmpty();
    }

    @Override
    public String toString() {
        return "HotSearchWords{code=" + code + ", msg=" + msg + ", words=" + (words == null ? 0 : words.size()) + "}";
    }
}
