package com.drarivik.res;

public final class StringIds {
  public static final int stringId;

  static {
    // Static-block assignment keeps callers from inlining this as a compile-time constant.
    stringId = 2131099648;
  }
}
