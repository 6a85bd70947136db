package com.drarivik.ShouJiKongService.core.media;

import java.util.Vector;

public interface MediaDeleteListener {
	/**
	 * Gets every id removed so far; MediaDeleter2 always passes true for isFinished.
	 */
	void onFinished(Vector<String> ids, boolean isFinished);
}
