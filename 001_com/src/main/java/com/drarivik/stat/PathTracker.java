package com.drarivik.stat;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The way a user took to a page or an app, handed from screen to screen in extras: the tabs passed
 * (TabItem) and the action, page type, source and step of the visit. Reports carry its path as
 * the tab ids joined by '_' and its first tab's name as tab1.
 */
public class PathTracker implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<TabItem> tabs = new ArrayList<TabItem>();
    private int action;
    private int pageType;
    private int source;
    private int step;

    public PathTracker addTab(TabItem item) {
        if (item != null) {
            tabs.add(item);
        }
        return this;
    }

    public PathTracker addTabItem(TabItem item) {
        return addTab(item);
    }

    public PathTracker push(TabItem item) {
        return addTab(item);
    }

    public PathTracker append(TabItem item) {
        return addTab(item);
    }

    public PathTracker add(TabItem item) {
        return addTab(item);
    }

    public PathTracker addItem(TabItem item) {
        return addTab(item);
    }

    public PathTracker pushTab(TabItem item) {
        return addTab(item);
    }

    /** Adds the other tracker's tabs after this one's. */
    public PathTracker append(PathTracker other) {
        if (other != null) {
            tabs.addAll(other.tabs);
        }
        return this;
    }

    /** Records a step with this tab id and no name. */
    public void record(int tabId) {
        addTab(new TabItem("", tabId, 0));
    }

    /** Starts the path again from this tab id. */
    public void resetPath(int tabId) {
        tabs.clear();
        record(tabId);
    }

    public void setTabs(ArrayList<TabItem> items) {
        tabs = items == null ? new ArrayList<TabItem>() : new ArrayList<TabItem>(items);
    }

    public void setTabItems(ArrayList<TabItem> items) {
        setTabs(items);
    }

    public void setItems(ArrayList<TabItem> items) {
        setTabs(items);
    }

    public void setPaths(ArrayList<TabItem> items) {
        setTabs(items);
    }

    public void setTitleItems(ArrayList<TabItem> items) {
        setTabs(items);
    }

    /** Takes over the other tracker's tabs and values; a null tracker changes nothing. */
    public void copyFrom(PathTracker other) {
        if (other != null && other != this) {
            tabs = new ArrayList<TabItem>(other.tabs);
            action = other.action;
            pageType = other.pageType;
            source = other.source;
            step = other.step;
        }
    }

    public void assign(PathTracker other) {
        copyFrom(other);
    }

    /** The tab ids joined by '_', e.g. "11_3_257"; "" before any tab. */
    public String getPath() {
        StringBuilder sb = new StringBuilder();
        for (TabItem item : tabs) {
            if (sb.length() > 0) {
                sb.append('_');
            }
            sb.append(item.id);
        }
        return sb.toString();
    }

    public String getPathName() {
        StringBuilder sb = new StringBuilder();
        for (TabItem item : tabs) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(item.name);
        }
        return sb.toString();
    }

    /** The path up to the page before the current one. */
    public String getReferPath() {
        String path = getPath();
        int end = path.lastIndexOf('_');
        return end < 0 ? "" : path.substring(0, end);
    }

    public String getReferer() {
        return getReferPath();
    }

    /** The first tab's name, "" before any tab. */
    public String getTab1() {
        return tabs.isEmpty() ? "" : tabs.get(0).name;
    }

    public String getFirstTab() {
        return getTab1();
    }

    public TabItem getLastTab() {
        return tabs.isEmpty() ? null : tabs.get(tabs.size() - 1);
    }

    public String getTab() {
        return getTab1();
    }

    /** The current (last) tab's name, "" before any tab. */
    public String getTabName() {
        return tabs.isEmpty() ? "" : tabs.get(tabs.size() - 1).name;
    }

    public ArrayList<TabItem> getTabs() {
        return tabs;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setActionType(int action) {
        this.action = action;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setPage(int pageType) {
        this.pageType = pageType;
    }

    public void setPathType(int pageType) {
        this.pageType = pageType;
    }

    public void setTabCode(int pageType) {
        this.pageType = pageType;
    }

    public void setPath(int pageType) {
        this.pageType = pageType;
    }

    public void setType(int pageType) {
        this.pageType = pageType;
    }

    /** The second-level tab shown, kept as the step. */
    public void setTab2(int step) {
        this.step = step;
    }

    public void setDefaultTab(int step) {
        this.step = step;
    }

    /** A new tracker holding the given tracker's tabs and values. */
    public PathTracker copy(PathTracker other) {
        PathTracker tracker = new PathTracker();
        tracker.copyFrom(other);
        return tracker;
    }

    public PathTracker copyOf(PathTracker other) {
        return copy(other);
    }

    public PathTracker derive(PathTracker other) {
        return copy(other);
    }

    public PathTracker duplicate(PathTracker other) {
        return copy(other);
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSourceType(int source) {
        this.source = source;
    }

    public void setFrom(int source) {
        this.source = source;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
