package com.drarivik.transfer.transfer.mainactivities.localmedia.constant;

/**
 * Check state of a whole group. The three values are mutually exclusive.
 */
public class GroupCheckType {
    /**
     * 全选
     */
    public static final int CHECK_TYPE_SELECT_ALL = 0;

    /**
     * 全不选
     */
    public static final int CHECK_TYPE_UNSELECT_ALL = 1;

    /**
     * 部分选择
     */
    public static final int CHECK_TYPE_SELECT_PART = 2;
}
