/*
 * Listener contract for PcServiceDispatcher: load and connection events are pushed in, and the two
 * trust methods return answers the dispatcher combines.
 */
package com.drarivik.pcservice.callback;

import com.drarivik.pcservice.model.LoadState;

import org.json.JSONObject;

public interface ConnectCallback {

	public void onLoadStateChanged(LoadState loadState);

	public void onConnectStateChanged(ConnectState preState,
			ConnectState currentState);

	public boolean isTrustInfo(String devIdentity);

	public boolean setTrustInfo(JSONObject jsonObj);
}
