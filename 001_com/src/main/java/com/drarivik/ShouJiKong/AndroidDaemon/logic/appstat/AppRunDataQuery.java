package com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Day range (start and end day, inclusive) of an app-run data query.
 */
public class AppRunDataQuery implements Parcelable {
	private long startDate;
	private long endDate;

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(startDate);
		dest.writeLong(endDate);
	}

	public static final Creator<AppRunDataQuery> CREATOR = new Creator<AppRunDataQuery>() {
		@Override
		public AppRunDataQuery createFromParcel(Parcel in) {
			AppRunDataQuery query = new AppRunDataQuery();
			query.startDate = in.readLong();
			query.endDate = in.readLong();
			return query;
		}

		@Override
		public AppRunDataQuery[] newArray(int size) {
			return new AppRunDataQuery[size];
		}
	};
}
