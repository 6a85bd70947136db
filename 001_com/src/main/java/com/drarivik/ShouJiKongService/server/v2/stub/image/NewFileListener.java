package com.drarivik.ShouJiKongService.server.v2.stub.image;

import android.os.FileObserver;

import com.drarivik.ShouJiKongService.core.media.FileEventListener;
import com.drarivik.ShouJiKongService.core.media.RecursiveFileObserver;
import com.drarivik.common.utils.log.Logger;

import java.util.Vector;

final class NewFileListener implements FileEventListener {
	final ImageManager2 server;

	NewFileListener(ImageManager2 server) {
		this.server = server;
	}

	@Override
	public final void onFileEvent(int event, String path) {
		// Only file creations are handled. Directory creation events are ignored.
		if (RecursiveFileObserver.hasFlag(event, FileObserver.CREATE) && !RecursiveFileObserver.isDirEvent(event)) {
			Vector<String> paths = new Vector<String>();
			paths.add(path);
			try {
				// An interrupt cuts the one-second wait short and is only logged. The thumbnail
				// retry still runs.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				Logger.debug(ImageManager2.TAG, e.toString());
			}
			Logger.error(ImageManager2.TAG, "Observed file created path=" + path);
			server.retryCreateThumbnail(path);
		}
	}
}
