/*
 * Holds one record of screen-unlock statistics: the unlock count, the screen-on duration, a date
 * stored as a long, an hour, a report flag and sjkRunDuration, all read and written through the
 * IScreenUnlockData getters and setters. The record can pass between processes as a Parcelable,
 * through CREATOR and the Parcel constructor, or be stored through Serializable. writeToParcel and
 * the Parcel constructor must handle the six fields in the same order, and clone returns a
 * separate copy.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IScreenUnlockData;

import java.io.Serializable;

public class ScreenUnlockData implements Parcelable, IScreenUnlockData, Serializable {
	
	public ScreenUnlockData() {
	}
	
	@Override
	public String toString() {
		return "ScreenUnlockData [unlockCount=" + unlockCount
				+ ", unlockDuration=" + unlockDuration + ", unlockHour="
				+ unlockHour + ", unlockIsReport=" + isReport
				+ ", sjkRunDuration=" + sjkRunDuration + ", unlockDate="
				+ unlockDate + "]";
	}

	private int unlockCount;// 解锁总次数
	
	private int unlockDuration;// 亮屏总时长
	
	private long unlockDate;// 日期
	
	private int unlockHour;// 施行时间
	
	private int isReport;// 是否已经上报
	
	private int sjkRunDuration;
	
	@Override
	public void setUnlockCount(int unlockCount) {
		this.unlockCount = unlockCount;
	}

	@Override
	public int getUnlockCount() {
		return unlockCount;
	}

	@Override
	public void setUnlockDuration(int unlockDuration) {
		this.unlockDuration = unlockDuration;
	}

	@Override
	public int getUnlockDuration() {
		return unlockDuration;
	}

	@Override
	public void setUnlockDate(long unlockDate) {
		this.unlockDate = unlockDate;
	}

	@Override
	public long getUnlockDate() {
		return unlockDate;
	}

	@Override
	public void setUnlockHour(int unlockHour) {
		this.unlockHour = unlockHour;
	}

	@Override
	public int getUnlockHour() {
		return unlockHour;
	}

	@Override
	public void setIsReport(int isReport) {
		this.isReport = isReport;
	}

	@Override
	public int getIsReport() {
		return isReport;
	}

	@Override
	public void setSjkRunDuration(int sjkRunDuration) {
		this.sjkRunDuration = sjkRunDuration;
	}

	@Override
	public int getSjkRunDuration() {
		return sjkRunDuration;
	}
	
	/**
	 * Returning 0 tells Android the parcel holds no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	/** save object in parcel */
	public void writeToParcel(Parcel out, int flags) {
		// The five ints are written first and the long date last, and the Parcel constructor reads
		// in exactly this order, so reordering either side shifts every value.
		out.writeInt(unlockCount);
		out.writeInt(unlockDuration);
		out.writeInt(unlockHour);
		out.writeInt(isReport);
		out.writeInt(sjkRunDuration);
		out.writeLong(unlockDate);
	}

	public static final Parcelable.Creator<ScreenUnlockData> CREATOR = new Parcelable.Creator<ScreenUnlockData>() {
		@Override
		public ScreenUnlockData createFromParcel(Parcel in) {
			return new ScreenUnlockData(in);
		}

		@Override
		public ScreenUnlockData[] newArray(int size) {
			return new ScreenUnlockData[size];
		}
	};
	
	/**
	 * Builds a new instance and copies each field directly; all six fields are primitives, so
	 * later changes to the copy never reach this object.
	 */
	@Override
	public IScreenUnlockData clone() {
		ScreenUnlockData data = new ScreenUnlockData();
		data.unlockCount = this.unlockCount;
		data.unlockDuration = this.unlockDuration;
		data.unlockDate = this.unlockDate;
		data.unlockHour = this.unlockHour;
		data.isReport = this.isReport;
		data.sjkRunDuration = this.sjkRunDuration;
		return data;
	}

	/**
	 * Reads in writeToParcel's order; for example, reading unlockHour before unlockDuration would
	 * swap those two values.
	 */
	ScreenUnlockData(Parcel in) {
		unlockCount = in.readInt();
		unlockDuration = in.readInt();
		unlockHour = in.readInt();
		isReport = in.readInt();
		sjkRunDuration = in.readInt();
		unlockDate = in.readLong();
	}
	
}
