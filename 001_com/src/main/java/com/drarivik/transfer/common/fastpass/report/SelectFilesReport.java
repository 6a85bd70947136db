/*
 * Holds one shared select-files report with a count for each media type, the stay time, the check
 * and preview flags, and an action code.
 */
package com.drarivik.transfer.common.fastpass.report;

public class SelectFilesReport extends BaseReport {

	private static SelectFilesReport instance;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized SelectFilesReport getInstance() {
		if (instance == null) {
			instance = new SelectFilesReport();
		}
		return instance;
	}

	private SelectFilesReport() {
		super("mobile_m_fastpass_select_files");
	}

	public void setSelectedPics(int selectedPics) {
		putInt("selected_pics", selectedPics);
	}

	public void setSelectedVideos(int selectedVideos) {
		putInt("selected_videos", selectedVideos);
	}
	
	public void setSelectedMusic(int selectedVideos) {
		putInt("selected_music", selectedVideos);
	}

	public void setSelectedApp(int selectedApp) {
		putInt("selected_app", selectedApp);
	}
	
	public void setStayTime(int stay_time) {
		putInt("stay_time", stay_time);
	}
	
	public void setCheckVideo(boolean check_vedio) {
		putBoolean("ckeck_vedio", check_vedio);
	}
	
	public void setCheckMusic(boolean ckeck_music) {
		putBoolean("check_music", ckeck_music);
	}
	
	public void setCheckApp(boolean check_app) {
		putBoolean("check_app", check_app);
	}
	
	public void setPreviewFile(boolean preview_file) {
		putBoolean("preview_file", preview_file);
	}
	
	public void setAction(int action) {
		putInt("action", action);
	}
	
	@Override
	public void reset() {
		super.reset();
		setSelectedPics(0);
		setSelectedVideos(0);
		setSelectedMusic(0);
		setSelectedApp(0);
		setStayTime(0);
		setCheckVideo(false);
		setCheckMusic(false);
		setCheckApp(false);
		setPreviewFile(false);
		setAction(0);
	}
}
