package com.drarivik.ShouJiKong.service.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator of CAppTrackingBean: reads one from a parcel, or makes an empty array.
 */
final class CAppTrackingBeanCreator implements Parcelable.Creator<CAppTrackingBean> {
	@Override
	public CAppTrackingBean createFromParcel(Parcel in) {
		return new CAppTrackingBean(in);
	}

	@Override
	public CAppTrackingBean[] newArray(int size) {
		return new CAppTrackingBean[size];
	}
}
