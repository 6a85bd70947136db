package com.drarivik.ShouJiKongService.upgrade;

import android.os.Bundle;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CheckVersion {
	
	private int versionCode;
	private String version;
	
	private String dowloadurl;
	private String publishTime;
	
	private String Crc;
	private int isforce;
	
	//自更新推送和自更新 showType：1、仅顶部条 2、仅桌面推送 3、两种显示
    private int mTipType = 0;
    
    //顶部条 Status Bar
    private String mStatusTitle = null;
    private String mStatusContent = null;
    private String mStatusPopText = null;
    private String mStatusIconType = null;
    //桌面推送  普通推送 & 富媒体推送
    private String mDeskTitle = null;
    private String mDeskContent = null;
    private String mDeskRichTitle = null;
    private String mDeskRichContent = null;
    private String mDeskLBtn = null;
    private String mDeskRBtn = null;
    private boolean mIsRichTips = false;
    
    private int apkSize;
    
    
	public CheckVersion() {
		
	}
	
	public CheckVersion(Bundle bundle) {
		if( bundle != null ) {
			this.versionCode = bundle.getInt("versionCode");
			this.version = bundle.getString("versionName");
			this.dowloadurl = bundle.getString("apkUrl");
			this.publishTime = bundle.getString("publishTime");
			this.Crc = bundle.getString("crc");
			this.isforce = bundle.getInt("upForce");
			this.mStatusPopText = bundle.getString("bPopText");
			this.mDeskContent = mStatusPopText ;
		}
	}
	
	public Bundle toBundle() {
		
		Bundle bundle = new Bundle();
		bundle.putInt("versionCode", this.versionCode);
		bundle.putString("versionName", this.version);
		bundle.putString("apkUrl", this.dowloadurl);
		bundle.putString("publishTime", this.publishTime);
		bundle.putString("crc", this.Crc);
		bundle.putInt("upForce", this.isforce);
		
		if(mStatusPopText!=null)
		bundle.putString("bPopText", this.mStatusPopText);
		
		return bundle;
		
	}

	public String getDowloadurl() {
		return dowloadurl;
	}

	public void setDowloadurl(String dowloadurl) {
		this.dowloadurl = dowloadurl;
	}

	public String getPublishTime() {
		return convertTime(this.publishTime);
	}
	
	private String convertTime(String string){
		String retuString = "";
        if (TextUtils.isEmpty(string)) {
            return retuString;
        }
        try {
                // 字符串 转成 Date
                SimpleDateFormat sdf1 = new SimpleDateFormat(
                        "EEE MMM dd hh:mm:ss z yyyy", Locale.ENGLISH);
                java.util.Date d = sdf1.parse(string);
                // 时间格式化
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
                retuString = sdf2.format(d);
        } catch (ParseException e) {
                e.printStackTrace();
        }
        return retuString;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getCrc() {
		return Crc;
	}

	public void setCrc(String crc) {
		Crc = crc;
	}

	public int getIsforce() {
		return isforce;
	}

	public void setIsforce(int isforce) {
		this.isforce = isforce;
	}
	
    /**
     * 提示类型
     * 
     * @return 1：仅顶部条 2: 仅普通推送 3：两种显示
     */
    public int getTipType() {
        return mTipType;
    }

    /**
     * 设置展示类型
     * 
     * @param tipType 1：仅顶部条 2：普通推送 3：两种显示
     */
    public void setTipType(int tipType) {
        mTipType = tipType;
    }

    public String getStatusTitle() {
        return mStatusTitle;
    }

    public void setStatusTitle(String title) {
        mStatusTitle = title;
    }

    public String getStatusContent() {
        return mStatusContent;
    }

    public void setStatusContent(String content) {
        mStatusContent = content;
    }

    public String getStatusPopText() {
        return mStatusPopText;
    }

    public void setStatusPopText(String popText) {
        mStatusPopText = popText;
    }

    public String getStatusIconType() {
        return mStatusIconType;
    }

    public void setStatusIconType(String iconType) {
        mStatusIconType = iconType;
    }

    public String getDeskTitle() {
        return mDeskTitle;
    }

    public void setDeskTitle(String deskTitle) {
        mDeskTitle = deskTitle;
    }

    public String getDeskContent() {
        return mDeskContent;
    }

    public void setDeskContent(String deskContent) {
        mDeskContent = deskContent;
    }

    public String getDeskRichTitle() {
        return mDeskRichTitle;
    }

    public void setDeskRichTitle(String deskRichTitle) {
        mDeskRichTitle = deskRichTitle;
    }

    public String getDeskRichContent() {
        return mDeskRichContent;
    }

    public void setDeskRichContent(String deskRichContent) {
        mDeskRichContent = deskRichContent;
    }

    public String getDeskLBtn() {
        return mDeskLBtn;
    }

    public void setDeskLBtn(String btn) {
        mDeskLBtn = btn;
    }

    public String getDeskRBtn() {
        return mDeskRBtn;
    }

    public void setDeskRBtn(String btn) {
        mDeskRBtn = btn;
    }

    public boolean isRichTips() {
        return mIsRichTips;
    }

    public void setIsRichTips(boolean isRichTips) {
        mIsRichTips = isRichTips;
    }
    
    public int getAPKSize() {
        return apkSize;
    }
    
    public void setAPKSize(int size) {
        apkSize = size;
    }
}
