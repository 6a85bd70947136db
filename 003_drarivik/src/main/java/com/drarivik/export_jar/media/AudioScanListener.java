/*
 * Reacts to a finished media scan by reading the scanner's ids, keeping those that are not
 * negative. It loads their full audio records through AudioMediaManager.queryAudioInfos and pushes
 * them with pushAudioList. Nothing is pushed if no ids remain or no record is found.
 */
package com.drarivik.export_jar.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;

import com.drarivik.export_jar.media.bean.AudioInfo;
import com.drarivik.export_jar.util2.AppLog;

/**
 * 声音扫描监听器
 * 
 */
public final class AudioScanListener implements ScanListener {

    private Context context = null;

    public AudioScanListener(Context context) {
        this.context = context;
    }

    /**
     * 扫描完成回调方法
     */
    @Override
    public final void onScanFinished(MediaFileScanner _scanner) {
        Vector<Long> _ids = _scanner.getIds();
        ArrayList<Integer> ids = new ArrayList<Integer>();

        for (int i = 0; i < _ids.size(); i++) {
            // The id is parsed from its decimal text. An id outside the int range makes parseInt
            // throw, and the callback does not catch that.
            int idAudio = Integer.parseInt(_ids.get(i).toString());

            if (idAudio >= 0) {
                ids.add(idAudio);
            }
        }

        if (ids.size() > 0) {
            ArrayList<AudioInfo> audios = AudioMediaManager
                    .queryAudioInfos(ids, context);
            int lengthAudio = audios == null ? 0 : audios.size();
            if (lengthAudio > 0) {
                try {
                    AudioMediaManager.pushAudioList(audios);
                } catch (JSONException e) {
                    AppLog.Logger.info("AudioScanListener", e.toString());
                }
            }
        }
    }
}
