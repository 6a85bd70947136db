package com.drarivik.res;

public final class LayoutIds {
  public static final int layoutId;

  static {
    // Assigned in a static block, so callers read it at runtime rather than inlining it.
    layoutId = 2130968668;
  }
}
