package com.drarivik.AccessibilityService.state;

/**
 * The values of the next auto-install report: the action (D: 1 confirm dialog, 2 install), the
 * step or result (E) and where the APK came from (short value).
 */
public class StateCache {

    private static final StateCache INSTANCE = new StateCache();

    private int intValueD;
    private int intValueE;
    private short shortValue;

    public static StateCache getInstance() {
        return INSTANCE;
    }

    public synchronized void setIntValueD(int value) {
        intValueD = value;
    }

    public synchronized void setIntValueE(int value) {
        intValueE = value;
    }

    public synchronized void setShortValue(short value) {
        shortValue = value;
    }

    public synchronized int getIntValueD() {
        return intValueD;
    }

    public synchronized int getIntValueE() {
        return intValueE;
    }

    public synchronized short getShortValue() {
        return shortValue;
    }
}
