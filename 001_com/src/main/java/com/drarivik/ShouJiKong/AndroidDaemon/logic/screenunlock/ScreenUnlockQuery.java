/*
 * Carries the filter for a screen-unlock lookup: a start and end date, a start and end hour, a
 * current date, a report flag and a dates string, all reached through IScreenUnlockQuery. Callers
 * fill it in with the setters. It can pass between processes as a Parcelable through CREATOR and
 * the Parcel constructor, which reads the fields in the order writeToParcel writes them. clone
 * rebuilds a copy through the interface setters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IScreenUnlockQuery;

public class ScreenUnlockQuery implements Parcelable, IScreenUnlockQuery {
	
	private long startDate;

	private long endDate;

	private int startHour;

	private int endHour;

	/**
	 * Starts at -1 rather than 0, so a query whose report value is never set still has a distinct
	 * default that isReport returns.
	 */
	private int report = -1;

	private String dates;

	private long date;// 当前日期

	public ScreenUnlockQuery() {
	}

	@Override
	public long getStartDate() {
		return startDate;
	}

	@Override
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	@Override
	public long getEndDate() {
		return endDate;
	}

	@Override
	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	@Override
	public int isReport() {
		return report;
	}

	@Override
	public void setReport(int report) {
		this.report = report;
	}

	@Override
	public String getDates() {
		return dates;
	}

	@Override
	public void setDates(String dates) {
		this.dates = dates;
	}

	@Override
	public int getEndHour() {
		return endHour;
	}

	@Override
	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	@Override
	public int getStartHour() {
		return startHour;
	}

	@Override
	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	@Override
	public long getDate() {
		return date;
	}

	@Override
	public void setDate(long date) {
		this.date = date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(startDate);
		out.writeLong(endDate);
		out.writeInt(startHour);
		out.writeInt(endHour);
		out.writeLong(date);
		out.writeInt(report);
		// dates, the only object field, is written last; Parcel.writeString accepts null, so an
		// unset dates comes back as null.
		out.writeString(dates);
	}

	public static final Parcelable.Creator<ScreenUnlockQuery> CREATOR = new Parcelable.Creator<ScreenUnlockQuery>() {
		@Override
		public ScreenUnlockQuery createFromParcel(Parcel in) {
			return new ScreenUnlockQuery(in);
		}

		@Override
		public ScreenUnlockQuery[] newArray(int size) {
			return new ScreenUnlockQuery[size];
		}
	};

	@Override
	public IScreenUnlockQuery clone() {
		// Copies each value through the interface setters; the copy shares the same dates String,
		// and a String cannot be changed.
		IScreenUnlockQuery query = new ScreenUnlockQuery();
		
		query.setDate(this.getDate());
		query.setDates(this.getDates());
		query.setEndDate(this.getEndDate());
		query.setEndHour(this.getEndHour());
		query.setReport(this.isReport());
		query.setStartDate(this.getStartDate());
		query.setStartHour(this.getStartHour());
		return query;
	}

	ScreenUnlockQuery(Parcel in) {
		startDate = in.readLong();
		endDate = in.readLong();
		startHour = in.readInt();
		endHour = in.readInt();
		date = in.readLong();
		report = in.readInt();
		dates = in.readString();
	}

}
