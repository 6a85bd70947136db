package com.drarivik.res;

/**
 * Final class with no members; it holds nothing itself.
 */
public final class ResourceHolder {
}
