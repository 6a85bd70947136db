package com.drarivik.ShouJiKong.AndroidDaemon.complements.db;

/**
 * 数据库版本
 */

public class DbVersion {

    /**
     * The plug-in version, separate from the schema VERSION in ShoujikongDbHelper.
     */
    public static final int COMPT_VERSION = 26;                     // 该插件版本号
    public static final int SUPPORT_MAIN_VERSION = 3020580;         // 支持的主程序版本

}
