/*
 * A singleton worker measures installed package sizes one at a time. Callers queue AppInfo objects
 * through requestPkgCalculate, which skips duplicates by package name. The calculate loop takes
 * the head of the queue, asks PackageManager through a method looked up by reflection, and blocks
 * until PackageSizeObserver marks that AppInfo expanded. Registered listeners are then told when
 * the queue has drained. The queue is guarded by listLock and emptyCondition. The volatile bRun
 * flag ends the loop, and pause, resume and stop signal the condition so a sleeping worker wakes
 * up and re-checks that flag.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 应用包大小计算引擎
 */
public class PkgSizeCalculateEngine {
    private static PkgSizeCalculateEngine engine = null;
    private static final String TAG = "PkgSizeCalculateEngine";
    /**
     * Pending work in FIFO order, read and changed only while listLock is held.
     */
    private ArrayList<AppInfo> calculateList = new ArrayList<AppInfo>();
    private Lock listLock = new ReentrantLock();
    private final Condition emptyCondition = listLock.newCondition();
    private Thread checkThrd = null;
    /**
     * The worker loop runs while this flag is true, and start, pause, resume and stop all change
     * it.
     */
    private volatile boolean bRun = false;
    private Context mContext = null;
    private PackageManager mPackageManager = null;
    /**
     * Set true while the worker waits on an empty queue or has just finished an item, and false
     * once it picks up work.
     */
    private volatile boolean mIdle = true;

    private ArrayList<OnScanListener> mOnScanListeners;
    private PackageSizeObserver sizeObserver;
    /**
     * Stays null if the reflective lookup fails, and getPackageSize then returns without sending
     * any query.
     */
    private Method getPackageSizeInfo;

    public static synchronized PkgSizeCalculateEngine getInstance() {
        if (engine == null) {
            engine = new PkgSizeCalculateEngine();
        }
        return engine;
    }

    /**
     * DaemonApplication.mContext must be set before the first getInstance call, because the
     * constructor reads its PackageManager and starts the worker right away.
     */
    private PkgSizeCalculateEngine() {
        try {
            getPackageSizeInfo = PackageManager.class.getMethod(
                    "getPackageSizeInfo", String.class,
                    IPackageStatsObserver.class);
        } catch (Exception e) {
        }
        mOnScanListeners = new ArrayList<OnScanListener>();

        mPackageManager = DaemonApplication.mContext.getPackageManager();
        start();
    }

    /**
     * A thread is created only when bRun is false, so repeated calls do not spawn extra workers.
     */
    public synchronized void start() {
        if (bRun == false) {
            bRun = true;
            checkThrd = new Thread(new PkgSizeCalculateThread());
            checkThrd.start();
        }
    }

    /**
     * Clearing bRun and then signalling wakes a worker blocked on an empty queue. It re-checks
     * bRun and leaves the loop.
     */
    public synchronized void pause() {
        if (bRun == true) {
            bRun = false;
            listLock.lock();
			emptyCondition.signal();
            listLock.unlock();
        }
    }

    /**
     * If the old worker is gone, a new thread is started. Otherwise a waiting worker is signalled
     * to pick up queued items.
     */
    public synchronized void resume() {
        if (bRun == false) {
            bRun = true;
            if (checkThrd == null || !checkThrd.isAlive()) {
                checkThrd = new Thread(new PkgSizeCalculateThread());
                checkThrd.start();
            } else {
                listLock.lock();
                if (bRun) {
					emptyCondition.signal();
				}
                listLock.unlock();
            }
        }
    }

    /**
     * Pending requests are discarded and the worker is woken so it sees bRun false and exits.
     * Dropping checkThrd lets a later request start a fresh thread.
     */
    public synchronized void stop() {
        bRun = false;
        listLock.lock();
        try {
            if (calculateList != null) {
                calculateList.clear();
            }
			emptyCondition.signal();
        } finally {
            listLock.unlock();
        }
        checkThrd = null;
    }

    /**
     * A null AppInfo, or a package that is already queued, is dropped. The condition is signalled
     * only while running, and a dead or missing worker is restarted through start, which also sets
     * bRun.
     */
    public synchronized void requestPkgCalculate(AppInfo appInfo) {
        if (appInfo == null || isContainsInQueueByPkname(appInfo.getPkname())) {
			return;
		}
        listLock.lock();
        calculateList.add(appInfo);
        mIdle = false;
		if (bRun) {
			emptyCondition.signal();
		}
        listLock.unlock();

        if (checkThrd == null || !checkThrd.isAlive()) {
            start();
        }
    }

    public boolean isIdle() {
        return mIdle;
    }

    public boolean isTaskEmpty() {
        listLock.lock();
        try {
            if (calculateList == null || calculateList.isEmpty()) {
                return true;
            }
            return false;
        } finally {
            listLock.unlock();
        }
    }

    /**
     * A null or empty name counts as already queued, so requestPkgCalculate drops such requests.
     */
    private synchronized boolean isContainsInQueueByPkname(String pkgName) {
        if (pkgName == null || pkgName.length() <= 0) {
            return true;
        }
        boolean result = false;
        listLock.lock();
        try {
            for (int i = 0; i < calculateList.size(); i++) {
                AppInfo appInfo = calculateList.get(i);
				if (appInfo != null && pkgName.equals(appInfo.getPkname())) {
					result = true;
					break;
				}
            }
        } finally {
            listLock.unlock();
        }
        return result;
    }

    private class PkgSizeCalculateThread implements Runnable {
        public void run() {
            calculate();
        }
    }

    /**
     * Runs on the worker thread until bRun turns false. Each pass takes at most one item and
     * handles it outside the lock.
     */
    final void calculate() {
        while (bRun) {
            listLock.lock();
            try {
                // The size is checked again after await, because the wake-up may come from pause
                // or stop while the list is still empty.
                if (calculateList.size() <= 0) {
                    mIdle = true;
                    emptyCondition.await();
                }
                mIdle = false;
                AppInfo appInfo = null;
                if (calculateList.size() > 0) {
                    appInfo = calculateList.remove(0);
                }
                // The lock is released before the blocking size query, so other threads can keep
                // enqueuing while this item is measured.
                listLock.unlock();
                if (appInfo != null && DaemonApplication.mContext != null) {
                    getPackageSize(appInfo);
                    mIdle = true;
                }
                // Listeners are notified each time an item finishes and nothing else is queued.
                if (calculateList.size() <= 0) {
                    notifyScanOver();
                }
                Thread.sleep(1);
            } catch (InterruptedException e) {
				listLock.unlock();
				continue;
            }
        }
    }

    /**
     * Once the size query is sent, blocks the worker until PackageSizeObserver marks appInfo
     * expanded. That callback arrives on a binder thread.
     */
    private void getPackageSize(AppInfo appInfo) {
        // sizeObserver always refers to the observer for the current item.
        sizeObserver = new PackageSizeObserver(this, appInfo);
        boolean sent = false;
        try {
            if (getPackageSizeInfo != null) {
                getPackageSizeInfo.invoke(mPackageManager,
                        appInfo.getPkname(), sizeObserver);
                sent = true;
            }
        } catch (Exception e) {
        }
        // If the method is missing or the invoke throws, the call returns without waiting, and
        // appInfo's sizes stay as they were.
        if (!sent) {
            return;
        }
        // The loop re-checks isExpanded to cope with spurious wake-ups. Interrupts are swallowed,
        // so only the observer's notifyAll ends the wait.
        synchronized (appInfo) {
            while (!appInfo.isExpanded()) {
                try {
                    appInfo.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * The same listener is never added twice.
     */
    public synchronized void registerScanOverListener(
            OnScanListener listener) {
        if (listener != null && !mOnScanListeners.contains(listener)) {
            mOnScanListeners.add(listener);
        }
    }

    public synchronized void unRegisterScanOverListener(
            OnScanListener listener) {
        if (listener != null) {
            mOnScanListeners.remove(listener);
        }
    }

    /**
     * Runs on the worker thread. Only onScanOver is called from this class.
     */
    private synchronized void notifyScanOver() {
        for (OnScanListener listener : mOnScanListeners) {
            if (listener != null) {
                listener.onScanOver();
            }
        }
    }

    /** Told when the size scan of a package starts and when all sizes are known. */
    public interface OnScanListener {
        void onStartScan(String path);

        void onScanOver();
    }
}
