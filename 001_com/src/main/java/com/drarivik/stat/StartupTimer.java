/*
 * A singleton that records launch timestamps for the application, main activity, tabs and first
 * draw, then turns them into a start-mode code and two durations for a startup report. The setters
 * must run before reportStartTime, which does nothing until the activity time is set and the given
 * tab matches the first tab. initLaunchRecord notes whether the app version changed; this picks a
 * mode digit and raises a pending flag that consumePendingReport hands out once. After a report,
 * the application, activity and draw times return to -1, so a repeat call for the same launch
 * returns early.
 */
package com.drarivik.stat;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;

import java.io.File;

public class StartupTimer {
    private static StartupTimer sInstance = null;

    /**
     * -1 marks an unset time. While this is not positive, reportStartTime skips the
     * application-based branch.
     */
    private long mApplicationCreateTime = -1;

    private long mMainActivityCreateTime = -1;

    private long mFirstTabTime = -1;
    private long mSecondTabTime = -1;
    private long mLastTabLoadTime = -1;

    private long mDrawFinishTime = -1;

    private boolean mRecord = false;

    private boolean mPendingReport = false;

    /**
     * setMainActivityCreateTime clears this, then sets it only if the files directory already
     * holds entries.
     */
    private boolean mExistInstall = true;

    private int mFirstTabIndex = 0;

    /**
     * Set by setStartOffset. An activity created less than 1000 after this counts as part of the
     * application launch.
     */
    private long mStartForegroundTime = 0;

    public static StartupTimer getInstance() {
        if (sInstance == null)
            synchronized (StartupTimer.class) {
                if (sInstance == null) {
                    sInstance = new StartupTimer();
                }
            }
        return sInstance;
    }

    private StartupTimer() {
    }

    public void reportStartTime(int tabIndex, int startTimeFlag) {

        if ((mMainActivityCreateTime <= 0)) {
            Logger.debug("StartTime", "mMainActivityCreateTime <= 0 return");
            return;
        }

        if ((tabIndex != mFirstTabIndex)) {
            Logger.debug("StartTime", "tabIndex != mFirstTabIndex return");
            return;
        }

        if ((startTimeFlag < 0) || (startTimeFlag > 3)) {
            Logger.debug("StartTime", "condition < 0 || condition > 3 return");
            return;
        }

        // The mode is three digits: 2 for tab 3 and 1 otherwise, then a launch-kind digit, then
        // startTimeFlag. Example: tab 0, application branch with a version change and flag 2 gives
        // "102".
        StringBuilder startModeSb = new StringBuilder();
        long lastTabTime = mLastTabLoadTime;
        if (tabIndex == 3) {
            startModeSb.append(2);
            lastTabTime = mLastTabLoadTime;
        } else {
            startModeSb.append(1);
            lastTabTime = mSecondTabTime;
        }

        // Times are measured from application creation when the main activity followed within a second
        int startTime = 0;
        int uiInitTime = 0;

        // In this branch the middle digit is 0 after a version change and 1 otherwise. In the
        // other branch it is 2 when files already existed and 3 when the files directory was empty
        // or unreadable.
        if ((mApplicationCreateTime > 0) && (mMainActivityCreateTime - mStartForegroundTime < 1000)) {
            if (mRecord)
                startModeSb.append(0);
            else {
                startModeSb.append(1);
            }
            // Example: application created at 1000 and drawing finished at 3500 give a startTime
            // of 2500.
            startTime = (int) (mDrawFinishTime - mApplicationCreateTime);
            // For the first tab, UI time runs from the first tab's time. Other tabs measure from
            // application creation here, or from activity creation in the other branch.
            if (tabIndex == 0) {
                uiInitTime = (int) (lastTabTime - mFirstTabTime);
            } else {
                uiInitTime = (int) (lastTabTime - mApplicationCreateTime);
            }
        } else {
            if (mExistInstall)
                startModeSb.append(2);
            else {
                startModeSb.append(3);
            }
            startTime = (int) (mDrawFinishTime - mMainActivityCreateTime);
            if (tabIndex == 0) {
                uiInitTime = (int) (lastTabTime - mFirstTabTime);
            } else {
                uiInitTime = (int) (lastTabTime - mMainActivityCreateTime);
            }
        }

        KInfocHelper.scheduleAppCheck(startModeSb.append(startTimeFlag).toString(), startTime, uiInitTime);

        // Clearing these makes later calls stop at the first check until setMainActivityCreateTime
        // runs again. Tab and foreground times are kept.
        resetTimes();
    }

    public void setApplicationCreateTime(long applicationCreateTime) {
        mApplicationCreateTime = applicationCreateTime;
    }

    /**
     * Both flags take the same value. consumeLaunchRecord also stores the current version in
     * AppConfig as a side effect.
     */
    public void initLaunchRecord() {
        mRecord = consumeLaunchRecord();
        mPendingReport = mRecord;
    }

    public void setMainActivityCreateTime(long mainActivityCreateTime) {
        mMainActivityCreateTime = mainActivityCreateTime;

        // Starting false means an empty or unreadable files directory counts as no existing
        // install.
        mExistInstall = false;
        if (DaemonApplication.mContext != null) {
            File f = DaemonApplication.mContext.getFilesDir();
            if ((f != null) && (f.exists()) && (f.list() != null) && (f.list().length > 0)) {
                mExistInstall = true;
            }
        }
    }

    public void setFirstTabIndex(int firstTabIndex) {
        mFirstTabIndex = firstTabIndex;
    }

    public void setDrawFinishTime(long drawFinishTime) {
        mDrawFinishTime = drawFinishTime;
    }

    public void setLastTabLoadTime(long lastTabLoadTime) {
        mLastTabLoadTime = lastTabLoadTime;
    }

    /**
     * Returns true only when AppConfig reports a changed main version, and records the new version
     * in the same step.
     */
    private boolean consumeLaunchRecord() {
        boolean ret = false;
        String version = DeviceInfo.getVersionCode(DaemonApplication.mContext);
        if ((version != null) && (version.length() > 0)) {
            int ver = Integer.valueOf(version).intValue();

            if (AppConfig.isMainVersionChanged(ver)) {
                ret = true;
                AppConfig.setMainVersion(ver);
            }
        }

        return ret;
    }

    public void setStartOffset(long foregroundTime) {
        mStartForegroundTime = foregroundTime;
    }

    /**
     * Returns true at most once after initLaunchRecord found a version change, and false on every
     * later call.
     */
    public boolean consumePendingReport() {
        boolean ret = mPendingReport;
        if (ret) {
            mPendingReport = false;
        }
        return ret;
    }

    private void resetTimes() {
        mApplicationCreateTime = -1;
        mMainActivityCreateTime = -1;
        mDrawFinishTime = -1;
    }
}
