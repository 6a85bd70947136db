package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui;

import com.drarivik.transfer.transfer.mainactivities.sendactivity.task.CheckTrustAsyncTask;

/** After a send to a PC, checks on the UI thread whether to ask the user to trust that PC. */
class CheckTrustThread extends Thread
{
    final KSendFileActivity activity;
    final String deviceName;

    CheckTrustThread( KSendFileActivity activity, String deviceName )
    {
        this.activity = activity;
        this.deviceName = deviceName;
    }

    @Override
    public void run()
    {
        activity.runOnUiThread( () -> new CheckTrustAsyncTask( activity, deviceName, activity.mStartTime ).execute( activity ) );
    }
}
