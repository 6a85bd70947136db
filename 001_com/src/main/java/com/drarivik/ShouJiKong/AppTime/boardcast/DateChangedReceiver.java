/*
 * Turns the system date-change broadcast into calls on a static list of DateChangedListener
 * objects. One lazily created instance is registered and unregistered with a Context, so both
 * calls reach the same receiver object. Listeners are added or removed through static methods and
 * run in the order they were added.
 */
package com.drarivik.ShouJiKong.AppTime.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听系统日期变化事件
 */
public class DateChangedReceiver extends BroadcastReceiver {
    
    private static final String TAG = "DateChangedReceiver";

    private static DateChangedReceiver instance = null;
    /**
     * Shared by all callers and kept across register and unregister, so listeners stay until they
     * are removed.
     */
    private static List<DateChangedListener> m_lstDateChangedListener = new ArrayList<DateChangedListener>();

    public static synchronized void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        context.registerReceiver(getInstance(), intentFilter);
    }

    public static synchronized void unregisterReceiver(Context context) {
        context.unregisterReceiver(getInstance());
    }

    /**
     * Registering and unregistering must pass the same object, which this single instance
     * provides.
     */
    private static synchronized DateChangedReceiver getInstance() {
        if (null == instance) {
            instance = new DateChangedReceiver();
        }

        return instance;
    }

    private void onDateChanged() {
        for (DateChangedListener listener : m_lstDateChangedListener) {
            listener.onDateChanged();
        }
    }

    public static void addScreenEventListener(DateChangedListener listener) {
        // A listener already in the list is not added twice, so it runs once per date change.
        if (!m_lstDateChangedListener.contains(listener)) {
            m_lstDateChangedListener.add(listener);
            Logger.e(TAG, "addScreenEventListener");
        }
    }

    public static void removeScreenEventListener(DateChangedListener listener) {
        m_lstDateChangedListener.remove(listener);
        Logger.e(TAG, "removeScreenEventListener");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(Intent.ACTION_DATE_CHANGED.equals(action)){
            this.onDateChanged();
        }
    }
}
