/*
 * On click, if the fragment is still attached to an activity, sets result code 1 on that activity
 * and finishes it; otherwise nothing happens.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.app.Activity;
import android.view.View;

class GotoHomepageClickListener implements View.OnClickListener
	{
		final DownloadTaskFragment fragment;

		GotoHomepageClickListener(DownloadTaskFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onClick(View view)
		{
			if(fragment.getActivity() != null)
			{
				Activity activity = fragment.getActivity();
				activity.setResult(1);
				activity.finish();
			}
		}
}
