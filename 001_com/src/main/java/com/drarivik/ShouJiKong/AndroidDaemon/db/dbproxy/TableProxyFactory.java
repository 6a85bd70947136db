/*
 * Maps a table name string to the DbProxy singleton that serves that table, so callers can reach a
 * proxy from the name alone. Each of the eight recognised names returns one proxy class's
 * getInstance(). Any other name returns null, so callers must check the result.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy;

import android.text.TextUtils;

public class TableProxyFactory {

	public static DbProxy getTableProxy(String tablename) {
		if (TextUtils.equals(tablename, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST")) {
			return DownloadingAppDbProxy.getInstance();
		} else if (TextUtils.equals(tablename, "TABLE_NAME_MARKETREPORTSAPPLIST")) {
			return AppReportProxy.getInstance();
		} else if (TextUtils.equals(tablename, "TABLE_NAME_MARKETMD5APPLIST")) {
			return AppMD5Proxy.getInstance();
		}else if (TextUtils.equals(tablename, "TABLE_NAME_MARKETAPPLIST")) {
			return AppDbProxy.getInstance();
		}else if (TextUtils.equals(tablename, "TABLE_NAME_PUSHRECORDLIST")) {
			return PushRecordProxy.getInstance();
		}else if (TextUtils.equals(tablename, "TABLE_NAME_APP_ACTION")) {
			return AppActionProxy.getInstance();
		}else if (TextUtils.equals(tablename, "TABLE_NAME_APPRUN")) {
			return AppStatProxy.getInstance();
		}else if (TextUtils.equals(tablename, "TABLE_NAME_SCREEN_UNLOCK_DATA")) {
			return ScreenUnlockDataProxy.getInstance();
		}else { 
			return null;
		}
	}

}
