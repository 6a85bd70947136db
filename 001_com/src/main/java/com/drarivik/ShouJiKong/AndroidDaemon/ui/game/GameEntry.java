/*
 * Serializable record of one game listing, holding a summary, category, logo URL, rank, title and
 * a PathTracker handle. All of these are exposed through getters, and only the title has a setter.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import com.drarivik.stat.PathTracker;

import java.io.Serializable;

public class GameEntry implements Serializable {

    /**
     * A fixed version id keeps earlier serialized instances readable for as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = -2235492835020800844L;

    private String summary;
    
    private String category;
    
    private String logoUrl;
    
    private int rank;
    
    private String title;

    private PathTracker cacheHandle = null;

    public PathTracker getCacheHandle() {
        return cacheHandle;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRank() {
        return rank;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getSummary() {
        return summary;
    }

}
