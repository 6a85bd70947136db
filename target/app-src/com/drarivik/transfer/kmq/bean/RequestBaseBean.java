package com.drarivik.transfer.kmq.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Header fields shared by requests. Only these five fields go through a Parcel; fields added in
 * subclasses, such as data, are not written.
 */
public class RequestBaseBean implements Parcelable {
    private String seq;
    private String act;
    private String cmd;
    private String devName;
    private String devIdentity;


    public RequestBaseBean() {

    }


    /**
     * Reads in exactly the order writeToParcel writes. Change both methods together or the fields
     * shift.
     */
    public RequestBaseBean(Parcel in) {
        seq = in.readString();
        act = in.readString();
        cmd = in.readString();
        devName =  in.readString();
        devIdentity =  in.readString();

    }

    @Override
    public  void  writeToParcel(Parcel dest, int flags){
        dest.writeString(seq);
        dest.writeString(act);
        dest.writeString(cmd);
        dest.writeString(devName);
        dest.writeString(devIdentity);
    }
    @Override
    public int  describeContents(){
        // 0 because no file descriptors are written.
        return 0;
    }



    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }


    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }


    public String getDevIdentity() {
        return devIdentity;
    }

    public void setDevIdentity(String devIdentity) {
        this.devIdentity = devIdentity;
    }

}
