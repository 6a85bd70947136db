package com.drarivik.transfer.core.bean;

public abstract class DeviceInfo {
	private String kind = "pc";
	protected DeviceInfo peer = null;

	/**
	 * Never returns null, so the kind checks below can call equals directly. A new instance starts
	 * as "pc".
	 */
	public String getKind() {
		if (kind == null)
			return "";
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public boolean isNotKcAp() {
		return (!getKind().equals("kc_ap"));
	}

	public boolean isKcAp() {
		return getKind().equals("kc_ap");
	}

	public boolean isPcOrNotebook() {
		return getKind().equals("pc")
				|| getKind().equals("notebook");
	}

	public DeviceInfo getPeer() {
		return peer;
	}

	public abstract long getLastTime();

	public abstract boolean isLocal();

	public abstract int getIconRes(boolean big);

	public abstract String getDisplayName(boolean hasLocalFlag);

	public abstract String getAlias();

	public abstract String getDeviceId();

	public abstract boolean bindPeer(DeviceInfo newPeer);

	/** A PC or notebook can be bound as the peer of a device with the same identity. */
	public boolean isBindable() {
		return isPcOrNotebook();
	}

	/** The identity is complete (vendor_product_serial), not only its last part. */
	public boolean hasFullId() {
		String id = getDeviceId();
		return id != null && id.indexOf('_') >= 0;
	}
}
