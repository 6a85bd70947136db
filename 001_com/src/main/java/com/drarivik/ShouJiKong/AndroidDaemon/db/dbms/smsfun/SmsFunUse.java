/*
 * Holds one usage record of an SMS function as a plain data item: a function type, a use count and
 * a time, exposed through the ISmsFunUseDataItem getters and setters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.smsfun;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.ISmsFunUseDataItem;

/**
 * SmsFunUse
 * 包含功能类型、使用次数和时间
 */
public class SmsFunUse implements ISmsFunUseDataItem{

	/**
	 * The value -1 marks a record whose function type has not been set yet.
	 */
	public int funType = -1;
	public int useNum = 0;
	public long time = 0;
	
	@Override
	public int getmFunType() {
		return this.funType;
	}
	
	@Override
	public void setmFunType(int funType) {
	      this.funType = funType;
		
	}

	@Override
	public int getmUseNum() {
		return this.useNum;
	}
	@Override
	public void setmUseNum(int useNum) {
	    this.useNum = useNum;
		
	}
	
	@Override
	public long getmTime() {
		return this.time;
	}
	@Override
	public void setmTime(long time) {
	   this.time = time;
		
	}
	
}
