package com.drarivik.export_jar.framework.server.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable base for requests. Subclasses add a data field, but the inherited Parcel methods only
 * carry the five strings below, so data is lost through a Parcel.
 */
public class RequestBaseBean implements Parcelable {
    /**
     * 请求序号，类型是String
     */
    private String seq;
    /**
     * 活动标识，类型是String
     */
    private String act;
    /**
     * 命令标识 类型是String
     */
    private String cmd;
    /*
     * 设备名称
     */
    private String devName;

    /*
     * 设备唯一性描述
     */
    private String devIdentity;

    public RequestBaseBean() {
    }

    /**
     * Reads the five strings in exactly the order writeToParcel writes them. A Parcel has no field
     * names, so reordering either side shifts every later value into the wrong field.
     */
    public RequestBaseBean(Parcel source) {
        seq = source.readString();
        act = source.readString();
        cmd = source.readString();
        devName = source.readString();
        devIdentity = source.readString();
    }

    public String getAct() {
        return act;
    }

    public String getCmd() {
        return cmd;
    }

    public String getDevIdentity() {
        return devIdentity;
    }

    public String getDevName() {
        return devName;
    }

    public String getSeq() {
        return seq;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setDevIdentity(String devIdentity) {
        this.devIdentity = devIdentity;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(seq);
        dest.writeString(act);
        dest.writeString(cmd);
        dest.writeString(devName);
        dest.writeString(devIdentity);
    }
}
