/*
 * Callback that ScreenBroadcastReceiver calls with each classified screen event.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

/**
 * 描述：屏幕事件监听
 */
public interface  ScreenEventListener
{
    public void onScreenEvent(ScreenBroadcastReceiver.ScreenEventType type);
}
