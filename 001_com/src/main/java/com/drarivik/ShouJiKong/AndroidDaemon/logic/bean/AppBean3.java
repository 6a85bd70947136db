package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * A time-line app shown as a card: its three preview pictures, grade, rating, short description and
 * card view type.
 */
public class AppBean3 extends AppInfo2 {
	private String firstImageUrl;
	private String secondImageUrl;
	private String thirdImageUrl;
	private int gradeApp;
	private int installRating;
	private String shortDesc;
	private int viewType;

	public String getFirstImageUrl() {
		return firstImageUrl;
	}

	public void setFirstImageUrl(String firstImageUrl) {
		this.firstImageUrl = firstImageUrl;
	}

	public String getSecondImageUrl() {
		return secondImageUrl;
	}

	public void setSecondImageUrl(String secondImageUrl) {
		this.secondImageUrl = secondImageUrl;
	}

	public String getThirdImageUrl() {
		return thirdImageUrl;
	}

	public void setThirdImageUrl(String thirdImageUrl) {
		this.thirdImageUrl = thirdImageUrl;
	}

	public int getGradeApp() {
		return gradeApp;
	}

	public void setGradeApp(int gradeApp) {
		this.gradeApp = gradeApp;
	}

	public int getInstallRating() {
		return installRating;
	}

	public void setInstallRating(int installRating) {
		this.installRating = installRating;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

}
