package com.drarivik.transfer.common;

/**
 * Singleton created at class load that holds one int. It starts at 0, not NO_STATE.
 */
public class TransferStatus {

    public static int NO_STATE = -1;

    private static TransferStatus instance = new TransferStatus();
    private int state = 0;

    public static TransferStatus getInstance() {
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
