package com.drarivik.ShouJiKong.AndroidDaemon.ui;

/**
 * Empty abstract base with no members, so subclasses have nothing to implement.
 */
public abstract class UiBase {
}
