/*
 * Runnable used by submitMessageAsync to run a cache-only load for one message on a pool thread;
 * passing false makes the result go through the dispatcher instead of being delivered on that pool
 * thread.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAppMsg;

class AsyncMessageTask implements Runnable
{
    final AppRequestManager owner;
    final IAppMsg msg;
    final ResultCallback callback;
    
    AsyncMessageTask(AppRequestManager owner, IAppMsg msg,
            ResultCallback callback)
    {
        this.owner = owner;
        this.msg = msg;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        owner.loadFromCache(msg, callback, false);
    }
}
