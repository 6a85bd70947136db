/*
 * Video media item that adds a duration in milliseconds, marks its file type as video, and renders
 * the duration as a clock string. The duration is parceled after all PreviewAbleBean fields, and
 * CREATOR rebuilds instances through the Parcel constructor.
 */
package com.drarivik.ShouJiKongService.localmedia.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 视频对象
 */
public class VideoBean extends PreviewAbleBean {

    private long mDuration;

    public long getDuration() {
        return mDuration;
    }

    /**
     * Splits the duration into hours, minutes and seconds, rounds leftover milliseconds half up
     * and carries a 60 into the next unit. Hours appear only when above zero, and parts below 10
     * are zero-padded. Example: 3,725,600 ms gives 1 h with 125,600 left, 2 min with 5,600 left, 5
     * s plus 600 rounded up, so 01:02:06; 59,600 ms rounds to 60 s and carries to 01:00.
     */
    public String getFormatDuration() {
        int hour = (int) (mDuration / ONE_HOUR_IN_MILLIS);
        long remain = mDuration % ONE_HOUR_IN_MILLIS;
        int minuite = (int) (remain / ONE_MINIUTE_IN_MILLIS);
        remain %= ONE_MINIUTE_IN_MILLIS;
        int second = (int) (remain / ONE_SECOND_IN_MILLIS);
        if (remain % ONE_SECOND_IN_MILLIS >= 500) {
            second += 1;
        }
        if (second == 60) {
            second = 0;
            minuite += 1;
            if (minuite == 60) {
                minuite = 0;
                hour += 1;
            }
        }

        String result = "";
        String tmp = "";
        if (hour > 0 && hour < 10) {
            tmp = "0" + hour;
        } else if (hour >= 10) {
            tmp += hour;
        }
        if (!TextUtils.isEmpty(tmp)) {
            tmp += ":";
            result += tmp;
        }

        tmp = "";
        if (minuite < 10) {
            tmp = "0" + minuite;
        } else {
            tmp += minuite;
        }
        tmp += ":";
        result += tmp;

        tmp = "";
        if (second < 10) {
            tmp = "0" + second;
        } else {
            tmp += second;
        }
        result += tmp;
        return result;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public VideoBean() {
        mFileType = FILE_TYPE_VIDEO;
    }

    /**
     * Takes mFileType from the parcel rather than setting it, and reads the duration last to match
     * writeToParcel.
     */
    public VideoBean(Parcel source) {
        super(source);
        mDuration = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mDuration);
    }

    private static final int ONE_SECOND_IN_MILLIS = 1 * 1000;
    private static final int ONE_MINIUTE_IN_MILLIS = 1 * 60 * 1000;
    private static final int ONE_HOUR_IN_MILLIS = 1 * 60 * 60 * 1000;

    public static final Parcelable.Creator<VideoBean> CREATOR = new Parcelable.Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
