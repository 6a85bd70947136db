/*
 * Handler on the given looper that dispatches by message code. Code 1 passes the string payload to
 * the d_2 listener's a(String), and code 2 calls its a(). Codes 3 and 5 call static methods of a_2
 * with the manager's context and the string payload.
 */
package com.tencent.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.b.a.j;

class e extends Handler {
    final a_2 a;
    private d_2 b;
    
    public e(a_2 manager, d_2 listener, Looper looper) {
        super(looper);
        this.a = manager;
        this.b = listener;
    }
    
    @Override
    public void handleMessage(Message msg) {
        j.b("openSDK_LOG.TDialog", "--handleMessage--msg.WHAT = " + msg.what);
        switch (msg.what) {
        case 1:
            b.a((String) msg.obj);
            break;

        case 2:
            b.a();
            break;

        case 3:
            // If a.e is null or its get() returns null, the call is skipped.
            if (null != a.e && null != a.e.get()) {
                a_2.c((Context) a.e.get(), (String) msg.obj);
            }
            break;

        case 5:
            if (null != a.e && null != a.e.get()) {
                a_2.d((Context) a.e.get(), (String) msg.obj);
            }
            break;

        // Every other code, including 4, is ignored.
        default:
            break;
        }
    }

}
