package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

/**
 * Payload of a what==1 FaceImageManager message: a progress/state change of an image request.
 */
class ImageStateMessage {
	final FaceImageManager owner;
	public FaceImageListener callback;
	public String url;
	public int state;
	public long downloaded;
	public long total;

	ImageStateMessage(FaceImageManager owner) {
		this.owner = owner;
	}
}
