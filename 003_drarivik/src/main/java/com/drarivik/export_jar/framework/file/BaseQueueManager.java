/*
 * Keeps a first-in-first-out list of queued items and one worker QueueThread, which is given this
 * manager and a Context. Adding items locks the list, then starts a new worker if none is alive
 * and running. Stop empties the list and clears the worker's run flag. doAction and doFinish are
 * do-nothing hooks that subclasses override.
 */
package com.drarivik.export_jar.framework.file;

import com.drarivik.ShouJiKongService.core.bean.BaseQueue;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class BaseQueueManager {
    private static final String TAG = "BaseQueueManager";

    private QueueThread thread = null;
    protected LinkedList<BaseQueue> queryObjects = new LinkedList<BaseQueue>();

    public boolean doAction(Object queue, Context context) {
        return false;
    };

    public void doFinish() {

    }

    private void startQuery(Context context) {
        // A new worker replaces the old one when there is none, when it has ended, or when Stop
        // cleared its flag. The flag is set before start so the thread sees it true from its first
        // step.
        if (null == thread || !thread.isAlive() || !thread.isrun) {
            thread = new QueueThread(this, context);
            thread.isrun = true;
            thread.start();
        }
    }

    public void handelQueue(BaseQueue bq, Context context) {
        synchronized (queryObjects) {
            addQuery(bq);
        }
        startQuery(context);
    }

    public void handelQueue(ArrayList<BaseQueue> bq, Context context) {
        synchronized (queryObjects) {
            for (BaseQueue rQuery : bq) {
                addQuery(rQuery);
            }
        }
        startQuery(context);
    }

    /**
     * Removes and returns the head item, or null when the list is empty. It takes no lock of its
     * own, unlike the adders and Stop, which lock queryObjects.
     */
    final BaseQueue get() {
        BaseQueue result = null;
        if (queryObjects.size() > 0) {
            result = queryObjects.get(0);
            queryObjects.remove(0);
        }
        return result;
    }

    private void addQuery(BaseQueue bq) {
        if (null != bq) {
            queryObjects.add(bq);
        }
    }

    public void Stop() {
        synchronized (queryObjects) {
            queryObjects.clear();
        }
        if (null != thread) {
            thread.isrun = false;
        }
    }

    protected int getSize() {
        return queryObjects.size();
    }
}
