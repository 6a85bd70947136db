package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

/**
 * Refresh of a GameRecommendFragment's list; cancelled is checked only at run time.
 */
class FragmentRefreshTask implements Runnable {
	
	final GameRecommendFragment owner;
	public boolean cancelled;
	
	public FragmentRefreshTask(GameRecommendFragment owner) {
		this.owner = owner;
		cancelled = false;
	}

	/**
	 * Clears the owner's pending task and refreshes its list unless cancelled.
	 */
	 @Override
	public void run() {
		// Cleared even when cancelled, so the owner can schedule a new task.
		owner.refreshTask = null;
		if (!cancelled && owner.adapter != null) {
			owner.adapter.notifyDataSetChanged();
		}
	}
}
