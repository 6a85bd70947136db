/*
 * Holds one protocol message: a header with command, sequence, version and length, plus a body
 * that is JSON, raw bytes or a string. mDataType records which body setter was called last, so
 * readers can pick the right getter. The header-size constants describe the wire layout, and the
 * long list of short constants names the command numbers that requests, replies and pushes put
 * into the header. CMsgHandler and CMsgPush build and read these objects; the header-received flag
 * is there for code that fills a package in stages.
 */
package com.drarivik.export_jar.net_core;

import org.json.JSONObject;

public class CMsgPackage {
    /**
     * UNKNOW is the state until one of the three body setters runs.
     */
    public static enum DataType {
        UNKNOW, JSON, BYTES, STRING
    }

    /**
     * The header length equals the sum of its four field sizes: 4 (length) + 2 (command) + 4
     * (version) + 2 (sequence) = 12 bytes.
     */
    public final static int MSG_HEAD_LEN = 12;
    public final static int MSG_HEAD_LEN_SIZE = 4;
    public final static int MSG_HEAD_CMD_SIZE = 2;
    public final static int MSG_HEAD_VER_SIZE = 4;
    public final static int MSG_HEAD_SEQ_SIZE = 2;

    public final static int PCJAR_PROTECTION_VERSION = 2;

    /**
     * Sequence is a short and is echoed in replies so the peer can pair a reply with its request;
     * version is an int matching its 4-byte field.
     */
    private short mMsgHeadCmd = 0;
    private short mMsgheadseq = 0;
    private int mMsgLength = 0;
    private int mMsgHeadVer = 0;
    private DataType mDataType = DataType.UNKNOW;

    /**
     * Not copied by the copy constructor, so a copy always starts with false.
     */
    private boolean mIsHeadReceived = false;
    private byte[] mBytesData = null;
    private JSONObject mJsonData = null;
    private String mStringData = null;

    public CMsgPackage() {
    }


    /**
     * Copies the fields one by one; the byte array and JSONObject come straight from the getters,
     * so the copy and the source hold the same objects and changing one body affects both. A null
     * argument gives an empty package.
     */
    public CMsgPackage(CMsgPackage pkg) {
        if (pkg != null) {
            mMsgHeadCmd = pkg.getMsgHeadCmd();
            mMsgheadseq = pkg.getMsgHeadSeq();
            mMsgLength = pkg.getMsgLength();
            mMsgHeadVer = pkg.getMsgHeadVer();
            mBytesData = pkg.getBytesData();
            mJsonData = pkg.getJsonData();
            mDataType = pkg.getDataType();
            mStringData = pkg.getStringData();
        }
    }

    public final byte[] getBytesData() {
        return mBytesData;
    }

    public DataType getDataType() {
        return mDataType;
    }

    public final boolean getIsMsgHeadReceived() {
        return mIsHeadReceived;
    }

    public final JSONObject getJsonData() {
        return mJsonData;
    }

    public final short getMsgHeadCmd() {
        return mMsgHeadCmd;
    }

    public final short getMsgHeadSeq() {
        return mMsgheadseq;
    }

    public final int getMsgHeadVer() {
        return mMsgHeadVer;
    }

    public final int getMsgLength() {
        return mMsgLength;
    }

    public final String getStringData() {
        return mStringData;
    }

    /**
     * Each body setter switches mDataType but leaves the other body fields as they were, so after
     * setBytesData then setJsonData the bytes remain stored while the type reads JSON.
     */
    public void setBytesData(byte[] mBytesData) {
        this.mDataType = DataType.BYTES;
        this.mBytesData = mBytesData;
    }

    public void setIsMsgHeadReceived(boolean val) {
        mIsHeadReceived = val;
    }

    /**
     * CMsgHandler replies and CMsgPush pushes always use this setter, so those packages are typed
     * JSON.
     */
    public void setJsonData(JSONObject data) {
        this.mDataType = DataType.JSON;
        this.mJsonData = data;
    }

    public void setMsgHeadCmd(short val) {
        mMsgHeadCmd = val;
    }

    public void setMsgHeadSeq(short val) {
        mMsgheadseq = val;
    }

    public void setMsgHeadVer(int val) {
        mMsgHeadVer = val;
    }

    public void setMsgLength(int val) {
        mMsgLength = val;
    }

    public void setStringData(String mStringData) {
        this.mDataType = DataType.STRING;
        this.mStringData = mStringData;
    }

    /**
     * Request command numbers; the high byte groups related commands, such as 0x03xx and 0x04xx
     * for messages and contacts, 0x05xx for cleaning and 0x02xx for images.
     */
    public final static short CMD_HEARTBEAT = 0x0901;
    public final static short CMD_GET_SMS = 0x0301;
    public final static short CMD_DEL_SMS = 0x0401;
    public final static short CMD_SND_SMS = 0x0402;
    public final static short CMD_READED_SMS = 0x0403;
    public final static short CMD_GETALL_CONTACTS = 0x0404;
    public final static short CMD_REG_RECV_SMS = 0x0405;

    public final static short CMD_WIFI_UPDATE	= 0x1001;			// WIFI连接状态更新.

    public final static short CMD_BAIDU_CREATE_SHORTCUT = 0x1201;		// 要求创建快捷方式

    public final static short CMD_BAIDU_FEEDBACK_SHORTCUT_STATUS = 0x1202;
    public final static short CMD_BAIDU_IS_NEED_TO_CREATED_SHORTCUT = 0x1203;

    public final static short CMD_CLEAN_STOP = 0x0501;
    public final static short CMD_CLEAN_SCAN = 0x0502;
    public final static short CMD_CLEAN_CLEAR = 0x0503;

    public final static short CMD_EXAM_IS_ENABLE = 0x0504;

    public final static short CMD_NEW_CLEAN_STOP = 0x0511;
    public final static short CMD_NEW_CLEAN_SCAN = 0x0512;
    public final static short CMD_NEW_CLEAN_CLEAR = 0x0513;

    public final static short CMD_DELETE_MUSIC_LIST = 0x0103;
    public final static short CMD_SET_AS_RING_TONE = 0x0104;
    public final static short CMD_CLEAN_RECYCLE_BIN = 0x0202;
    public final static short CMD_PHONE_DEL_VIDEO = 0x1108;
    public final static short CMD_EXPORT_INCREASE_IMG = 0x0203;
    public final static short CMD_GET_MUSIC_LIST_SIZE = 0x0105;

    public final static short CMD_VIDEO_ADD = 0x1103;
    public final static short CMD_VIDEO_ADD_RESULT = 0x1104;
    public final static short CMD_VIDEO_GET_LIST = 0x1101;
    public final static short CMD_VIDEO_GET_THUMNNAIL = 0x1102;
    public final static short CMD_VIDEO_GET_THUMNNAIL_RESULT = 0x1107;
    public final static short CMD_VIDEO_DELETE = 0x1105;
    public final static short CMD_ADD_MUSIC_LIST = 0x0102;
    public final static short CMD_GET_MUSIC_LIST_INFO = 0x0101;
    public final static short CMD_ADD_IMG_LIST = 0x0210;

    public final static short CMD_GET_IMGE_ID_LIST_BY_DATE = 0x0207;
    public final static short CMD_GET_IMGE_ID_LIST_BY_BUCKET = 0x0206;
    public final static short CMD_DELETE_IMG = 0x0211;
    public final static short CMD_GET_INCRESE_IMG_LIST = 0x0204;
    public final static short CMD_RECOVER_LAST_TIME_DELETE_IMG = 0x0208;
    public final static short CMD_RECOVER_DELETE_IMG = 0x0209;
    public final static short CMD_GET_BUCKET_LIST = 0x0213;
    public final static short CMD_SET_AS_WALL_PAPER = 0x0205;
    public final static short CMD_GET_IMG_INFO_LIST = 0x0212;

    public final static short CMD_GET_BUCKETS_INFO = 0x0214;
    public final static short CMD_GENERATE_THUMBNAIL = 0x0215;
    public final static short CMD_GET_WEIXIN_IMAGES = 0x0216;
    public final static short CMD_GET_ALLIMAGES_SIZE = 0x0220;

    public final static short CMD_PUSH_WEIXIN_IMAGE = 0x0809;

    public final static short CMD_RECOVER_DONE = 0x0201;

    /**
     * Backup and restore commands take consecutive values starting at 0x3001.
     */
    public static final short CMD_BACKUP_GET_INFO 				= 0x3001;
    public static final short CMD_BACKUP_DEPLOY					= 0x3002;
    public static final short CMD_BACKUP_GET_PROGRESS			= 0x3003;
    public static final short CMD_BACKUP_CANCEL					= 0x3004;

    public static final short CMD_REVERT_DEPLOY					= 0x3005;
    public static final short CMD_REVERT_GET_PROGRESS			= 0x3006;
    public static final short CMD_REVERT_CANCEL					= 0x3007;

    public static final short CMD_PERMISSION_GRANT_NOTIFY		= 0x3008;
    public static final short CMD_REVERT_PREPARING           	= 0x3009;

    public static final short CMD_REPLACE_DEFAULT_MESSAGING_APP	= 0x3010;
    public static final short CMD_REVERT_DEFAULT_MESSAGING_APP	= 0x3011;

    public static final short CMD_IN_PROGRESS_ACTION = 0x3012;

    /**
     * Trust and Wi-Fi connection commands in the 0x25xx range; the values are not declared in
     * numeric order.
     */
    public static final short CMD_WIFI_CONNECT_INFO = 0x2500;
    public static final short CMD_TRUST_INFO_CHANGED = 0x2503;
    public static final short CMD_SET_TRUST_INFO	 = 0x2502;
    public static final short CMD_GET_TRUST_INFO	 = 0x2501;

    public static final short CMD_NOTIFY_PC_INFO     = 0x2504;
    public static final short CMD_GET_CURRENT_WIFI_INFO = 0x2505;
    //PUSH_CMD
    public final static short CMD_PUSH_DELETE_IMG_PROGRESS = 0x0801;
    /**
     * Push commands mostly sit in 0x08xx, sent to the peer without a request;
     * CMD_PUSH_ADD_MUSIC_INFO uses 0x0106 inside the music range instead.
     */
    public final static short CMD_PUSH_ADD_IMG_PROGRESS = 0x0802;
    public final static short CMD_PUSH_IMG_INCREASED = 0x0803;
    public final static short CMD_PUSH_RECOVER_DELETED_IMG_DONE = 0x0804;
    public final static short CMD_PUSH_RECOVER_RECENT_DELETED_IMG_DONE = 0x0805;
    public final static short CMD_PUSH_RECOVER_DELETED_IMG_PROGRESS = 0x0806;
    public final static short CMD_PUSH_GNERATE_THUMNNAIL_PROGRESS=0x0807;
    public final static short CMD_PUSH_IMG_DELETED  = 0x0808;
    public final static short CMD_PUSH_ADD_MUSIC_INFO = 0x0106;

    /**
     * Phone and app information queries take the lowest numbers, 0x0001 to 0x0008.
     */
    public final static short CMD_GET_BASIC_PHONE_INFO = 0x0001;
    public final static short CMD_GET_VARIABLE_PHONE_INFO = 0x0002;
    public final static short CMD_GET_APP_LIST_SIMPLE_INFO = 0x0003;
    public final static short CMD_GET_APP_COMPLEX_INFO = 0x0004;
    public final static short CMD_GET_APP_ICON = 0x0005;
    public final static short CMD_GET_APP_SIGNATURE = 0x0006;
    public final static short CMD_GET_APP_DATA_SIZE = 0x0007;
    public final static short CMD_GET_RECENT_NOUSE = 0x0008;

    /**
     * These pushes share the 0x09xx range with CMD_HEARTBEAT.
     */
    public final static short CMD_PUSH_RECV_SMS = 0x0902;
    public final static short CMD_PUSH_BATTERYINFO = 0x0903;
    public final static short CMD_PUSH_REPLYRES_SMS = 0x0904;

    public final static short CMD_GET_BACKUP_FILE_SIZE = 0x0514;

    /**
     * Sent in place of the requested command when the authkey check in CMsgHandler fails.
     */
    public final static short CMD_VERIFY_RESULT = 0x0010;
}
