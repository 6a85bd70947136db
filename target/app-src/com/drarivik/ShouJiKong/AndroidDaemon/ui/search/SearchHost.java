package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

/**
 * Empty; HotSearchFragment casts its activity to this type, so hosts must implement it.
 */
public interface SearchHost
{
}
