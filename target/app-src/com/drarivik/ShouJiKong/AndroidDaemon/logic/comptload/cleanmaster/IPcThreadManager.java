package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster;

/**
 * Defines only the pause and resume pair; which threads are affected is up to the implementation.
 */
public interface IPcThreadManager {
  public void pauseAllBackgroundThreads();
  public void resumeAllBackgroundThreads();
}
