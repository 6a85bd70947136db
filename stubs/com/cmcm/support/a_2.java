package com.cmcm.support;

import android.content.Context;

/**
 * Stand-in for the init parameters interface of the cmcm support (statistics) SDK, as
 * SupportInitParams implements it: common parameters, context, debug flag, settings and callback.
 */
public interface a_2 {
    String a();

    Context b();

    Boolean c();

    o d();

    q e();
}
