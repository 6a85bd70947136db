package com.drarivik.stat;

import android.content.Context;

import com.cmcm.support.a_2;
import com.cmcm.support.o;
import com.cmcm.support.q;

/**
 * Hands the support library its inputs through interface a_2: the context and callback given at
 * construction, a new SupportConfig on each d() call, KInfocHelper.commonParams read at call time,
 * and a fixed false.
 */
final class SupportInitParams implements a_2 {
    final Context context;
    final q callback;

    SupportInitParams(Context context, q callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public o d() {
        return new SupportConfig();
    }

    @Override
    public Context b() {
        return this.context;
    }

    @Override
    public String a() {
        return KInfocHelper.commonParams;
    }

    @Override
    public Boolean c() {
        return Boolean.valueOf(false);
    }

    @Override
    public q e() {
        return this.callback;
    }
}
