package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

public class AppSetItem extends AppInfo2 {
}
