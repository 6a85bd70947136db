/*
 * Starts the send once the transfer service is bound, for the case where KSendFileActivity got no
 * binder in onCreate. It stores the binder on the activity and runs SendFileAsyncTask with the
 * recorded device name and address.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui;

import android.os.Binder;

import com.drarivik.transfer.OnTransferServiceBindListener;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.task.SendFileAsyncTask;
import com.drarivik.transfer.transfer.transdata.service.TransferServiceBinder;

// 服务绑定后开始发送文件
class SendOnBindListener implements OnTransferServiceBindListener
{
    final KSendFileActivity activity;
    final String deviceName;
    final String deviceAddress;

    SendOnBindListener( KSendFileActivity activity, String deviceName, String deviceAddress )
    {
        this.activity = activity;
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    @Override
    public void onServiceBound( Binder service )
    {
        // A non-null binder means the task already started, either in onCreate or on an earlier
        // bind, so no second task is launched.
        if ( activity.mBinder == null )
        {
            activity.mBinder = (TransferServiceBinder) service;
            new SendFileAsyncTask( activity.mBinder, activity.getIntent() )
                    .execute( deviceName, deviceAddress, activity );
        }
    }
}
