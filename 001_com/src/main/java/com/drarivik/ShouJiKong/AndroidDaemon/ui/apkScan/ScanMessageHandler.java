/*
 * Handles scan and clean messages for ApkScanFragment on the Looper thread, choosing the action by
 * the what code and, where one is expected, the type of obj. Code 2 creates the expandable adapter
 * on its first use and afterwards only prunes empty groups; either way it then expands the marked
 * groups and refreshes the summary. Codes 6, 1 and 5 ignore an obj of the wrong type, and unknown
 * codes do nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.os.Handler;
import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean2;

class ScanMessageHandler extends Handler {

	final ApkScanFragment owner;

	ScanMessageHandler(ApkScanFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int type = msg.what;
		Object obj = msg.obj;

		switch (type) {
		case 6: // new scanned item
			if (obj instanceof DetailBean2) {

				owner.addScannedItem((DetailBean2) obj);
			}
			break;

		case 1: // current scan path
			if (obj instanceof String) {
				String path = (String) obj;
				owner.scanPathView.setPath(path);
			}
			break;

		case 2: // refresh the group list
			if (owner.groupAdapter == null) {
				owner.groupAdapter = new ApkScanExpandableAdapter(owner.context,
						owner.groups, owner.itemListener);
				owner.listView.setAdapter(owner.groupAdapter);
				owner.groupAdapter.setChildMode(284);
				owner.listView.setHeaderAdapter(owner.groupAdapter);
			} else {
				owner.groupAdapter.removeEmptyGroups();
			}

			owner.expandSelectedGroups();
			owner.updateSummary();
			break;

		case 3: // refresh the clean button
			owner.updateCleanButton();
			break;

		case 4: // scan finished
			// obj must be a non-null Long here, since the cast and unboxing throw otherwise.
			owner.onScanFinished((Long) obj);
			break;

		case 5: // clean finished
			if (obj instanceof String) {
				owner.showCleanTip((String) obj);
			}
			break;

		default:
			break;
		}
	}
}
