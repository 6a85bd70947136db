package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

public class UpdateInfo {
}
