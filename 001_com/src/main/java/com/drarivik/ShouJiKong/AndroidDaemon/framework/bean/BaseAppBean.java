package com.drarivik.ShouJiKong.AndroidDaemon.framework.bean;

/**
 * Marker shared by the app-side bean interfaces (report data, install info) that are handed to and
 * from the plug-ins.
 */
public interface BaseAppBean {
}
