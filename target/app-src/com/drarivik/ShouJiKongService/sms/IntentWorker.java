package com.drarivik.ShouJiKongService.sms;

import android.content.Intent;

/**
 * Drains the service queue one intent per pass and holds the wake lock while handling it. It stops
 * once the queue is found empty.
 */
public final class IntentWorker extends Thread{
    final IntentQueueService service;
    private boolean running = true;

    protected IntentWorker(IntentQueueService service_){
        super();
        service = service_;
    }

    public final boolean isRunning(){
        return running;
    }

    @Override
    public final void run(){
        while(running){
            Intent intent = null;
            synchronized(service.pendingIntents){
                if(service.pendingIntents.size() > 0){
                    intent = service.pendingIntents.get(0);

                    service.pendingIntents.remove(0);
                }
                //wake lock.
                service.acquireWakeLock(service.context);
            }

            //处理消息
            if(intent != null){
                // Runs outside the lock so enqueue is not blocked while an intent is handled.
                service.handleIntent(intent);
            }

            synchronized(service.pendingIntents){
                if(service.pendingIntents.size() <= 0){
                    //wake lock.
                    service.releaseWakeLock();
                    // Set under the queue lock, so enqueue sees it and starts a new worker for
                    // anything added later.
                    running = false;
                }
            }
        }
    }
}
