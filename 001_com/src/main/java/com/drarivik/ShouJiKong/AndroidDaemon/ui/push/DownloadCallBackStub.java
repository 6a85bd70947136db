/*
 * Receiving side of a Binder callback for download events. asInterface returns the local object
 * when the binder is in the same process, and otherwise wraps it in DownloadCallBackProxy.
 * onTransact unpacks incoming calls by code and forwards them to the abstract callbacks a subclass
 * implements.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DownloadCallBackStub extends Binder
  implements IDownloadCallBack
{
  public DownloadCallBackStub()
  {
    // Registering the descriptor lets queryLocalInterface return this object, so asInterface can
    // skip the proxy in-process.
    attachInterface(this, "com.drarivik.ShouJiKong.AndroidDaemon.ui.push.IDownloadCallBack");
  }

  public static IDownloadCallBack asInterface(IBinder binder)
  {
    IDownloadCallBack callBack;
    if (binder == null)
    {
      callBack = null;
    }
    else
    {
      IInterface localInterface = binder.queryLocalInterface("com.drarivik.ShouJiKong.AndroidDaemon.ui.push.IDownloadCallBack");
      if ((localInterface != null) && ((localInterface instanceof IDownloadCallBack)))
        callBack = (IDownloadCallBack)localInterface;
      else
        callBack = new DownloadCallBackProxy(binder);
    }
    return callBack;
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    default:
      return super.onTransact(code, data, reply, flags);
    case 1598968902:
      reply.writeString("com.drarivik.ShouJiKong.AndroidDaemon.ui.push.IDownloadCallBack");
      return true;
    case 1:
      // A parcel whose header names another descriptor is rejected here, before any argument is
      // read.
      data.enforceInterface("com.drarivik.ShouJiKong.AndroidDaemon.ui.push.IDownloadCallBack");
      String status = data.readString();
      onDownLoadStatusChange(status);
      reply.writeNoException();
      return true;
    case 2:
      data.enforceInterface("com.drarivik.ShouJiKong.AndroidDaemon.ui.push.IDownloadCallBack");
      onDownLoadProgressChange(data.readInt(), data.readInt(), data.readInt());
      reply.writeNoException();
      return true;
    // Case 3 has no statements, so it leaves the switch and runs the block below; every other code
    // has already returned.
    case 3:
    }
    data.enforceInterface("com.drarivik.ShouJiKong.AndroidDaemon.ui.push.IDownloadCallBack");
    boolean show = false;
    // The flag arrives as an int. Any nonzero value means show, so 1 gives true and 0 gives false.
    if (data.readInt() != 0)
      show = true;
    int num = data.readInt();
    double downloadSize = data.readDouble();
    onShowContinueDownDialog(show, num, downloadSize);
    reply.writeNoException();
    return true;
  }
}
