package com.drarivik.transfer;

public final class IdGroupD
{
  /**
   * Holds four int constants. Code refers to them by name, so the values must stay as they are.
   */
  public static final int firstId = 2131034136;
  public static final int fourthId = 2131034141;
  public static final int secondId = 2131034137;
  public static final int thirdId = 2131034138;
}
