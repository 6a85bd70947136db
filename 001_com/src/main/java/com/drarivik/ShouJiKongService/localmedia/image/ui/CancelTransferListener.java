/*
 * Dialog listener that stops a pending send from either the positive button or the back key. Both
 * cancel the callback's remote request and then broadcast a cancel-transfer notice through the
 * application context.
 */
package com.drarivik.ShouJiKongService.localmedia.image.ui;

import com.drarivik.ShouJiKongService.localmedia.image.business.NotificationHandler;

class CancelTransferListener extends NotificationDialogManager.SimpleOnEventResponseListener
{

    CancelTransferListener(PreviewMediaSelectActivity.RemoteRequestControllerCallback callback)
    {
        super();
        outer = callback;
    }

    @Override
    public void onPositiveButtonClick()
    {
        outer.mRequestController.cancelRequest();
        NotificationHandler.broadcastCancelTransfer(outer.mActivityRef.get().getApplicationContext());
    }

    @Override
    public void onBackPressed()
    {
        // Same two steps as the positive button, so leaving the dialog with back ends the request
        // just as confirming it does.
        outer.mRequestController.cancelRequest();
        NotificationHandler.broadcastCancelTransfer(outer.mActivityRef.get().getApplicationContext());
    }

    final PreviewMediaSelectActivity.RemoteRequestControllerCallback outer;
}
