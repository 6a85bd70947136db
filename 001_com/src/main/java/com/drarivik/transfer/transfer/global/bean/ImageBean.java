/*
 * Represents an image item built on PreviewAbleBean and tagged FILE_TYPE_IMAGE. It adds a rotation
 * value, which is written to a Parcel after the superclass fields and read back in that same
 * order.
 */
package com.drarivik.transfer.transfer.global.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.PreviewAbleBean;

public class ImageBean extends PreviewAbleBean {
    public ImageBean() {
        super();
        mFileType = FILE_TYPE_IMAGE;
    }

    /**
     * Starts at -1 and keeps that value until setRotation stores another one.
     */
    private int rotation = -1;
    private boolean selected = false;

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int mRotation) {
        rotation = mRotation;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Lets Android rebuild an ImageBean from a Parcel. createFromParcel passes the parcel to the
     * ImageBean(Parcel) constructor, and newArray returns an empty array of the requested size.
     */
    public static final Parcelable.Creator<ImageBean> CREATOR = new Parcelable.Creator<ImageBean>() {
        public ImageBean createFromParcel(Parcel in) {
            return createImage(in);
        }

        public ImageBean[] newArray(int size) {
            return createImageArray(size);
        }

        public ImageBean createImage(Parcel in) {
            return new ImageBean(in);
        }

        public ImageBean[] createImageArray(int size) {
            return new ImageBean[size];
        }
    };

    /**
     * Must read exactly as writeToParcel writes: superclass fields first, then rotation as an int.
     */
    public ImageBean(Parcel in) {
        super(in);
        rotation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(rotation);
    }
}
