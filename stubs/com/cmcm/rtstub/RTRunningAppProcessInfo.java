package com.cmcm.rtstub;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the root-keeper SDK's running-process record that its binder API
 * (getRunningProcesses) hands back: a process name and pid carried through a Parcel.
 */
public class RTRunningAppProcessInfo implements Parcelable {
    public String processName;
    public int pid;

    public static final Parcelable.Creator<RTRunningAppProcessInfo> CREATOR = new Parcelable.Creator<RTRunningAppProcessInfo>() {
        public RTRunningAppProcessInfo createFromParcel(Parcel in) {
            RTRunningAppProcessInfo info = new RTRunningAppProcessInfo();
            info.processName = in.readString();
            info.pid = in.readInt();
            return info;
        }

        public RTRunningAppProcessInfo[] newArray(int size) {
            return new RTRunningAppProcessInfo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(processName);
        dest.writeInt(pid);
    }
}
