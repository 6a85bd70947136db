/*
 * ServiceConnection that stores the bound service in an RtApiClient. On connect it wraps the
 * binder with RtApiStub.asInterface and clears connecting. On disconnect it nulls the service, so
 * isConnected reports false until the next connect.
 */
package com.cmcm.rtstub;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class RtServiceConnection implements ServiceConnection {
    final RtApiClient owner;

    RtServiceConnection(RtApiClient client) {
        owner = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        owner.connecting = false;
        Log.d("RTApi", "onServiceConnected");
        owner.service = RtApiStub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.service = null;
        owner.connecting = false;
    }
}
