package com.drarivik.ShouJiKongService.root;

/**
 * Receives the EnterRoot result: 0 for ROOT_S_INTER, 1 for ROOT_F_INTER.
 */
public interface OnRootListenerInter {
    void onRootListener(int i);
}
