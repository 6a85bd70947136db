package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Plain SMS function use item stored in the sms_fun_use table.
 */
public class SmsFunUseItemBean implements ISmsFunUseItem {
	private int mFunType;
	private int mUseNum;
	private long mTime;

	@Override
	public ISmsFunUseItem clone() {
		SmsFunUseItemBean copy = new SmsFunUseItemBean();
		copy.mFunType = mFunType;
		copy.mUseNum = mUseNum;
		copy.mTime = mTime;
		return copy;
	}

	@Override
	public int getmFunType() {
		return mFunType;
	}

	public void setmFunType(int mFunType) {
		this.mFunType = mFunType;
	}

	@Override
	public int getmUseNum() {
		return mUseNum;
	}

	public void setmUseNum(int mUseNum) {
		this.mUseNum = mUseNum;
	}

	@Override
	public long getmTime() {
		return mTime;
	}

	public void setmTime(long mTime) {
		this.mTime = mTime;
	}
}
