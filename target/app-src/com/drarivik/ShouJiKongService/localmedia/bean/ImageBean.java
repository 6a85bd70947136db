package com.drarivik.ShouJiKongService.localmedia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 封装了图片的基本信息，并记录旋转角度orientation
 */

public class ImageBean extends PreviewAbleBean {
    /**
     * -1 is the value until an orientation is set.
     */
    private int mOrientation = -1;

    // 出错标识
    private boolean mClientError = false;

    public ImageBean() {
        super();
        // Every ImageBean constructed this way gets file type 2.
        mFileType = 2;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public boolean isError() {
        return mClientError;
    }

    public void setError(boolean error) {
        mClientError = error;
    }

    /*-------------------------------创建ImageBean通过Parcelable-----------------------------------*/
    public static final Parcelable.Creator<ImageBean> CREATOR = new Parcelable.Creator<ImageBean>() {
        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };

    /**
     * The orientation must be read after the superclass fields, in the same order writeToParcel
     * writes them. The error flag is not parcelled, so a parcelled copy reads it back as false.
     */
    public ImageBean(Parcel in) {
        super(in);
        mOrientation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(mOrientation);
    }
}
