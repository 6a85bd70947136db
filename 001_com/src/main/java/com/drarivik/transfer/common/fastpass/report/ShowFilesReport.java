/*
 * Records how many items of each media kind and folder type were shown, with each count set
 * through its own setter and reset restoring them all.
 */
package com.drarivik.transfer.common.fastpass.report;

public class ShowFilesReport extends BaseReport {

	public ShowFilesReport() {
		super("mobile_m_fastpass_show_files");
	}
	
	@Override
	public void reset() {
		setPhotos(0);
		setScreenshots(0);
		setLocalPics(0);
		setWechatVideos(0);
		setCameras(0);
		setLocalVideos(0);
		setRings(0);
		setLocalMusic(0);
		setPicFolders(0);
		setVideoFolders(0);
		setMusicFolders(0);
		setApps(0);
		super.reset();
	}

	public void setPhotos(int photos) {
		putInt("photos", photos);
	}
	
	public void setScreenshots(int screenshots) {
		putInt("screenshots", screenshots);
	}
	
	public void setLocalPics(int local_pics) {
		putInt("local_pics", local_pics);
	}
	
	public void setWechatVideos(int wechat_videos) {
		putInt("wechat_videos", wechat_videos);
	}
	
	public void setCameras(int cameras) {
		putInt("cameras", cameras);
	}
	
	public void setLocalVideos(int local_videos) {
		putInt("local_videos", local_videos);
	}
	
	public void setRings(int rings) {
		putInt("rings", rings);
	}
	
	public void setLocalMusic(int local_music) {
		putInt("local_music", local_music);
	}
	
	public void setPicFolders(int pic_folders) {
		putInt("pic_folders", pic_folders);
	}
	
	public void setVideoFolders(int videoFolders) {
		putInt("video_folders", videoFolders);
	}
	
	public void setMusicFolders(int musicFolders) {
		putInt("music_folders", musicFolders);
	}
	
	public void setApps(int apps) {
		putInt("apps", apps);
	}
}
