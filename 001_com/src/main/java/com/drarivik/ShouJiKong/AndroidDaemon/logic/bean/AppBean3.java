package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

public class AppBean3 extends AppInfo2 {
}
