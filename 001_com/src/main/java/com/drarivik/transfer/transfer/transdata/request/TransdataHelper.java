package com.drarivik.transfer.transfer.transdata.request;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.StringRes;
import com.drarivik.transfer.common.utils.PreferenceHelper;
import com.drarivik.transfer.kmq.KmqMessages;

/**
 * What the transfer texts say about this phone: its name, and the photos taken since the last
 * send ("unexported" media).
 */
public class TransdataHelper {

	public static String getLocalDeviceName() {
		return KmqMessages.getDeviceName();
	}

	/** Photos added since the last finished send; none before the first send. */
	public static boolean hasUnexportMedias() {
		Context context = KApplication.getInstance();
		long lastExport = new PreferenceHelper(context, "export_info", Context.MODE_PRIVATE)
				.getLong("last_export_timemillis", Long.MAX_VALUE);
		if (lastExport == Long.MAX_VALUE) {
			return false;
		}
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATE_ADDED + ">?",
				new String[] { Long.toString(lastExport / 1000) }, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	public static String getSummary() {
		return KApplication.getInstance().getString(StringRes.unexport_medias);
	}
}
