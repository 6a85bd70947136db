/*
 * Holds one decoded push notice: the action, version range, display and timing fields, and the raw
 * message text. startTime, endTime and displayType start at -1 and the other fields at 0, empty or
 * null until set. setMessageAndResolve also derives mipushCode and notifyInfo from the text;
 * notifyInfo is the PushMessage imported from logic.bean, not the one in this package. setMessage
 * and setNotifyInfo only store their values and derive nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushMessage;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.mipush.MiPushMsgHandlerAdapter;

public class PushNotice {

    private int action = 0;
    private int minVersion = 0;
    private int maxVersion = 0;
    private String notice = "";
    private String title = "";
    private PushMessage notifyInfo = null;
    private String message = null;
    private long pushTime = 0;
    /**
     * The comet thread sets this to the local clock when it decodes the notice.
     */
    private long receiveTime = 0;
    private long startTime = -1;
    private long endTime = -1;
    private int displayType = -1;
    private int insertType = 0;

    /**
     * setMessageAndResolve sets this from the message text, and setMipushCode sets it directly; it
     * stays 0 when parsePushId returns 0 or no message was resolved.
     */
    private int mipushCode = 0;

    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public String getMessage() {
        return message;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PushMessage getNotifyInfo() {
        return notifyInfo;
    }

    /**
     * Stores the text, then, unless it is null or empty, gets a code from
     * MiPushMsgHandlerAdapter.parsePushId. A code of 0 builds notifyInfo from the current action,
     * the text and the current title, so action and title must be set first; any other code lets
     * parseStyle build notifyInfo from the text. Null or empty text leaves mipushCode and
     * notifyInfo as they were.
     */
    public void setMessageAndResolve(String message) {
        this.message = message;
		if (!TextUtils.isEmpty(message)) {
			this.mipushCode = MiPushMsgHandlerAdapter.parsePushId(message);
			if (this.mipushCode == 0) {
				this.notifyInfo = new PushMessage(getAction(), message, getTitle());
			} else {
				this.notifyInfo = MiPushMsgHandlerAdapter.parseStyle(message);
			}
		}
    }

    public int getInsertType() {
        return insertType;
    }

    public void setInsertType(int insertType) {
        this.insertType = insertType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

	public void setNotifyInfo(PushMessage notifyInfo) {
		this.notifyInfo = notifyInfo;
	}

	/**
	 * Stores the text only; unlike setMessageAndResolve, it leaves notifyInfo and mipushCode as
	 * they are.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public void setMipushCode(int mipushCode) {
		this.mipushCode = mipushCode;
	}

	public int getMipushCode() {
		return mipushCode;
	}

}
