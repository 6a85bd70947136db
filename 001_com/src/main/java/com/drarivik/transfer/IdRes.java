package com.drarivik.transfer;

public final class IdRes {
    /**
     * View id resource values. They must stay in step with the packaged resources.
     */
    public static final int idTitle = 0x7f09009a;
    public static final int idList = 0x7f09009b;
    public static final int idButton = 0x7f0900ab;
    public static final int idIcon = 0x7f0900af;
}
