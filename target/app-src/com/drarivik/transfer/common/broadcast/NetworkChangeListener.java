package com.drarivik.transfer.common.broadcast;

public interface NetworkChangeListener {
	public void onNetworkChanged(int type);
}
