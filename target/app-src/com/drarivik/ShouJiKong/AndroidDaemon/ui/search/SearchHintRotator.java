package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PresetSearchWords;

import java.util.ArrayList;

/**
 * 搜索框hint轮换类 
 */
public class SearchHintRotator {

    private static final String TAG = SearchHintRotator.class.getSimpleName();
    
    /**
     * Lazily created singleton shared by every caller.
     */
    private static SearchHintRotator instance; 
    
    private PresetSearchWords source;
    
    /**
     * Starts at -1, so the first nextWord returns word 0 and currentWord returns null until then.
     */
    private int index = -1;
    
    private final ArrayList<Object> items = new ArrayList<Object>();
    
    private SearchHintRotator() {
    	
    }
    
    public static SearchHintRotator getInstance() {
    	if (instance == null) {
    		synchronized (SearchHintRotator.class) {
				if (instance == null) {
					instance = new SearchHintRotator();
				}
    		}
    	}
    	return instance;
    }
    
    public boolean hasWords() {
    	return source != null && source.isValid();
    }
    
    /**
     * 获取下一个关键词显示
     */
    public synchronized String nextWord() {
    	String next = null;
    	if (hasWords()) { // 开始轮换，循环
        	this.index++;
        	// Wraps around the list, e.g. with 3 words the calls give 0, 1, 2, 0.
        	index %= source.getWords().length;
        	next = source.getWords()[index]; 
    	}
    	return next;
    }
    
    public synchronized String currentWord() {
    	String current = null;
    	if (hasWords() && index != -1) {
    		current = source.getWords()[index];
    	}
    	return current;
    }

	public int getIntervalMillis() {
		// The interval is stored in seconds and returned in milliseconds, e.g. 5 becomes 5000; it
		// is -1 when there is no source.
		return source == null ? -1 : source.getInterval() * 1000;
	}
    

}
