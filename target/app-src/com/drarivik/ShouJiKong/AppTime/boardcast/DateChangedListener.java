package com.drarivik.ShouJiKong.AppTime.boardcast;

/**
 * Called by DateChangedReceiver for each registered listener.
 */
public interface DateChangedListener {

    /**
     * 当系统日期改变时调用。
     */
    public void onDateChanged();
}
