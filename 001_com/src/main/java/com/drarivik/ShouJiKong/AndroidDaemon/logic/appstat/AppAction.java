package com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recorded action on an app (its package, name, version, action code, when it happened and
 * whether this market did it).
 */
public class AppAction implements Parcelable {
	private String packageName;
	private String name;
	private int versionCode;
	private int action;
	private long activeTime;
	private long activeDate;
	private boolean sjkAction;

	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getVersionCode() { return versionCode; }
	public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
	public int getAction() { return action; }
	public void setAction(int action) { this.action = action; }
	public long getActiveTime() { return activeTime; }
	public void setActiveTime(long activeTime) { this.activeTime = activeTime; }
	public long getActiveDate() { return activeDate; }
	public void setActiveDate(long activeDate) { this.activeDate = activeDate; }
	public boolean isSjkAction() { return sjkAction; }
	public void setSjkAction(boolean sjkAction) { this.sjkAction = sjkAction; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(name);
		dest.writeInt(versionCode);
		dest.writeInt(action);
		dest.writeLong(activeTime);
		dest.writeLong(activeDate);
		dest.writeInt(sjkAction ? 1 : 0);
	}

	public static final Creator<AppAction> CREATOR = new Creator<AppAction>() {
		@Override
		public AppAction createFromParcel(Parcel in) {
			AppAction a = new AppAction();
			a.packageName = in.readString();
			a.name = in.readString();
			a.versionCode = in.readInt();
			a.action = in.readInt();
			a.activeTime = in.readLong();
			a.activeDate = in.readLong();
			a.sjkAction = in.readInt() == 1;
			return a;
		}

		@Override
		public AppAction[] newArray(int size) {
			return new AppAction[size];
		}
	};
}
