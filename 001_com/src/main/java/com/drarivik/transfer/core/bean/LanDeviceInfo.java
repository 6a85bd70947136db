/*
 * Holds one device seen on the local network, adding LAN fields and handshake-filled slots to
 * DeviceInfo, and moves them between Android components through a Parcel. writeToParcel and the
 * Parcel constructor share one fixed order of 23 values, so a field added to one must go in at the
 * same position in the other. Most string getters turn null into "", while getDeviceId and
 * getIdentity return the raw id. isLocal feeds getDisplayName, getDisplayName feeds isSameDevice,
 * and bindPeer uses isSameDevice to decide whether another DeviceInfo may be stored as this
 * device's peer.
 */
package com.drarivik.transfer.core.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drarivik.transfer.DeviceIconRes;
import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.StringRes;
import com.drarivik.transfer.transfer.pkginfo.exportprefs.TransferDevicePreferences;

public class LanDeviceInfo extends DeviceInfo implements Parcelable {

    // 手机类型
    private int deviceType = 0;
    // 设备id，用于标识唯一设备
    private String deviceId = null;
    // mobile peer的名字
    private String alias = null;
    // 设备名
    private String hostName = null;
    // ipv4 地址
    private String ip = null;
    // MAC地址
    private String mac = null;
    // 手机UUID
    private String uuid = null;
    // sim卡的imsi
    private String imsi = null;
    // 设备平台
    private String platform = null;
    // 操作系统名称和版本
    private String osName = null;
    // 用户名称
    private String userName = null;
    // subtitle，如设备型号
    private String subtitle = null;
    // 设备昵称
    private String nickname = null;
    private boolean connected = false;

    /**
     * Required by the Parcelable contract; createFromParcel hands the parcel to the Parcel
     * constructor, which reads the values back in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<LanDeviceInfo> CREATOR = new Creator<LanDeviceInfo>() {

        @Override
        public LanDeviceInfo[] newArray(int size) {
            return new LanDeviceInfo[size];
        }

        @Override
        public LanDeviceInfo createFromParcel(Parcel source) {
            return new LanDeviceInfo(source);
        }
    };

    @Override
    public int describeContents() {
        // Only ints and strings are written, with no file descriptors, so no special content flags
        // are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This order is the wire format: deviceType and deviceId, then the strings from alias to
        // nickname with the category in sixth place, then connected, type, the six handshake
        // strings, and flag last.
        dest.writeInt(this.deviceType);
        dest.writeString(this.deviceId);

        dest.writeString(this.alias);
        dest.writeString(this.hostName);
        dest.writeString(this.ip);
        // The category is stored in the superclass kind slot, so it is written through the getter
        // rather than through a field of this class.
        dest.writeString(this.getDeviceCategory());
        dest.writeString(this.mac);
        dest.writeString(this.uuid);
        dest.writeString(this.imsi);
        dest.writeString(this.platform);
        dest.writeString(this.osName);
        dest.writeString(this.userName);
        dest.writeString(this.subtitle);
        dest.writeString(this.nickname);
        // The boolean travels as an int, 1 for true and 0 for false.
        dest.writeInt(this.connected ? 1 : 0);
        dest.writeInt(this.type);
        dest.writeString(this.model);
        dest.writeString(this.port);
        dest.writeString(this.status);
        dest.writeString(this.version);
        dest.writeString(this.extra);
        dest.writeString(this.tag);
        dest.writeInt(this.flag);
    }

    public LanDeviceInfo() {
    }

    /**
     * Reads in exactly the order of writeToParcel; a parcel written with a different order or
     * count would shift every later field.
     */
    public LanDeviceInfo(Parcel source) {

        this.deviceType = source.readInt();
        this.deviceId = source.readString();

        this.alias = source.readString();
        this.hostName = source.readString();
        this.ip = source.readString();
        // Restores the category through setDeviceCategory, which puts it back into the superclass
        // kind slot.
        this.setDeviceCategory(source.readString());
        this.mac = source.readString();
        this.uuid = source.readString();
        this.imsi = source.readString();
        this.platform = source.readString();
        this.osName = source.readString();
        this.userName = source.readString();
        this.subtitle = source.readString();
        this.nickname = source.readString();
        // Only the value 1 restores true; any other int read here gives false.
        this.connected = source.readInt() == 1 ? true : false;
        this.type = source.readInt();
        this.model = source.readString();
        this.port = source.readString();
        this.status = source.readString();
        this.version = source.readString();
        this.extra = source.readString();
        this.tag = source.readString();
        this.flag = source.readInt();
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public boolean isLocal() {
        // A device is local when its id equals the id stored in TransferDevicePreferences; a null
        // deviceId is never local.
        String myDeviceId = TransferDevicePreferences.getLocalDeviceId();
        return this.deviceId != null && this.deviceId.equals(myDeviceId);
    }

    /**
     * The getters of this kind return "" for a null field, so callers can concatenate or compare
     * without null checks; the setters store null as given.
     */
    public String getAlias() {
        return alias == null ? "" : alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getHostName() {
        return hostName == null ? "" : hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIp() {
        return ip == null ? "" : ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac == null ? "" : mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getUuid() {
        return uuid == null ? "" : uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getImsi() {
        return imsi == null ? "" : imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getPlatform() {
        return platform == null ? "" : platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getOsName() {
        return osName == null ? "" : osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSubtitle() {
        return subtitle == null ? "" : subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public String getDisplayName(boolean includeLocal) {

        StringBuffer sb = new StringBuffer();
        // With includeLocal true and this device local, the local_device string is prefixed with
        // no separator, so nickname "Desk" gives that label immediately followed by "Desk".
        if (includeLocal && this.isLocal()) {
            sb.append(KApplication.getInstance()
                    .getString(StringRes.local_device));
        }

        // An empty or null nickname falls back to the raw hostName field, not getHostName, so a
        // null hostName is appended by StringBuffer as the text "null".
        if (TextUtils.isEmpty(this.nickname)) {
            sb.append(this.hostName);
        } else {
            sb.append(this.nickname);
        }

        return sb.toString();
    }

    @Override
    public int getIconRes(boolean showSpecialFunc) {

        // The icon is chosen by the category string: "notebook" and "phone" get their own
        // resources, and any other category gets the default one.
        if (getDeviceCategory().equals("notebook")) {
            return showSpecialFunc ? DeviceIconRes.device_notebook: DeviceIconRes.device_notebook;
        } else if (getDeviceCategory().equals("phone")) {
            return showSpecialFunc ? DeviceIconRes.device_phone: DeviceIconRes.device_phone;
        }

        return showSpecialFunc ? DeviceIconRes.device_default: DeviceIconRes.device_default;
    }

    public boolean isSharing() {
        return false;
    }

    @Override
    public long getLastTime() {
        return -1;
    }

    @Override
    public boolean bindPeer(DeviceInfo peerDevice) {

        boolean success = false;

        // Binding needs a non-null peer that reports itself bindable and that isSameDevice
        // accepts; otherwise peer keeps its old value and false is returned.
        if (peerDevice != null && peerDevice.isBindable()) {

            if (this.isSameDevice(peerDevice)) {

                this.peer = peerDevice;
                success = true;
            }
        }

        return success;
    }

    public boolean isSameDevice(DeviceInfo destDevice) {

        boolean isSameDevice = false;

        // A peer with a full id must match this device's id exactly; destDevice must not be null,
        // which bindPeer checks before calling.
        if (destDevice.hasFullId()) {
            isSameDevice = destDevice.getDeviceId()
                    .equals(this.getDeviceId());
        } else if (destDevice.isBindable()) {

            // Without a full id, a bindable peer matches when both display names without the local
            // prefix are equal and this device's id ends with the peer's id, for example id
            // "abc_123" against peer id "123".
            if (getDisplayName(false).equals(destDevice.getDisplayName(false))
                    && getDeviceId() != null
                    && getDeviceId().endsWith(destDevice.getDeviceId())) {
                isSameDevice = true;
            }
        }

        return isSameDevice;
    }

    // Fields of a device found by LAN discovery, named as ListenerThread fills them from the
    // handshake: type = its round index, model = the identity it answered, kind = its category,
    // mac = its type, port = its app version, status = its KMQ version, version = its model,
    // ip = its account, nickName = its short name, extra = its status, tag = its MAC, alias = its IP.
    public static final int DEVICE_FLAG_ONLINE = 1;
    public static final int DEVICE_FLAG_MOBILE = 2;

    private int type = 0;
    private String model = null;
    private String port = null;
    private String status = null;
    private String version = null;
    private String extra = null;
    private String tag = null;
    private int flag = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * The four category accessors below all read or write the same superclass kind slot, so
     * setCategory and setDeviceCategory can be used interchangeably.
     */
    public String getDeviceCategory() {
        return getKind();
    }

    public void setDeviceCategory(String category) {
        setKind(category);
    }

    public void setCategory(String category) {
        setKind(category);
    }

    public String getDevCategory() {
        return getKind();
    }

    public String getPort() {
        return port == null ? "" : port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getStatus() {
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVersion() {
        return version == null ? "" : version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * getNickName, getRapidName and their setters go through getNickname and setNickname, so all
     * three names read and write one nickname value.
     */
    public String getNickName() {
        return getNickname();
    }

    public void setNickName(String nickName) {
        setNickname(nickName);
    }

    public String getRapidName() {
        return getNickname();
    }

    public void setRapidName(String rapidName) {
        setNickname(rapidName);
    }

    public String getExtra() {
        return extra == null ? "" : extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTag() {
        return tag == null ? "" : tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Reads tag through getTag, so a null tag comes back as "".
     */
    public String getMacAddress() {
        return getTag();
    }

    /**
     * Unlike the other getters, this returns deviceId unchanged, so it can be null.
     */
    public String getIdentity() {
        return deviceId;
    }

    /**
     * Reads the alias field, so setIPAddress and setAlias overwrite each other.
     */
    public String getIpAddress() {
        return getAlias();
    }

    public void setIPAddress(String ipAddress) {
        setAlias(ipAddress);
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Returns the version field, with "" for null.
     */
    public String getDeviceModel() {
        return getVersion();
    }

    /**
     * Same as getDisplayName(false): the nickname, or the host name when there is none, without
     * the local-device prefix.
     */
    public String getDeviceName() {
        return getDisplayName(false);
    }
}
