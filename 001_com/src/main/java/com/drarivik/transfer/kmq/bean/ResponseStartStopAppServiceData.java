/*
 * Holds one boolean, isRun, which is false until setRun is called.
 */
package com.drarivik.transfer.kmq.bean;

public class ResponseStartStopAppServiceData {
    private boolean isRun;
    public boolean isRun() {
        return isRun;
    }
    public void setRun(boolean r) {
        isRun = r;
    }
}
