/*
 * Represents a video item built on PreviewAbleBean and tagged FILE_TYPE_VIDEO. It adds a duration,
 * which is written to a Parcel after the superclass fields.
 */
package com.drarivik.transfer.transfer.global.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.PreviewAbleBean;

public class VideoBean extends PreviewAbleBean {

    public VideoBean() {
        super();
        mFileType = FILE_TYPE_VIDEO;
    }

    private long duration;

    public long getDuration() {
        return duration;
    }

    /**
     * Also sets hasDuration, so a duration of 0 set on purpose can be told apart from one that was
     * never set.
     */
    public void setDuration(long duration) {
        this.hasDuration = true;
        this.duration = duration;
    }

    /**
     * Set only by setDuration; it is not parcelled, so a bean rebuilt from a Parcel has it false.
     */
    private boolean hasDuration;

    /**
     * Rebuilds a VideoBean through the VideoBean(Parcel) constructor; newArray returns an empty
     * array of the given size.
     */
    public static final Parcelable.Creator<VideoBean> CREATOR = new Parcelable.Creator<VideoBean>() {
        public VideoBean createFromParcel(Parcel in) {
            return createVideo(in);
        }

        public VideoBean[] newArray(int size) {
            return createVideoArray(size);
        }

        public VideoBean createVideo(Parcel in) {
            return new VideoBean(in);
        }

        public VideoBean[] createVideoArray(int size) {
            return new VideoBean[size];
        }
    };

    /**
     * Reads the superclass fields and then the duration, matching writeToParcel.
     */
    public VideoBean(Parcel in) {
        super(in);
        duration = in.readLong();
    }

    /**
     * Writes the duration last, where the Parcel constructor expects it.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(duration);
    }
}
