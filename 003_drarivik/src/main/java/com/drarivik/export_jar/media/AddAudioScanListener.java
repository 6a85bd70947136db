package com.drarivik.export_jar.media;

import android.content.Context;

import com.drarivik.export_jar.media.bean.AudioInfo;
import com.drarivik.export_jar.util2.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;

/**
 * When a file scan finishes, looks up the audio rows for the scanned ids and sends them as one
 * JSON message.
 */
public final class AddAudioScanListener implements ScanListener 
{
	
	private int type = 0;
	private Context context = null;
	
	public AddAudioScanListener(int type,Context context){
		this.type = type;
		this.context = context;
	}

	@Override
	public void onScanFinished(MediaFileScanner scannerAgent) {
		Vector<Long> vector = scannerAgent.getIds();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < vector.size(); i++) {
			// Each id is parsed through its string form. An id outside int range throws
			// NumberFormatException, and negative ids are dropped.
			int audioId = Integer.parseInt(vector.get(i).toString());
			if (audioId >= 0) {
				ids.add(audioId);
			}
		}
		// Nothing is queried when no usable id remains, and nothing is sent when the query returns
		// no rows.
		if (ids.size() > 0) {
			ArrayList<AudioInfo> audioInfoList = AudioMediaManager.queryAudioInfos(ids, context);
			if (audioInfoList.size() > 0) {
				try {
					AudioMediaManager.sendAudioJson(24610, audioInfoList, 1);
				} catch (JSONException e) {
					AppLog.Logger.info("AddAudioScanListener", e.toString());
				} catch (IOException e) {
					AppLog.Logger.info("AddAudioScanListener", e.toString());
				}
			}
		}
	}
	
}
