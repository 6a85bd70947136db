/*
 * Runnable that, while the observer's owning service still holds a context, asks the audio media
 * manager singleton to check that context for audio changes.
 */
package com.drarivik.export_jar.main;

import com.drarivik.export_jar.media.AudioMediaManager;

final class AudioChangeCheckTask
	implements Runnable
{
	final AudioStoreObserver owner;

	AudioChangeCheckTask(AudioStoreObserver observer)
	{
		owner = observer;
	}

	public final void run()
	{
		if(owner.service.mContext != null)
			AudioMediaManager.getInstance(owner.service.mContext).checkForChanges(owner.service.mContext);
	}
}
