package com.drarivik.transfer;

/**
 * Animation resource ids, backed by the generated R so that they stay constants.
 */
public final class AnimRes {
    public static final int enter = com.drarivik.ShouJiKongService.R.anim.enter;
    public static final int exit = com.drarivik.ShouJiKongService.R.anim.exit;
}
