/*
 * Wraps another listener so that it gets at most one result. Success and failure are each tagged
 * with the report key plus _H5, the elapsed-realtime clock and the ret field or error code, and
 * handed to g.a().a before being forwarded. Raw strings go through a(String), which turns a
 * JSONException into an error with code -4. After any of the three callbacks forwards, the wrapped
 * listener is cleared, so later calls are no longer passed on.
 */
package com.tencent.dialog;

import android.content.Context;
import android.os.SystemClock;

import com.tencent.b.d.o;
import com.tencent.tauth.d;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

class d_2 implements com.tencent.tauth.b_2 {

    private com.tencent.tauth.b_2 e;
    private String d;
    String a;
    String b;
    /**
     * The context is held weakly so this object does not keep it alive.
     */
    private WeakReference<Context> c;

    public d_2(Context context, String reportKey, String url, String extra,
            com.tencent.tauth.b_2 listener) {
        c = new WeakReference<Context>(context);
        this.d = reportKey;
        this.a = url;
        this.b = extra;
        this.e = listener;
    }

    // parses the raw response and forwards it, or reports a format error
    void a(String response) {
        try {
            a(o.c(response));
        } catch (JSONException e) {
            e.printStackTrace();
            // The error carries code -4 and the raw response text.
            a(new d(-4, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u6709\u8bef!", response));
        }
    }

    @Override
    public void a(Object response) {
        // The response must be a JSONObject; any other type throws ClassCastException here.
        JSONObject obj = (JSONObject) response;
        // A missing ret field is sent as -6, with the url field a as the detail.
        com.tencent.b.b.g.a().a(d + "_H5", SystemClock.elapsedRealtime(), 0L, 0L, obj.optInt("ret", -6), a,
                false);
        if (e != null) {
            e.a(obj);
            // Clearing the listener makes forwarding one-shot across all three callbacks.
            e = null;
        }
    }

    @Override
    public void a(d error) {
        // The error's b text, when present, is prefixed to the url field; otherwise the url alone
        // is sent.
        String str = error.b == null ? a : error.b + a;
        com.tencent.b.b.g.a().a(d + "_H5", SystemClock.elapsedRealtime(), 0L, 0L, error.a, str, false);
        if (e != null) {
            e.a(error);
            e = null;
        }
    }

    @Override
    public void a() {
        if (e != null) {
            e.a();
            e = null;
        }
    }

}
