/*
 * Caches one grid cell's thumbnail and two divider views so RecvFileAdapter can rebind a recycled
 * cell without finding them again.
 */
package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui;

import android.view.View;

import com.drarivik.transfer.transfer.widget.KImageView;

class ViewHolder {
	public View leadingDivider;
	public KImageView thumbnail;
	public View trailingDivider;
	final RecvFileAdapter owner;
	
	ViewHolder(RecvFileAdapter paramRecvFileAdapter) {
		this.owner = paramRecvFileAdapter;
	}
}
