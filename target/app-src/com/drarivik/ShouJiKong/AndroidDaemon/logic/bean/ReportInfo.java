package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.io.Serializable;

/**
 * Only value has a getter here. label, priority, subtitle and extraInfo are set but never read in
 * this class.
 */
public class ReportInfo implements Serializable {
    /**
     * Changing this makes instances serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 5136077798706034605L;
    private String extraInfo;
    private String label;
    private int priority;
    private String subtitle;
    private String value;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
