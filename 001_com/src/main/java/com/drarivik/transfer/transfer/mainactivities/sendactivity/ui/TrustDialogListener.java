/*
 * Handles the three answers of the trust dialog that KSendFileActivity.showDlgTrust opens. Each
 * answer clears the activity's dialog flag, so onStop no longer posts the reorder, and reports the
 * choice through FastPassStats.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui;

import com.drarivik.transfer.common.report.stats.FastPassStats;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.task.SetTrustAsyncTask;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.dialog.DialogListener;

class TrustDialogListener implements DialogListener
{
    final KSendFileActivity activity;

    TrustDialogListener( KSendFileActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onCancelled()
    {
        activity.mIsShowDlgTrust = false;
        // The second argument records the answer: 1 confirm, 2 cancel, 3 retry.
        FastPassStats.report( 1, 2 );
    }

    @Override
    public void onConfirm()
    {
        // Only confirm starts SetTrustAsyncTask, passing the time the send screen was created.
        new SetTrustAsyncTask( activity, activity.mStartTime, true ).execute( new Void[0] );
        Logger.debug( "KSendFileActivity", ">>>>> mobile_m_fastpass_ask_box => YES" );
        activity.mIsShowDlgTrust = false;
        FastPassStats.report( 1, 1 );
    }

    @Override
    public void onRetry()
    {
        Logger.debug( "KSendFileActivity", ">>>>> mobile_m_fastpass_ask_box => BACK" );
        activity.mIsShowDlgTrust = false;
        FastPassStats.report( 1, 3 );
    }
}
