package com.drarivik.ShouJiKongService.checksum;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

final class CpuDirFilter implements FileFilter {
    @Override
    public final boolean accept(final File pathname) {
        // Matches only cpu0 to cpu9, since a single digit is required; "cpu10" is rejected.
        return pathname != null && Pattern.matches("cpu[0-9]", pathname.getName());
    }
}
