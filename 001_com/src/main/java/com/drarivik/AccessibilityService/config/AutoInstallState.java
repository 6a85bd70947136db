package com.drarivik.AccessibilityService.config;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Whether the accessibility auto-install is offered: switched on as a whole, and not for phone
 * brands whose package installer it cannot drive.
 */
public class AutoInstallState {

    private static final AutoInstallState INSTANCE = new AutoInstallState();

    private boolean autoInstallOfEmergent = true;
    private final Set<String> deniedBrands = new HashSet<String>();

    public static AutoInstallState getInstance() {
        return INSTANCE;
    }

    public boolean isAutoInstallOfEmergent() {
        return autoInstallOfEmergent;
    }

    public boolean isAllowPhoneBrand(String brand) {
        return brand == null || !deniedBrands.contains(brand.toLowerCase(Locale.US));
    }
}
