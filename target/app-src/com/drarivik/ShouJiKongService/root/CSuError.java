package com.drarivik.ShouJiKongService.root;

public final class CSuError {
    public static final int PERMISSION_DENIED = -1;
    public static final int SUCCESS = 1;
    private static final String S_BROKEN_PIPE = "BROKEN PIPE";
    private static final String S_PERMISSION_DENIED = "PERMISSION DENIED";
    private static final String S_SUCCESS = "SUCCESS";
    public static final int UNKNOW_ERROR = 0;
    public int nErrorCode = 0;
    public String strError = "";

    /**
     * Returns true only for non-empty output that contains neither "BROKEN PIPE" nor "PERMISSION
     * DENIED", in any case. Null gives false.
     */
    public static final boolean isCanExecSu(String sErr) {
        boolean result = false;
        if (sErr != null) {
            sErr = sErr.toUpperCase();
            if (sErr.length() > 0 && !sErr.contains(S_BROKEN_PIPE) && !sErr.contains(S_PERMISSION_DENIED)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * "SUCCESS" anywhere in the output wins, even over the failure markers. Null or failure text
     * sets nErrorCode to -1. Any other text leaves it unchanged, which is 0 on a fresh instance.
     */
    public final boolean convertInstallError(String sErr) {
        boolean result = false;
        if (sErr == null) {
            this.nErrorCode = -1;
        } else {
            this.strError = sErr;
            sErr = sErr.toUpperCase();
            if (sErr.contains(S_SUCCESS)) {
                result = true;
                this.nErrorCode = 1;
            } else if (sErr.length() <= 0 || sErr.contains(S_BROKEN_PIPE) || sErr.contains(S_PERMISSION_DENIED)) {
                this.nErrorCode = -1;
            }
        }
        return result;
    }

    /**
     * Same rules as convertInstallError.
     */
    public final boolean convertUninstallError(String sErr) {
        boolean result = false;
        if (sErr == null) {
            this.nErrorCode = -1;
        } else {
            this.strError = sErr;
            sErr = sErr.toUpperCase();
            if (sErr.contains(S_SUCCESS)) {
                result = true;
                this.nErrorCode = 1;
            } else if (sErr.length() <= 0 || sErr.contains(S_BROKEN_PIPE) || sErr.contains(S_PERMISSION_DENIED)) {
                this.nErrorCode = -1;
            }
        }
        return result;
    }
}
