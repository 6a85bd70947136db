package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;

/**
 * Payload of a what==0 FaceImageManager message: the finished image request's result.
 */
class ImageResultMessage {
	final FaceImageManager owner;
	public FaceImageListener callback;
	public String url;
	public Response response;

	ImageResultMessage(FaceImageManager owner) {
		this.owner = owner;
	}
}
