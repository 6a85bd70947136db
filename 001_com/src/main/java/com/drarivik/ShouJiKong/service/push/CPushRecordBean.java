package com.drarivik.ShouJiKong.service.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecord;

/**
 * Parcelable carrier of one push record between the UI and daemon processes.
 */
public class CPushRecordBean implements Parcelable {
	private final PushRecord record;

	public CPushRecordBean(PushRecord record) {
		this.record = record;
	}

	public PushRecord toRecordBean() {
		return record;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(record);
	}

	public static final Creator<CPushRecordBean> CREATOR = new Creator<CPushRecordBean>() {
		@Override
		public CPushRecordBean createFromParcel(Parcel in) {
			return new CPushRecordBean((PushRecord) in.readSerializable());
		}

		@Override
		public CPushRecordBean[] newArray(int size) {
			return new CPushRecordBean[size];
		}
	};
}
