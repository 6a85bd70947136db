package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

/**
 * keyword stays null and count stays 0 until their setters run.
 */
public class SearchItem
{
  private String keyword;
  private int count;

  public String getKeyword()
  {
    return this.keyword;
  }

  public void setKeyword(String paramString)
  {
    this.keyword = paramString;
  }

  public void setCount(int paramInt)
  {
    this.count = paramInt;
  }
}
