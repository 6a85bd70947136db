package com.drarivik.stat;

import java.io.Serializable;

/**
 * One step of a user's way through the market: the tab's shown name, its report id and the
 * position within it.
 */
public class TabItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public final int id;
    public final int position;

    public TabItem(String name, int id, int position) {
        this.name = name;
        this.id = id;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** A new tracker holding the same steps and values as the given one. */
    public static PathTracker copyTracker(PathTracker tracker) {
        return new PathTracker().copy(tracker);
    }
}
