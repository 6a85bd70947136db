package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.util.ArrayList;

/**
 * One group of the APK scan list: its kind (progress: 1 installed, 2 not installed), its name,
 * whether it is expanded (running) and its items.
 */
public class TaskState {
    private int progress;
    private String name;
    private boolean running;
    private final ArrayList<DetailBean2> items = new ArrayList<DetailBean2>();

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getName() {
        return name;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public ArrayList<DetailBean2> getItems() {
        return items;
    }
}
