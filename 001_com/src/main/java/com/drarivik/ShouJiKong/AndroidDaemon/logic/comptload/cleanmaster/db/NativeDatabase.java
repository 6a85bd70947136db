/*
 * Declares three native methods whose bodies are implemented outside Java.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.db;

public class NativeDatabase {
	public native int a(String dbname);
	public native void a();
	public native c b(String sql);
}
