package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui;

import android.os.Bundle;

import com.drarivik.transfer.transfer.notification.DialogCallback;

/** Cancel-while-sending dialog: the action button (null extra) stops the send, keeping the files done. */
class CancelSendDialogCallback implements DialogCallback
{
    final KSendFileActivity activity;

    CancelSendDialogCallback( KSendFileActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onActionPerformed( Bundle extra )
    {
        if ( extra == null )
        {
            activity.finishReceive();
            if ( activity.mBinder != null )
            {
                activity.mBinder.stopTransfer();
            }
        }
    }
}
