/*
 * When a media scan finishes, turns the scanner's ids into audio records and sends them as one
 * list. Only non-negative ids are kept, nothing is looked up or sent when none remain, and JSON or
 * IO failures during the send are logged and dropped.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;

import com.drarivik.ShouJiKongService.core.bean.AudioInfo;
import com.drarivik.common.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;

public final class AddAudioScanListener implements MediaScanListener {
	private Context context;

	public AddAudioScanListener(Context context) {
		this.context = null;
		this.context = context;
	}

	@Override
	public final void onScanFinished(MediaScanner2 scanner) {
		Vector<Long> ids = scanner.getIds();
		ArrayList<Integer> idList = new ArrayList<>();
		for (int i = 0;; i++) {
			int size = ids.size();
			if (i >= size)
				break;
			// Converts each Long through its decimal string, so an id outside int range makes
			// parseInt throw NumberFormatException, which this method does not catch.
			int id = Integer.parseInt(ids.get(i).toString());
			if (id < 0)
				continue;
			Integer boxedId = Integer.valueOf(id);
			idList.add(boxedId);
		}
		if (idList.size() > 0) {
			// An empty result from the lookup skips the send entirely.
			ArrayList<AudioInfo> beans = AudioMediaManager.queryBeansByIds(
					idList, this.context);
			if (beans.size() > 0)
				try {
					// keeps the IOException handler valid for the compiler
					if (false) {
						throw (IOException) null;
					}
					AudioMediaManager.sendBeanListV1(beans);
					return;
				} catch (JSONException e) {
					LogUtils.Logger.debug("AddAudioScanListener",
							e.toString());
					return;
				} catch (IOException e) {
					LogUtils.Logger.debug("AddAudioScanListener",
							e.toString());
					return;
				}
		}
	}
}
