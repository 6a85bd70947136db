package com.drarivik.ShouJiKongService.root;

import android.content.Context;

import com.drarivik.ShouJiKongService.cleanmaster.logic.root.OnRootListener;

public class CSuExecUtil implements OnRootListener {
    public static final int INSTALL_INSUFFICIENT_STORAGE = 2;
    public static final int OTHER_ERROR = 3;
    public static final int ROOT_F_INTER = 1;
    public static final int ROOT_S_INTER = 0;
    public static final int SUCCESS = 1;
    private static CSuExecUtil instance = null;
    private OnRootListenerInter listener;

    /**
     * Creates the single instance on first use. The method already holds the class lock, so the
     * inner block takes the same lock again.
     */
    public static synchronized CSuExecUtil getInstance() {
        CSuExecUtil cSuExecUtil;
        synchronized (CSuExecUtil.class) {
            if (instance == null) {
                instance = new CSuExecUtil();
            }
            cSuExecUtil = instance;
        }
        return cSuExecUtil;
    }

    public static boolean IsMobileRoot() {
        return CSuExec.getInstance().IsMobileRoot();
    }

    /**
     * Keeps only the latest listener, so a second call replaces the first before its result
     * arrives.
     */
    public boolean EnterRoot(OnRootListenerInter onRootListenerInter, Context context) {
        this.listener = onRootListenerInter;
        return CSuExec.getInstance().EnterRoot(this, context);
    }

    /**
     * Passes on only codes 0 (ROOT_S_INTER) and 1 (ROOT_F_INTER). Other codes, or no listener, are
     * dropped.
     */
    @Override
    public void onRootListener(int nError) {
        if (this.listener == null) {
            return;
        }
        if (nError == 0) {
            this.listener.onRootListener(0);
        } else if (1 == nError) {
            this.listener.onRootListener(1);
        }
    }
}
