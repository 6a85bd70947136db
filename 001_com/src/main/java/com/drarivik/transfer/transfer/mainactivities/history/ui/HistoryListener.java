package com.drarivik.transfer.transfer.mainactivities.history.ui;

/**
 * Told how many files a history detail list holds and how many are selected for deletion.
 */
interface HistoryListener {
	void onSelectionChanged(int totalCount, int selectedCount);
}
