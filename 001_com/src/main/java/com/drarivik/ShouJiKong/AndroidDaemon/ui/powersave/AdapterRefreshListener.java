/*
 * Lets row views request a list redraw by passing refresh on to a PowerSaveAdapter, which notifies
 * its observers.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave;

public class AdapterRefreshListener implements RefreshListener {
    
	final PowerSaveAdapter adapter;
	
    public AdapterRefreshListener(PowerSaveAdapter adapter) {
        this.adapter = adapter;    
    }
    
	@Override
	public void refresh() {
		adapter.refresh();
	}
}
