/*
 * Runs the worker loop for a BaseQueueManager. Each pass removes the head task under the queue
 * lock and runs it through owner.doAction2 outside the lock, so enqueue callers are not blocked
 * while a task executes. When the queue is found empty, the loop calls owner.onQueueEmpty and
 * stops unless new tasks have arrived. It also stops when another thread clears running.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;

import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.common.utils.log.Logger;

final class QueueThread extends Thread {
    public boolean running = false;
    public Context context = null;
    final BaseQueueManager owner;
    
    public QueueThread(BaseQueueManager owner, Context myContext) {
        this.owner = owner;
        context = myContext;
    }

    @Override
    public void run() {
        Logger.info("QueueThread", "QueueThread run!");
        BaseQueue task;
        while (running) {
            task = null;
            synchronized (owner.queue) {
                if (owner.queue.size() > 0) {
                    // The task is read and removed under one lock, so no two threads can take the
                    // same task.
                    task = owner.queue.get(0);
                    owner.queue.remove(0);
                }
            }
            if (task != null) {
                owner.doAction2(task, context);
            }

            final int queueSize;            
            synchronized (owner.queue) {
                queueSize = owner.getQueueSize();
            }

            if (queueSize == 0) {
                Logger.info("QueueThread", "QueueThread QUERY finish!");
                owner.onQueueEmpty();
                synchronized (owner.queue) {
                    // The size is checked again under the lock, so a task added during
                    // onQueueEmpty keeps the thread running. The loop then repeats straight away
                    // without the 100 ms pause.
                    running = running && owner.getQueueSize() > 0;
                }
                continue;
            }
            
            try {
                // Pauses 100 ms between tasks while more remain; an interrupt is only logged and
                // the loop continues.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Logger.debug("BaseQueueManager", e.toString());
            }
        }
        Logger.info("QueueThread", "QueueThread over!");
    }
}
