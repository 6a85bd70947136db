package com.drarivik.root.core;

/**
 * Stand-in for the root SDK's callback (com.drarivik.root, not available). A root request
 * (requestRoot) tells onRootListener its outcome, 0 when root was granted and 1 when it was not; a
 * root check (checkRoot) tells onNoAvailableMethod when the device offers no way of getting root,
 * else onTryAllMethodFinished once every way was tried, with whether one gave root. A listener
 * takes the callbacks of the calls it is handed to.
 */
public interface RootListener {
    default void onRootListener(int errorCode) {
    }

    default void onTryAllMethodFinished(boolean availableMethodExist) {
    }

    default void onNoAvailableMethod() {
    }
}
