package com.xiaomi.a.a.c;

/**
 * Stand-in for the Xiaomi push SDK's logger interface (outside code, obfuscated name): receives
 * the SDK's log lines, with or without a throwable.
 */
public interface a_2 {
	void a(String message, Throwable tr);

	void a(String message);
}
