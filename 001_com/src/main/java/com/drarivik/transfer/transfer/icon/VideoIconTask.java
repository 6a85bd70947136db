/*
 * Builds a video's icon on the loader's worker thread and posts it to the loader's handler. run
 * first makes sure the bean has a thumbnail path, generating one if it is empty. It then prefers
 * an icon file already saved under the video path, and otherwise decodes the thumbnail scaled to
 * the requested point. A bitmap that is found is saved, cached and sent in the request; if none is
 * produced, no message is sent.
 */
package com.drarivik.transfer.transfer.icon;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;

import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.VideoDataProvider;

class VideoIconTask implements Runnable {
	private final Point point;
	private final String path;
	private final IconLoader owner;
	private final VideoBean video;
	private final IconRequest request;
	
	VideoIconTask(final IconLoader owner, final VideoBean bean, final String path, final Point point, final IconRequest request) {
		this.owner = owner;
		this.video = bean;
		this.path = path;
		this.point = point;
		this.request = request;
	}
	
	@Override
	public void run() {
		String thumbPath = video.getThumbPath();
		if (TextUtils.isEmpty(thumbPath)) {
			thumbPath = VideoDataProvider.createVideoBitmap(video.getPath());
			// Stored back on the bean, so a later run reuses a non-empty result.
			video.setThumbPath(thumbPath);
		}
		
		Bitmap bm = null;
		bm = IconLoader.loadIconFile(this.path);
		if (thumbPath != null && bm == null) {
			// A null point passes 0 by 0, which makes decodeScaled skip sampling and cropping.
			bm = owner.decodeScaled(thumbPath, this.point == null ? 0 : this.point.x, this.point == null ? 0 : this.point.y);
		}
		if (bm != null) {
			// Writes the icon file even when the bitmap was just read from it.
			owner.saveIcon(this.path, bm);
			owner.putCache(this.path, bm);
			request.bitmap = bm;
			final android.os.Message m = owner.handler.obtainMessage();
			m.obj = request;
			owner.handler.sendMessage(m);
		}
	}
}
