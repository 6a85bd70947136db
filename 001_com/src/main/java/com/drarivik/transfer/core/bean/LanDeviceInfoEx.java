/*
 * Wraps a copy of a LanDeviceInfo together with an optional trust-history record. The record
 * decides whether the device counts as sharing, what its last time is and how its name is shown.
 * Until setHistoryItem is given a record, the overrides give their defaults.
 */
package com.drarivik.transfer.core.bean;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;

public class LanDeviceInfoEx extends LanDeviceInfo {
	private TrustDeviceBean historyItem = null;

	/**
	 * Copies each value shown from the source through the setters; historyItem stays null here.
	 */
	public LanDeviceInfoEx(LanDeviceInfo ld) {
		setPort(ld.getPort());
		setIp(ld.getIp());
		setKind(ld.getKind());
		setVersion(ld.getVersion());
		setHostName(ld.getHostName());
		setNickName(ld.getNickName());
		setMac(ld.getMac());
		setDeviceId(ld.getDeviceId());
		setType(ld.getType());
		setAlias(ld.getAlias());
		setStatus(ld.getStatus());
		setTag(ld.getTag());
		setExtra(ld.getExtra());
		setModel(ld.getModel());
	}
	
	public void setHistoryItem(TrustDeviceBean item) {
		this.historyItem = item;
	}

	@Override
	public boolean isSharing() {
		// Sharing only when a history record exists and that record is marked trusted.
		return (historyItem != null && historyItem.isTrust());
	}

	@Override
	public long getLastTime() {
		// -1 when there is no record; otherwise the record's first-connect time.
		return historyItem == null ? -1 : historyItem.getFirstConnectTime();
	}

	@Override
	public String getDisplayName(boolean hasLocalFlag) {
		// A shared device shown with the local flag gets the label prefixed to its nickname.
		if (hasLocalFlag && isSharing()) {
			return KApplication.getInstance().getString(
					ResourceIds.sharedDeviceLabel)
					+ getNickName();
		} else
			return super.getDisplayName(hasLocalFlag);
	}
}
