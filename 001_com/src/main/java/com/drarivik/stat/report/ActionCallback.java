package com.drarivik.stat.report;

import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

/**
 * The path tracker under the name some lists and cards use for it.
 */
public class ActionCallback extends PathTracker {
    private static final long serialVersionUID = 1L;

    public TabItem getLastTab() {
        return getTabs().isEmpty() ? null : getTabs().get(getTabs().size() - 1);
    }

    public ActionCallback copyOf(PathTracker other) {
        ActionCallback callback = new ActionCallback();
        callback.copyFrom(other);
        return callback;
    }
}
