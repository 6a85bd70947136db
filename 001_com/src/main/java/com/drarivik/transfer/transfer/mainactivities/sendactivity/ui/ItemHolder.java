/*
 * Plain holder for one item's time, text, total, count and size, tied to its send activity.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui;

class ItemHolder {
	long time;
	String text;
	int total;
	int count;
	long size;
	final KSendFileActivity sendActivity;

	ItemHolder(KSendFileActivity sendActivity) {
		this.sendActivity = sendActivity;
	}
}
