package com.drarivik.ShouJiKongService.core.media;

enum AppListType {
	APP_LIST_TYPE_ALL, APP_LIST_TYPE_NORMAL, APP_LIST_TYPE_SYSTEM
}
