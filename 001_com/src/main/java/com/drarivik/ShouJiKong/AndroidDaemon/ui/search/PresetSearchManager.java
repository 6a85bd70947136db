/*
 * Singleton that holds a rotating list of preset search words, loaded from the network or from a
 * serialized file cache. requestPresetSearch runs refreshPresetData on a pool thread, then
 * notifyListeners posts fireUpdate through ActionDispatcher so each registered
 * SearchUpdateListener gets onPresetUpdated. Callers then step through the words with
 * nextPresetWord and read the rotation period from getRefreshIntervalMs. A stored expiry time,
 * moved to the next midnight after each successful network load, decides whether the network or
 * the cache is tried first.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.FileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ThreadPoolManager;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheStorage;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PresetSearchWords;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAppMsg;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.RequestFactory;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;

import java.util.ArrayList;
import java.util.Calendar;

public class PresetSearchManager {
    private static PresetSearchManager instance;
    private static final String TAG = PresetSearchManager.class.getSimpleName();
    private PresetSearchManager() {}

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each building one.
     */
    public static PresetSearchManager getInstance() {
        if (instance == null) {
            synchronized (PresetSearchManager.class) {
                if (instance == null) {
                    instance = new PresetSearchManager();
                }
            }
        }
        return instance;
    }

    /**
     * Last loaded data, replaced by each network or cache read that runs; null when nothing has
     * been loaded.
     */
    private PresetSearchWords presetData;
    /**
     * Position of the word last returned by nextPresetWord; -1 means none has been returned yet.
     */
    private int wordIndex = -1;

    /**
     * 请求预置搜索数据
     */
    public void requestPresetSearch() {
        ThreadPoolManager.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                refreshPresetData();
                // Listeners are notified even when neither source produced data, so they should
                // check hasPresetData.
                notifyListeners();
            }
        });
    }

    /**
     * @return 当前预置搜索数据是否有效
     */
    public boolean hasPresetData() {
        return presetData != null && presetData.isValid();
    }

    /**
     * @return 取得下一个搜索词
     */
    public synchronized String nextPresetWord() {
        if (!hasPresetData()) {
            return null;
        }
        // Advance, then wrap: with 3 words the index goes -1, 0, 1, 2, 0, so the first call
        // returns the first word.
        wordIndex++;
        wordIndex %= presetData.getWords().length;
        return presetData.getWords()[wordIndex];
    }

    /**
     * @return 获得当前预置词
     */
    public synchronized String currentPresetWord() {
        // The modulo keeps a stored index in range if newer data has fewer words, e.g. index 4
        // over 3 words reads word 1.
        return hasPresetData() && wordIndex != -1
                ? presetData.getWords()[wordIndex % presetData.getWords().length] : null;
    }

    /**
     * @return 取得轮换时间
     */
    public int getRefreshIntervalMs() {
        // The interval is stored in seconds, so 5 becomes 5000 ms; -1 means no data is loaded.
        return presetData == null ? -1 : presetData.getInterval() * 1000;
    }

    /**
     * 刷新预置数据
     */
    final void refreshPresetData() {
        // Holds the next midnight after the last successful network load, written by
        // setExpiryTomorrow.
        long expiryTime = AppSettings.getLong("PresetSearchExpiresTime");
        IAppMsg msg = RequestFactory.create(0, 51, null);
        // Once expired, the network comes first and the cache is only a fallback; before expiry
        // the cache comes first and the network is used only if the cache yields nothing.
        if (expiryTime < System.currentTimeMillis()) {
            // 直接发送网络请求
            requestNet(msg);
            // 读取缓存
            if (presetData == null) {
                readCache(msg);
            }
        } else {
            // 读取缓存
            readCache(msg);
            // 发送网络请求
            if (presetData == null) {
                requestNet(msg);
            }
        }
    }

    /**
     * 读取缓存数据
     * @param msg msg
     */
    private synchronized void readCache(IAppMsg msg) {
        // Reading and writing both derive the file path from the request URL, so they use the same
        // file.
        String jsonText = CacheStorage.getInstance().getJsonCachePath(msg.getUrl());
        try {
            presetData = (PresetSearchWords) FileUtils.readSerializable(jsonText);
        } catch (ClassCastException e) {
            presetData = null;
        }

        Logger.debug(TAG, "Read Cache : " + ((presetData == null) ? null : presetData.toString()));
    }

    /**
     * 发送网络请求
     * @param msg msg
     */
    private void requestNet(IAppMsg msg) {
        Response response = AppRequestManager.getInstance().executeSync(msg);
        // On a failed or empty response, the previous data, cache file and expiry are left
        // unchanged.
        if (response != null  && response.getData() != null) {
            presetData = (PresetSearchWords) response.getData();
            writeCache(msg);
            // Expiry moves only after a successful load, so a failed request is retried on the
            // next refresh.
            setExpiryTomorrow();
        }
        Logger.debug(TAG, "Request Net : " + ((presetData == null) ? null : presetData.toString()));
    }

    /**
     * 写入缓存数据
     * @param msg
     */
    private void writeCache(IAppMsg msg) {
        String jsCache = CacheStorage.getInstance().getJsonCachePath(msg.getUrl());
        FileUtils.writeSerializable(presetData, jsCache);
    }

    /**
     * 通知监听者
     */
    final void notifyListeners() {
        // Moves fireUpdate off the pool thread that loaded the data onto the dispatcher.
        ActionDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                fireUpdate();
            }
        });
    }

    /**
     * 设置过期时间为明天
     */
    private void setExpiryTomorrow() {
        // Tomorrow's date with hour, minute and second set to zero gives the next local midnight;
        // milliseconds are kept from now.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        AppSettings.setLongPref("PresetSearchExpiresTime", calendar.getTimeInMillis());
    }

    private final ArrayList<SearchUpdateListener> listeners = new ArrayList<SearchUpdateListener>();
    /**
     * 注册更新轮训监听.
     * @param listener SearchUpdateListener
     */
    public void addUpdateListener(SearchUpdateListener listener) {
        // Null and duplicate registrations are ignored, so each listener is notified at most once
        // per update.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 反注册更新轮训.
     * @param listener SearchUpdateListener
     */
    public void removeUpdateListener(SearchUpdateListener listener) {
        if (listener != null) {
            listeners.remove(listener);
            Logger.error(TAG, "unRegisterUpdateListener()");
        }
    }

    /**
     * 触发更新
     */
    final void fireUpdate() {
        if (listeners != null) {
            for (SearchUpdateListener l : listeners) {
                if (l != null)
                    l.onPresetUpdated();
            }
        }
    }
}
