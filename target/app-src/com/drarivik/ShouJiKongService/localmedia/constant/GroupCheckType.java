package com.drarivik.ShouJiKongService.localmedia.constant;

/**
 * Selection state of a group: all, none, or only some items checked.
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
     * 选择了某些图片，不是全选、全不选
     */
    public static final int CHECK_TYPE_SELECT_PART = 2;
}
