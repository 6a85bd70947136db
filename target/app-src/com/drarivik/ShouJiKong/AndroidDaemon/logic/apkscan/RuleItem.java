package com.drarivik.ShouJiKong.AndroidDaemon.logic.apkscan;

/**
 * One scan root from rule_path.json. The path already includes the external storage prefix, and
 * missing keys leave null or 0.
 */
public class RuleItem {
    private String path;
    private int level;
    private  int currentLevel;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }
}
