/*
 * Delayed adapter redraw posted by SubcatalogFragment.scheduleRefresh; setting cancelled before it
 * runs turns the redraw into a no-op.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

class NotifyTask implements Runnable {
	
	final SubcatalogFragment owner;
	public boolean cancelled;
	
	public NotifyTask(SubcatalogFragment owner) {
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
			owner.adapter.notifyDataSetChanged();
	}
}
