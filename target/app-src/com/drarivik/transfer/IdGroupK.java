package com.drarivik.transfer;

public final class IdGroupK
{
  /**
   * Holds two int constants. Code refers to them by name, so the values must stay as they are.
   */
  public static final int firstId = 2131361819;
  public static final int secondId = 2131361823;
}
