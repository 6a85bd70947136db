package com.drarivik.transfer.kmq.bean;

import java.util.List;

/**
 * Settings bean whose snake_case field names are kept in its getters and setters. The int fields
 * default to 0 and channel_number to null until set.
 */
public class WakeUpKcSettingBean {
    private List<String> channel_number;
    private int force_open;
    private int first_open;
    private int check_delay;
    private int notify_permanent;

    public WakeUpKcSettingBean() {

    }

    /**
     * Returns the stored list itself, not a copy, so changes made by callers show here.
     */
    public List<String> getChannel_number() {
        return channel_number;
    }

    public void setChannel_number(List<String> channel_number) {
        this.channel_number = channel_number;
    }


    public int getFirst_open() {
        return first_open;
    }

    public void setFirst_open(int first_open) {
        this.first_open = first_open;
    }

    public int getForce_open() {
        return force_open;
    }

    public void setForce_open(int force_open) {
        this.force_open = force_open;
    }

    public int getCheck_delay() {
        return check_delay;
    }

    public void setCheck_delay(int check_delay) {
        this.check_delay = check_delay;
    }

    public int getNotify_permanent() {
        return notify_permanent;
    }

    public void setNotify_permanent(int notify_permanent) {
        this.notify_permanent = notify_permanent;
    }
}
