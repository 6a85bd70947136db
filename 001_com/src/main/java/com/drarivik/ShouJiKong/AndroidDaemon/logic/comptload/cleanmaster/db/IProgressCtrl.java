package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.db;

/**
 * Lets a long scan ask whether it should stop.
 */
public interface IProgressCtrl {
    boolean isStop();
}
