package com.drarivik.ShouJiKong.AndroidDaemon.Common;

/**
 * Holds one package's entry. Every field is a string, including the time in seconds.
 */
class InstallRecord {
	String root;
	String packageName;
	String from;
	String source1;
	String source2;
	String time;

};;
