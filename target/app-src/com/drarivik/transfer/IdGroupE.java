package com.drarivik.transfer;

public final class IdGroupE
{
  /**
   * Holds four int constants. Code refers to them by name, so the values must stay as they are.
   */
  public static final int firstId = 2131427603;
  public static final int fourthId = 2131427624;
  public static final int secondId = 2131427604;
  public static final int thirdId = 2131427620;
}
