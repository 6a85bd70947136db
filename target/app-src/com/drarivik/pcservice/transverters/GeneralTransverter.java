package com.drarivik.pcservice.transverters;

import android.content.Context;

/**
 * Context lifecycle hooks, plus a query for the jar version code.
 */
public interface GeneralTransverter {

    void onAppServe(Context context);
    void onAppOff(Context context);
    int getJarVerCode();
}
