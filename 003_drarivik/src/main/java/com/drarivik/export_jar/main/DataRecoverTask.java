/*
 * Recovery job started on disconnect: marks the service disconnected, records update_time after a
 * first connection, empties the recycle bin and saves media records, swallowing any exception.
 */
package com.drarivik.export_jar.main;

import com.drarivik.export_jar.datamanager.prefs.PhotoPrefs;
import com.drarivik.export_jar.media.MediaRecordManager;
import com.drarivik.export_jar.media.RecycleBin;

final class DataRecoverTask
	implements Runnable
{
	final CMicroService service;

	DataRecoverTask(CMicroService ms)
	{
		service = ms;
	}

	public final void run()
	{
		try
		{
			CMicroService.isdisconn = true;
			// The value is 1 only after the first connect, because E_ClinetConn increments it on
			// each connect.
			if(PhotoPrefs.getInt("isfirst") == 1)
				PhotoPrefs.putLong("update_time", System.currentTimeMillis());
			RecycleBin.getInstance().clearRecycleBin();
			MediaRecordManager.getInstance().saveRecords();
		}
		catch(Exception _ex) { }
	}
}
