package com.drarivik.transfer.transfer.mainactivities.history.group;

/**
 * One group of an expandable transfer list: its file type code (0 image .. 5 other), icon, title,
 * item count and whether it is shown expanded.
 */
public class HistoryGroup {
    private int type;
    private int iconId;
    private String title;
    private int count;
    private boolean expanded;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getIconRes() {
        return iconId;
    }

    public void setIconRes(int iconRes) {
        this.iconId = iconRes;
    }

    public int getIcon() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getId() {
        return type;
    }

    public void setId(int id) {
        this.type = id;
    }

    public void setIcon(int iconRes) {
        this.iconId = iconRes;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }
}
