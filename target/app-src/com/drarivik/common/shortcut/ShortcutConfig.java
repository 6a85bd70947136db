package com.drarivik.common.shortcut;

/**
 * Declares no members and cannot be subclassed, so it holds no settings.
 */
public final class ShortcutConfig {
}
