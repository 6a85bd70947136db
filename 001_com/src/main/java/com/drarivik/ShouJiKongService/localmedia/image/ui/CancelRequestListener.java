/*
 * Dialog listener that cancels the remote request held by the RemoteRequestControllerCallback it
 * was built with when the positive button is tapped. Every other dialog event keeps the base
 * class's handling.
 */
package com.drarivik.ShouJiKongService.localmedia.image.ui;

class CancelRequestListener extends NotificationDialogManager.SimpleOnEventResponseListener
{
    CancelRequestListener(PreviewMediaSelectActivity.RemoteRequestControllerCallback callback)
    {
        super();
        outer = callback;
    }

    @Override
    public void onPositiveButtonClick()
    {
        outer.mRequestController.cancelRequest();
    }

    final PreviewMediaSelectActivity.RemoteRequestControllerCallback outer;
}
