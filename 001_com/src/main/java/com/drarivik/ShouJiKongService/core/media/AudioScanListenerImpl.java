/*
 * Sends audio details to the client once a media scan finishes. It takes the ids the scanner
 * collected, keeps only the non-negative ones, looks up their AudioInfo records through
 * AudioMediaManager, and sends the list. Nothing is queried when no valid id remains, and nothing
 * is sent when the lookup returns no records.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;

import com.drarivik.ShouJiKongService.core.bean.AudioInfo;
import com.drarivik.common.utils.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;

//实现MediaScanListener接口的对象
public final class AudioScanListenerImpl implements MediaScanListener {
    private Context context = null;

    public AudioScanListenerImpl(Context context){
        this.context = context;
   }

    @Override
    public void onScanFinished(MediaScanner2 scanner) {
        Vector<Long> ids = scanner.getIds();
        ArrayList<Integer> mAudioIds = new ArrayList<Integer>();
        for (int i = 0; i < ids.size(); i++) {
            // The id is converted to int via its string form. An id outside the int range makes
            // parseInt throw, and this happens outside the try block below.
            int temp = Integer.parseInt(ids.get(i).toString());
            if (temp >= 0)
                mAudioIds.add(temp);
        }
        if (mAudioIds.size() > 0) {
            ArrayList<AudioInfo> mBeans = AudioMediaManager.queryBeansByIds(mAudioIds, context);
            if (mBeans.size() > 0) {
                try {
                    // Both JSON and other send failures are only logged, so the scan callback
                    // never throws from this point.
                    AudioMediaManager.sendBeanListV2(mBeans);
                } catch (JSONException e) {
                    Logger.debug("AudioScanListener", e.toString());
                } catch (Exception e) {
                    Logger.debug("AudioScanListener", e.toString());
                }
            }
        }
    }
}
