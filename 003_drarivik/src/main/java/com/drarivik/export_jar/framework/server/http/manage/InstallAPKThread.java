/*
 * Installs queued APK files one at a time on a worker thread. Each entry is taken from the
 * manager's to-do list under mLock and given a new file path, which is recorded in mPathMap. The
 * thread then launches the install activity through the plugin manager and waits on mSem until a
 * status broadcast or the entry's timeout. After each attempt it deletes the file, drops the path
 * mapping, turns any non-final state into FAILED and moves the entry to mDoneList. The thread ends
 * and clears manager.mThread once the to-do list is empty.
 */
package com.drarivik.export_jar.framework.server.http.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.export_jar.framework.server.http.help.SPhoneHelper;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.wifi.install.ApkInstallActivity;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

import java.io.File;
import java.util.concurrent.Semaphore;

class InstallAPKThread extends Thread
{
    final InstallAPKManager manager;
    private Context context = null;
    /**
     * Used in this class only as a monitor for wait and notifyAll; its permits are never acquired
     * here.
     */
    Semaphore mSem = new Semaphore(1);
    // Takes over the result reported for the file that is being installed and wakes the waiting thread
    private BroadcastReceiver mReciver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing or unknown state or installExtend name makes valueOf throw, and the catch
            // below then drops the broadcast.
            if ("com.drarivik.ShouJiKongService.APK_INSTALL_CHANGED".equals(intent.getAction()))
            {
                try
                {
                    String filePath = intent.getStringExtra("path");
                    InstallState state = InstallState.valueOf(intent.getStringExtra("state"));
                    InstallExtend installExtend = InstallExtend.valueOf(intent.getStringExtra("installExtend"));
                    // Broadcasts for another file, or any that arrive while no entry is active,
                    // change nothing.
                    if ((InstallAPKThread.this.manager.mActiveInfo != null) && (InstallAPKThread.this.manager.mActiveInfo.filePath != null) && (InstallAPKThread.this.manager.mActiveInfo.filePath.equals(filePath)))
                    {
                        AppLog.Logger.debug("InstallAPKManager", "[onReceive] filePath=" + InstallAPKThread.this.manager.mActiveInfo.filePath + ", state=" + state + ", installExtend=" + installExtend);
                        InstallAPKThread.this.manager.mActiveInfo.state = state;
                        InstallAPKThread.this.manager.mActiveInfo.installExtend = installExtend;
                        // notifyAll needs the monitor held, otherwise it throws
                        // IllegalMonitorStateException.
                        synchronized (InstallAPKThread.this.mSem)
                        {
                            InstallAPKThread.this.mSem.notifyAll();
                        }
                    }
                }
                catch (Exception e) {}
            }
        }
    };

    public InstallAPKThread(InstallAPKManager manager, Context context)
    {
        this.manager = manager;
        this.context = context;
    }

    /**
     * timeout is in seconds. Returns once a matching broadcast wakes it, the timeout runs out or
     * the thread is interrupted, and leaves judging the resulting state to run.
     */
    private void installWithoutRoot(String path, int timeout)
    {
        waitForScreenUnlock();
        // Interrupted while waiting for the unlock, so no install is launched.
        if (isInterrupted()) {
            return;
        }
        synchronized (this.mSem)
        {
            this.mSem.notifyAll();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drarivik.ShouJiKongService.APK_INSTALL_CHANGED");
        // Registered before the activity starts so that an early result is not missed, and
        // unregistered only after the wait.
        this.context.registerReceiver(this.mReciver, filter);
        try
        {
            DLIntent intent = new DLIntent("com.drarivik.export_jar", ApkInstallActivity.class);
            intent.putExtra("path", path);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DLPluginManager.getInstance(this.context).startPluginActivity(this.context, intent);
        }
        catch (Exception e)
        {
            // A failed launch is only logged; the wait still runs to the timeout, and run then
            // reports WAIT_TIMEOUT.
            AppLog.Logger.exception("InstallAPKManager", e);
        }
        AppLog.Logger.debug("InstallAPKManager", "[InstallAPKThread] wait " + timeout + " seconds ...");
        // Waits for the result broadcast or the timeout
        synchronized (this.mSem)
        {
            try
            {
                // Seconds to milliseconds, e.g. 60 becomes 60000. A timeout of 0 waits with no
                // limit until notified; a negative one makes wait throw, which the last catch
                // swallows, so there is no wait.
                this.mSem.wait(timeout * 1000);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag so that run's loop sees it and stops.
                Thread.currentThread().interrupt();
            }
            catch (Exception e) {}
        }
        this.context.unregisterReceiver(this.mReciver);
    }

    /**
     * Polls every 500 ms until the screen is unlocked. An interrupt during sleep sets the flag
     * again, and the check at the top of the loop then breaks out.
     */
    private void waitForScreenUnlock()
    {
        while (SPhoneHelper.isScreenLocked(this.context))
        {
            if (isInterrupted()) {
                break;
            }
            try
            {
                Thread.sleep(500L);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Also wakes a pending wait in installWithoutRoot, so that an interrupt ends it at once
     * instead of after the full timeout.
     */
    @Override
    public void interrupt()
    {
        super.interrupt();
        synchronized (this.mSem)
        {
            this.mSem.notifyAll();
            return;
        }
    }

    @Override
    public void run()
    {
        AppLog.Logger.debug("InstallAPKManager", "[InstallAPKThread] BEGIN");
        while (!isInterrupted())
        {
            AppLog.Logger.debug("InstallAPKManager", "[InstallAPKThread] Wait for task");
            synchronized (this.manager.mLock)
            {
                // The empty check and clearing mThread happen under one lock, so no other holder
                // of mLock sees them half done.
                if (this.manager.mTodoList.isEmpty())
                {
                    this.manager.mThread = null;
                    interrupt();
                    break;
                }
                this.manager.mActiveInfo = this.manager.mTodoList.removeFirst();
            }
            synchronized (this.manager)
            {
                if (this.manager.mActiveInfo == null)
                {
                    this.manager.mThread = null;
                    break;
                }
            }
            this.manager.mActiveInfo.state = InstallState.IDLE;
            // newPath is derived only when the entry lacks one; otherwise the existing path is
            // reused.
            if (this.manager.mActiveInfo.newPath == null)
            {
                this.manager.mActiveInfo.newPath = this.manager.getNewFilePath(this.manager.mActiveInfo.orgPath);
                synchronized (this.manager.mPathMap)
                {
                    this.manager.mPathMap.remove(this.manager.mActiveInfo.orgPath);
                    this.manager.mPathMap.put(this.manager.mActiveInfo.orgPath, this.manager.mActiveInfo.newPath);
                }
            }
            AppLog.Logger.debug("InstallAPKManager", "[InstallAPKThread] orgPath='" + this.manager.mActiveInfo.orgPath + "', newPath='" + this.manager.mActiveInfo.newPath + "'");
            // filePath is the value the receiver compares against a broadcast's path.
            this.manager.mActiveInfo.filePath = this.manager.mActiveInfo.newPath;

            AppLog.Logger.debug("InstallAPKManager", "[InstallAPKThread] install with NO-ROOT => " + this.manager.mActiveInfo.filePath);
            this.manager.mActiveInfo.state = InstallState.WAIT_CONFIRM;
            this.manager.mActiveInfo.method = InstallMethod.DEFAULT;
            installWithoutRoot(this.manager.mActiveInfo.filePath, this.manager.mActiveInfo.timeout);
            // The state was never changed by a matching broadcast before the wait ended.
            if (this.manager.mActiveInfo.state == InstallState.WAIT_CONFIRM) {
                this.manager.mActiveInfo.state = InstallState.WAIT_TIMEOUT;
            }
            AppLog.Logger.debug("InstallAPKManager", "[InstallAPKThread] Install result => " + this.manager.mActiveInfo.state.toString());
            // The file is removed whatever the outcome.
            File file = new File(this.manager.mActiveInfo.filePath);
            if (file.exists()) {
                file.delete();
            }
            synchronized (this.manager.mPathMap)
            {
                this.manager.mPathMap.remove(this.manager.mActiveInfo.orgPath);
            }
            // Non-final states become FAILED, e.g. a broadcast reporting INSTALLING wakes the
            // wait, leaving INSTALLING, which becomes FAILED with UNKNOWN_ERROR.
            if ((this.manager.mActiveInfo.state != InstallState.INSTALLED) && (this.manager.mActiveInfo.state != InstallState.CANCELED) && (this.manager.mActiveInfo.state != InstallState.FAILED) && (this.manager.mActiveInfo.state != InstallState.WAIT_TIMEOUT))
            {
                this.manager.mActiveInfo.state = InstallState.FAILED;
                this.manager.mActiveInfo.installExtend = InstallExtend.UNKNOWN_ERROR;
            }
            // Moving the entry and clearing mActiveInfo together under mLock keeps the to-do and
            // done lists consistent for other users of the lock.
            synchronized (this.manager.mLock)
            {
                this.manager.mDoneList.addLast(this.manager.mActiveInfo);
                this.manager.mActiveInfo = null;
            }
        }
        AppLog.Logger.debug("InstallAPKManager", "[InstallAPKThread] END");
    }
}
