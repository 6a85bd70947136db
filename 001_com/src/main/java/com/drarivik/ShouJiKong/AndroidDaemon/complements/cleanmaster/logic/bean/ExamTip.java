/*
 * Serializable carrier for one exam tip: display text, a level, memory figures, and storage
 * details for the SD card and the phone. Every member is a plain field with a getter and setter,
 * with no checks or derived values. It implements IExamTip and adds availMem and percentage, which
 * the interface does not declare.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.bean;

import java.io.Serializable;

public class ExamTip implements IExamTip, Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form stable. Changing it makes previously
	 * serialized tips fail to deserialize.
	 */
	private static final long serialVersionUID = -3118603592668565987L;

	private String title;
	private String des;
	private String btnName;
	private int level;

	private long usedMem;
	private long totalMem;
	private long availMem;

	/**
	 * These references are serialized with the tip, so a non-null StorageInfo must itself be
	 * Serializable, or writing the tip throws NotSerializableException.
	 */
	private StorageInfo sdcardInfo;
	private StorageInfo phoneInfo;

	/**
	 * Defaults to 0, and the setter stores any int without clamping it to a percent range.
	 */
	private int percentage = 0;

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getDes() {
		return des;
	}

	@Override
	public void setDes(String des) {
		this.des = des;
	}

	@Override
	public String getBtnName() {
		return btnName;
	}

	@Override
	public void setBtnName(String btnName) {
		this.btnName = btnName;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public long getUsedMem() {
		return usedMem;
	}

	@Override
	public void setUsedMem(long usedMem) {
		this.usedMem = usedMem;
	}

	@Override
	public long getTotalMem() {
		return totalMem;
	}

	@Override
	public void setTotalMem(long totalMem) {
		this.totalMem = totalMem;
	}

	/**
	 * availMem is not part of IExamTip, so code holding only the interface type cannot reach it.
	 */
	public long getAvailMem() {
		return availMem;
	}

	public void setAvailMem(long availMem) {
		this.availMem = availMem;
	}

	@Override
	public StorageInfo getSdcardInfo() {
		return sdcardInfo;
	}

	@Override
	public void setSdcardInfo(StorageInfo sdcardInfo) {
		this.sdcardInfo = sdcardInfo;
	}

	@Override
	public StorageInfo getPhoneInfo() {
		return phoneInfo;
	}

	@Override
	public void setPhoneInfo(StorageInfo phoneInfo) {
		this.phoneInfo = phoneInfo;
	}

	public int getPercentage() {
		return this.percentage;
	}
	
	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}
	
}
