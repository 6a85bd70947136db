package com.drarivik.transfer.transfer.global.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Any other file entry; carries only the base fields.
 */
public class OtherBean extends MediaBean {

    public OtherBean() {
        super();
        mFileType = FILE_TYPE_OTHER;
    }

    public OtherBean(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<OtherBean> CREATOR = new Parcelable.Creator<OtherBean>() {
        public OtherBean createFromParcel(Parcel in) {
            return new OtherBean(in);
        }

        public OtherBean[] newArray(int size) {
            return new OtherBean[size];
        }
    };
}
