package com.drarivik.ShouJiKongService.core.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drarivik.ShouJiKongService.prefs.TransferDevicePreferences;

/**
 * 局域网内扫描到的设备信息，实现了Parcelable
 */
public class LanDeviceInfo implements Parcelable
{
    /**
     * Rebuilds instances through the Parcel constructor, so its read order must match
     * writeToParcel.
     */
    public static final Parcelable.Creator<LanDeviceInfo> CREATOR = new Parcelable.Creator()
    {
        public final Object createFromParcel(Parcel in)
        {
            return new LanDeviceInfo(in);
        }

        public final Object[] newArray(int size)
        {
            return new LanDeviceInfo[size];
        }
    };

    /**
     * Holds the request index that ServerThread accepted only when it equalled the scanner's
     * random number.
     */
    private int index = 0;
    /**
     * deviceId
     */
    private String identity = null;
    private String to = null;
    private String devName = null;
    /**
     * 账号
     */
    private String devAccount = null;
    /**
     * 设备类型，phone | pc | notebook
     */
    private String devCategory = "pc";
    private String devType = null;
    private String devModel = null;
    private String appVersion = null;
    private String kmqVersion = null;
    private String status = null;
    private String mac = null;
    /**
     * 设备IP，XXX.XXX.XXX.XXX
     */
    private String ip = null;
    /**
     * 显示名称，如果为空则取devName
     */
    private String devRapidName = null;
    private boolean self = false;

    public LanDeviceInfo()
    {
        /* 构造函数 */
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * means changing both methods. self arrives as an int, where 1 means true.
     */
    public LanDeviceInfo(Parcel in)
    {
        /* 构造函数，需要重载CREATOR */
        this.index = in.readInt();
        this.identity = in.readString();
        this.to = in.readString();
        this.devName = in.readString();
        this.devAccount = in.readString();
        this.devCategory = in.readString();
        this.devType = in.readString();
        this.devModel = in.readString();
        this.appVersion = in.readString();
        this.kmqVersion = in.readString();
        this.status = in.readString();
        this.mac = in.readString();
        this.ip = in.readString();
        this.devRapidName = in.readString();
        this.self = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Field order here is the wire format read by the Parcel constructor.
        dest.writeInt(this.index);
        dest.writeString(this.identity);
        dest.writeString(this.to);
        dest.writeString(this.devName);
        dest.writeString(this.devAccount);
        dest.writeString(this.devCategory);
        dest.writeString(this.devType);
        dest.writeString(this.devModel);
        dest.writeString(this.appVersion);
        dest.writeString(this.kmqVersion);
        dest.writeString(this.status);
        dest.writeString(this.mac);
        dest.writeString(this.ip);
        dest.writeString(this.devRapidName);
        // A boolean is stored as 1 or 0 because the constructor reads it back with readInt.
        dest.writeInt(this.self ? 1 : 0);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public final int getIndex()
    {
        return index;
    }

    public final void setIndex(int index)
    {
        this.index = index;
    }

    public final String getIdentity()
    {
        return identity;
    }

    /**
     * identity must not be null. A match with the stored last device id sets self to true. A
     * non-match never clears an earlier true.
     */
    public final void setIdentity(String identity)
    {
        this.identity = identity;
        if (identity.equals(TransferDevicePreferences.getLastDeviceId()))
        {
            self = true;
        }
    }

    public final boolean isSelf()
    {
        return self;
    }

    public final void setSelf(boolean is)
    {
        self = is;
    }

    public final String getTo()
    {
        return to;
    }

    public final void setTo(String to)
    {
        this.to = to;
    }

    public final String getDevName()
    {
        return devName;
    }

    public final void setDevName(String devName)
    {
        this.devName = devName;
    }

    /**
     * A null or empty devRapidName both fall back to devName, which may itself be null.
     */
    public final String getDisplayName()
    {
        if (TextUtils.isEmpty(devRapidName))
        {
            return this.devName;
        }
        return this.devRapidName;
    }

    public final void setDevRapidName(String devRapidName)
    {
        this.devRapidName = devRapidName;
    }

    public final String getDevAccount()
    {
        return devAccount;
    }

    public final void setDevAccount(String account)
    {
        this.devAccount = account;
    }

    public final String getDevCategory()
    {
        return devCategory;
    }

    /**
     * Normalises to one of three values: anything other than "phone" or "notebook", including
     * unexpected text, becomes "pc". The argument must not be null.
     */
    public final void setDevCategory(String devCategoryId)
    {
        if (devCategoryId.equals("phone"))
        {
            this.devCategory = "phone";
        }
        else if (devCategoryId.equals("notebook"))
        {
            this.devCategory = "notebook";
        }
        else
        {
            this.devCategory = "pc";
        }
    }

    public final String getDevType()
    {
        return devType;
    }

    public final void setDevType(String devType)
    {
        this.devType = devType;
    }

    public final String getDevModel()
    {
        return devModel;
    }

    public final void setDevModel(String devModel)
    {
        this.devModel = devModel;
    }

    public final String getAppVersion()
    {
        return appVersion;
    }

    public final void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public final String getKmqVersion()
    {
        return kmqVersion;
    }

    public final void setKmqVersion(String kmqVersion)
    {
        this.kmqVersion = kmqVersion;
    }

    public final String getStatus()
    {
        return status;
    }

    public final void setStatus(String status)
    {
        this.status = status;
    }

    public final String getMac()
    {
        return mac;
    }

    public final void setMac(String mac)
    {
        this.mac = mac;
    }

    public final String getIp()
    {
        return ip;
    }

    public final void setIp(String ip)
    {
        this.ip = ip;
    }

}
