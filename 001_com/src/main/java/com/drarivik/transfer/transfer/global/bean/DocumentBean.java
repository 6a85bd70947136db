package com.drarivik.transfer.transfer.global.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Document file entry; carries only the base fields.
 */
public class DocumentBean extends MediaBean {

    public DocumentBean() {
        super();
        mFileType = FILE_TYPE_DOCUMENT;
    }

    public DocumentBean(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DocumentBean> CREATOR = new Parcelable.Creator<DocumentBean>() {
        public DocumentBean createFromParcel(Parcel in) {
            return new DocumentBean(in);
        }

        public DocumentBean[] newArray(int size) {
            return new DocumentBean[size];
        }
    };
}
