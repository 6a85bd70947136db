package com.drarivik.ShouJiKong.AndroidDaemon.db;

/**
 * One-time flags of the market (e.g. whether a screen was ever entered), kept in the market's
 * preferences through AppConfig.
 */
public class FlagStore
{
    public static boolean getFlag(final String name) {
        return AppConfig.getBoolean("flag_" + name);
    }
    
    public static void setFlag(final String name, final boolean value) {
        AppConfig.setBoolean("flag_" + name, value);
    }
}
