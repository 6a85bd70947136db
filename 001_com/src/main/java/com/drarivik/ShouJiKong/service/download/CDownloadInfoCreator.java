package com.drarivik.ShouJiKong.service.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator of CDownloadInfo: reads one from a parcel, or makes an empty array.
 */
final class CDownloadInfoCreator implements Parcelable.Creator<CDownloadInfo> {
	@Override
	public CDownloadInfo createFromParcel(Parcel in) {
		return new CDownloadInfo(in);
	}

	@Override
	public CDownloadInfo[] newArray(int size) {
		return new CDownloadInfo[size];
	}
}
