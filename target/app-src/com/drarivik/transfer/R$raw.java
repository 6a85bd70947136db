package com.drarivik.transfer;

/**
 * Holds two int constants. Code refers to them by name, so the values must stay as they are.
 */
public final class R$raw
{
  public static final int beep = 2131165184;
  public static final int install = 2131165185;
}
