/*
 * Runnable used by submitRequestAsync that first tries the fresh-cache path for a view and action,
 * and queues a network request only when that path reports nothing usable.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import java.util.HashMap;

class CachedLoadTask implements Runnable
{
    final AppRequestManager owner;
    final int viewId;
    final ResultCallback callback;
    final int actionId;
    final HashMap params;
    
    CachedLoadTask(AppRequestManager owner, int viewId,
            ResultCallback callback, int actionId, HashMap params)
    {
        this.owner = owner;
        this.viewId = viewId;
        this.callback = callback;
        this.actionId = actionId;
        this.params = params;
    }
    
    @Override
    public void run()
    {
        // False covers a missing, stale or unreadable cache file and a message that does not use
        // the cache; true also covers a request that is already queued, so no duplicate is queued.
        if(!owner.tryLoadFromCacheWithParams(viewId, callback, actionId, params))
        {
            owner.submitRequestWithParams(viewId, callback, actionId, params);
        }
    }
}
