package com.drarivik.export_jar.dsm.backup.bean;

public class BackupRevertInfocData {
    public static final int BACKUP_REVERT_OPERATION_BACKUP = 1;
    public static final int BACKUP_REVERT_OPERATION_REVERT = 2;
    /*
     * result ; 0:fail 1:success
     */
    public static final int BACKUP_REVERT_RESULT_FAIL = 0;
    public static final int BACKUP_REVERT_RESULT_SUCCESS = 1;
    public static final int BACKUP_REVERT_ACTIONTYPE_START = 1;
    public static final int BACKUP_REVERT_ACTIONTYPE_CANCEL = 2;
    public static final int BACKUP_REVERT_ACTIONTYPE_FINISH = 3;
    /*
     * content type 1: contacts 2:sms 3:call_logs 4:apps
     */
    public static final int BACKUP_REVERT_CONTENT_CONTACTS = 1;
    public static final int BACKUP_REVERT_CONTENTS_SMS = 2;
    public static final int BACKUP_REVERT_CONTENTS_CALLLOGS = 3;
    public static final int BACKUP_REVERT_CONTENTS_APP = 4;

    private int operationtype;
    private int result;
    private int actionType;
    private int content;
    private int repeat;
    private int initial;
    private String errorCode = "";
    private int tote;
    private int completed;
    private int succeed;

    public int getActionType() {
        return this.actionType;
    }

    public int getCompleted() {
        return this.completed;
    }

    public int getContent() {
        return this.content;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public int getInitial() {
        return this.initial;
    }

    public int getOperationtype() {
        return this.operationtype;
    }

    public int getRepeat() {
        return this.repeat;
    }

    public int getResult() {
        return this.result;
    }

    public int getSucceed() {
        return this.succeed;
    }

    public int getTote() {
        return this.tote;
    }

    public void increaseCompleted() {
        this.completed++;
    }

    public void increaseRepeat() {
        this.repeat++;
    }

    public void increaseSucceed() {
        this.succeed++;
    }

    public void increaseSucceed(int count) {
        this.succeed += count;
    }

    public void reset() {
        this.tote = 0;
        this.completed = 0;
        this.succeed = 0;
        this.repeat = 0;
        this.initial = 0;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public void setContent(int content) {
        this.content = content;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setInitial(int initial) {
        this.initial = initial;
    }

    public void setOperationtype(int operationtype) {
        this.operationtype = operationtype;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSucceed(int succeed) {
        this.succeed = succeed;
    }

    public void setTote(int tote) {
        this.tote = tote;
    }

}
