package com.drarivik.root;

import com.drarivik.root.core.RootChecker;
import com.drarivik.root.core.RootListener;

/**
 * Stand-in for the root SDK's helper (com.drarivik.root, not available): the same checks as
 * RootChecker under the helper's names.
 */
public class RootHelper {

    private static final RootHelper INSTANCE = new RootHelper();

    public static RootHelper getInstance() {
        return INSTANCE;
    }

    public static boolean isSuAvailable() {
        return RootChecker.canRoot();
    }

    public void requestRoot(RootListener listener) {
        RootChecker.getInstance().requestRoot(listener);
    }
}
