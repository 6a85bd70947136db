package com.drarivik.export_jar.shortcut2;

/**
 * Declares no members and cannot be subclassed.
 */
public final class ShortcutUtils {
}
