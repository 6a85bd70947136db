package com.drarivik.ShouJiKong.AndroidDaemon.view;

interface ScanDelegate {
}
