package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards screen on, screen off and unlock broadcasts to listeners through one shared receiver
 * instance.
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver
{

    /**
     * 描述：屏幕事件类型
     */
    public enum ScreenEventType
    {
        Screen_NotSet, Screen_On, Screen_Off, Screen_Unlock
    }

    private static final String TAG = "ScreenBroadcastReceiver";

    private static ScreenBroadcastReceiver instance = null;
    private static List<ScreenEventListener> m_lstScreenEventListener = new ArrayList<ScreenEventListener>();
    /** The application the receiver is registered with, and how many parts of it registered. */
    private static Context registeredWith = null;
    private static int registrations = 0;

    public synchronized static void registerReceiver(Context context)
    {
        // The UI start, the daemon's start (one process when the daemon joins the UI's) and the
        // AppTime screen each register: one registration a process, so an event reaches the
        // listeners once.
        Context app = context.getApplicationContext();
        if (app == registeredWith)
        {
            registrations++;
            return;
        }
        registeredWith = app;
        registrations = 1;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Register and unregister share one instance and the application context, so the last
        // unregisterReceiver removes exactly what was registered, whichever part registered first.
        app.registerReceiver(getInstance(), filter);
    }

    public synchronized static void unregisterReceiver(Context context)
    {
        if (--registrations > 0)
        {
            return;
        }
        registeredWith = null;
        // Android throws IllegalArgumentException if this instance is not currently registered.
        context.getApplicationContext().unregisterReceiver(getInstance());
    }

    private synchronized static ScreenBroadcastReceiver getInstance()
    {
        if (instance == null)
        {
            instance = new ScreenBroadcastReceiver();
        }
        return instance;
    }

    private void onScreenEvent(ScreenEventType type)
    {
        for (ScreenEventListener screenEventListener : m_lstScreenEventListener)
        {
            screenEventListener.onScreenEvent(type);
        }
    }


    public static void addScreenEventListener(ScreenEventListener listener)
    {
        if (!m_lstScreenEventListener.contains(listener))
        {
            m_lstScreenEventListener.add(listener);
            Logger.info(TAG,"addScreenEventListener");
        }
    }

    public static void removeScreenEventListener(ScreenEventListener listener)
    {
        // Removing an absent listener changes nothing, but the log line is still written.
        m_lstScreenEventListener.remove(listener);
        Logger.info(TAG,"removeScreenEventListener");
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // An action outside the three filtered ones leaves Screen_NotSet, and listeners still
        // receive it.
        ScreenEventType event = ScreenEventType.Screen_NotSet;
        if (Intent.ACTION_SCREEN_ON.equals(action))
        {
            // 开屏
            event = ScreenEventType.Screen_On;
        }
        else
            if (Intent.ACTION_SCREEN_OFF.equals(action))
            {
                // 锁屏
                event = ScreenEventType.Screen_Off;
            }
            else
                if (Intent.ACTION_USER_PRESENT.equals(action))
                {
                    // 解锁
                    event = ScreenEventType.Screen_Unlock;
                }
        Logger.info(TAG,"ScreenEventType:" + event.toString());
        onScreenEvent(event);
    }

}
