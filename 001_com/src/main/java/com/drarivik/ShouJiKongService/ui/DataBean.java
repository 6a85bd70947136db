/*
 * Holds one row of the history list: either a title row with text, or a row whose four
 * TransferStatus slots all start null.
 */
package com.drarivik.ShouJiKongService.ui;

import com.drarivik.ShouJiKongService.transfer.bean.TransferStatus;

class DataBean {
	
	static final int TYPE_UNKNOWN		= 0;
	static final int TYPE_TEXT_UNDO	= 1;
	static final int TYPE_TEXT_DONE	= 2;
	static final int TYPE_BEAN_UNDO	= 3;
	static final int TYPE_BEAN_DONE	= 4;

	int type = TYPE_UNKNOWN;
	String title = null;
	TransferStatus[] array = null;
	
	public DataBean(int type) {
		this.type = type;
		// Only the two bean types get the array; title and unknown rows leave it null and use
		// title instead.
		if(this.type == TYPE_BEAN_UNDO || this.type == TYPE_BEAN_DONE) {
			array = new TransferStatus[4];
			for(int j = 0; j < array.length; j++)
				array[j] = null;
		}
	}
}
