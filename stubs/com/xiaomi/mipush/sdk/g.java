package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the Xiaomi push SDK's message class (outside code, obfuscated name): a pushed
 * message whose c() is its content (the JSON payload).
 */
public class g {
	private final String content;

	public g(String content) {
		this.content = content;
	}

	public String c() {
		return content;
	}
}
