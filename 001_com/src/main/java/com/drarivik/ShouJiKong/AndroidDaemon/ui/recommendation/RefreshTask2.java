/*
 * Deferred redraw task: it clears the fragment's pending-refresh slot and, unless cancelled,
 * redraws the fragment's list adapter.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

class RefreshTask2 implements Runnable
{
    public boolean cancelled;
    final TopicFragment owner;
    
    public RefreshTask2(TopicFragment owner)
    {
        this.owner = owner;
        cancelled = false;
    }

    @Override
    public void run()
    {
        owner.refreshTask = null;
        if(cancelled)
            return;
        if(owner.adapter != null)
        {
            owner.adapter.notifyDataSetChanged();
        }
    }
}
