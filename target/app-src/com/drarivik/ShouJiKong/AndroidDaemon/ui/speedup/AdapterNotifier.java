package com.drarivik.ShouJiKong.AndroidDaemon.ui.speedup;

public class AdapterNotifier implements SelectionListener {
	final GroupAdapter adapter;

	public AdapterNotifier(GroupAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onSelectionChanged() {
		// The list is refreshed first, then the optional outside listener is told, if one is set.
		adapter.refresh();
		if (adapter.listener != null) {
			adapter.listener.onAdapterChanged();
		}
	}
}
