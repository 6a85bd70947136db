package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui;

import android.content.Intent;

/** Brings the send screen back to the front while its trust question is still open. */
class ReorderToFrontRunnable implements Runnable
{
    final KSendFileActivity activity;

    ReorderToFrontRunnable( KSendFileActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if ( activity.mIsShowDlgTrust )
        {
            activity.startActivity( new Intent( activity, KSendFileActivity.class ).addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT ) );
        }
    }
}
