/*
 * Ties thumbnail work to charging. When power is connected, it initializes the bitmap decoder,
 * sets the image database flag to true and asks the database to scan for missing thumbnails with a
 * fresh RestoreThumbnailFactory. When power is disconnected, it sets the flag back to false. A
 * factory is built for every broadcast, though only the connect path passes it on.
 */
package com.drarivik.IMicroService.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.export_jar.datamanager.db.ImageDB;
import com.drarivik.export_jar.media.BitmapDecoder;
import com.drarivik.export_jar.media.RestoreThumbnailFactory;

public class PhoneBatteryStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        RestoreThumbnailFactory rtf = null;
        rtf = new RestoreThumbnailFactory(context);

        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            BitmapDecoder.init(context);

            ImageDB.getInstance().setFlag(true);
            ImageDB.getInstance().scanMissingThumbs(context, rtf);
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            ImageDB.getInstance().setFlag(false);
        }
    }
}
