package com.drarivik.transfer;

import android.os.Binder;

/**
 * KApplication calls this once the transfer service is bound, passing its binder.
 */
public abstract interface OnTransferServiceBindListener
{
  public abstract void onServiceBound(Binder binder);
}
