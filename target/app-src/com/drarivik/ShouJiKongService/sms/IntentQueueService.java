package com.drarivik.ShouJiKongService.sms;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.drarivik.common.utils.log.Logger;

import java.util.ArrayList;

/**
 * 基础服务类
 * 短信处理时使用队列处理消息，所以抽出该基础类
 */
public abstract class IntentQueueService {
    private static final String TAG = IntentQueueService.class.getSimpleName();

    /**
     * This list is also the lock for the worker field; IntentWorker synchronizes on the same list,
     * so enqueue and the worker's final empty check never interleave.
     */
    protected ArrayList<Intent> pendingIntents = new ArrayList<Intent>();
    protected IntentWorker worker = null;
    protected Context context = null;
    protected PowerManager.WakeLock wakeLock;
    private String wakeLockTag = null;

    /**
     * 构造函数
     */
    public IntentQueueService(Context ctx, String wakeTag) {
        this.context = ctx;
        this.wakeLockTag = wakeTag;
    }

    /**
     * 处理一条排队的消息
     */
    protected abstract void handleIntent(Intent intent);

    /**
     * 将消息排队，必要的话启动工作线程
     */
    public final int enqueue(Intent intent){
        synchronized (pendingIntents) {
            pendingIntents.add(intent);

            // A new worker starts when none exists or the last one has set running to false.
            // Because that flag is set under this same lock, an intent added after the worker's
            // last check still gets a thread.
            if(worker == null || !worker.isRunning()){
                worker  = new IntentWorker(this);
                worker.start();
            }
        }

        // Always returns 0.
        return 0;
    }

    public final void acquireWakeLock(Context context){
        // With a null tag no wake lock is ever taken or logged.
        if (wakeLockTag != null) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager)context.getSystemService(
                        Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
                // Not reference counted, so the worker's repeated acquire calls are ended by a
                // single release.
                wakeLock.setReferenceCounted(false);
            }
            wakeLock.acquire();
            Logger.info(TAG, wakeLockTag + "beginOneIntent()");
        }
    }

    public final void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            // Cleared so the next acquire builds a fresh lock.
            wakeLock = null;
            Logger.info(TAG, "doFinish() " + (wakeLockTag == null ?
                    "null" : wakeLockTag));
        } else {
            Logger.info(TAG, "doFinish() mStartingService == null");
        }
    }

}
