package com.drarivik.root.core;

/**
 * Stand-in for the root SDK's callback (com.drarivik.root, not available): told the outcome of a
 * root request, 0 when root was granted and 1 when it was not.
 */
public interface RootListener {
    void onRootListener(int errorCode);
}
