/*
 * Callback for a dialog button press, with a target object and a view index.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

public interface DialogClickListener {

    void onClick(DialogUtil.ClickButton button, Object target, int viewIndex);
}
