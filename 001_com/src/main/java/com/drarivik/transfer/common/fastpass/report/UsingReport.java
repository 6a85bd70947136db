/*
 * Holds one shared usage report for file selection. Two static flags, set through
 * markFlowPicSelected and markGalleryPicSelected by any caller, are copied into the params in
 * onBeforeReport. That hook also removes selected_size, so selected_size is dropped right before
 * each report. reset restores every field and clears the flags, while resetDefaults touches only
 * some of them and skips the base reset.
 */
package com.drarivik.transfer.common.fastpass.report;

public class UsingReport extends BaseReport {
	
	private static UsingReport instance = new UsingReport();
	
	public static UsingReport getInstance() {
		if (instance == null) {
			instance = new UsingReport();
		}
		return instance;
	}
	
	private UsingReport() {
		super("mobile_m_fastpass_using");
		init();
	}
	
	@Override
	protected void onBeforeReport() {
		remove("selected_size");
		setSelectedFlowPics(flowPicSelected);
		setSelectedGalleryPics(galleryPicSelected);
		super.onBeforeReport();
	}
	
	@Override
	public void reset() {
		flowPicSelected = false;
		galleryPicSelected = false;
		setSelectedPics(0);
		setSelectedVideos(0);
		setSelectedFlowPics(false);
		setSelectedGalleryPics(false);
		setGalleryTab(false);
		setGalleryFolder(0);
		setDefaultCheck(false);
		setSelectedSize(0);
		setAction(0);
		setVersion(2);
		
		setPreviewFile(false);
		setWechatVideo(0);
		setCheckWechat(false);
		setSelectedWechat(0);
		setRedDot(false);
		super.reset();
	}
	
	/**
	 * Leaves the preview, WeChat, red dot, gallery folder, default check and version values as
	 * they were.
	 */
	public void resetDefaults() {
		flowPicSelected = false;
		galleryPicSelected = false;
		setGalleryTab(false);
		setSelectedSize(0);
		setAction(0);
		setSelectedPics(0);
		setSelectedVideos(0);
	}
	
	public void setSelectedPics(int pictures) {
		putInt("selected_pics", pictures);
	}
	
	public void setSelectedVideos(int veiodes) {
		putInt("selected_videos", veiodes);
	}
	
	private void setSelectedFlowPics(boolean selected) {
		putBoolean("selected_flow_pics", selected);
	}
	
	private void setSelectedGalleryPics(boolean selected) {
		putBoolean("selected_gallery_pics", selected);
	}
	
	/**
	 * Static, so it can be set without a reference to the instance; reset and resetDefaults clear
	 * it.
	 */
	private static boolean flowPicSelected = false;
	
	public static void markFlowPicSelected() {
		flowPicSelected = true;
	}
	
	private static boolean galleryPicSelected = false;
	
	public static void markGalleryPicSelected() {
		galleryPicSelected = true;
	}
	
	public void setGalleryTab(boolean galleryTab) {
		putBoolean("gallery_tab", galleryTab);
	}
	
	public void setGalleryFolder(int folder) {
		putInt("gallery_folder", folder);
	}
	
	public void setDefaultCheck(boolean defaultCheck) {
		putBoolean("default_check", defaultCheck);
	}
	
	private void setSelectedSize(long selectedSize) {
		putLong("selected_size", selectedSize);
	}
	
	public void setAction(int action) {
		putInt("action", action);
	}
	
	public void setVersion(int version) {
		putInt("version", version);
	}
	
	public void setPreviewFile(boolean previewFile) {
		putBoolean("preview_file", previewFile);
	}
	
	public void setWechatVideo(int wechatVideo) {
		putInt("wechat_video", wechatVideo);
	}
	
	public void setCheckWechat(boolean check_wechat) {
		putBoolean("check_wechat", check_wechat);
	}
	
	public void setSelectedWechat(int selected_wechat) {
		putInt("selected_wechat", selected_wechat);
	}
	
	public void setRedDot(boolean red_dot) {
		putBoolean("red_dot", red_dot);
	}
}
