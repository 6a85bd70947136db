package com.drarivik.transfer.transfer.connection;

/**
 * The command encryption agreed with the connected peer (set from its SERVICES_READY answer) and
 * the AES key both sides use.
 */
public class EncryptionConfig {
	/** Placeholder key, the same as the PC side's (FuncCryptUtil). */
	private static final byte[] KEY = new byte[16];

	private static final EncryptionConfig instance = new EncryptionConfig();

	private volatile EncryptionMode mode = EncryptionMode.NONE;

	public static EncryptionConfig getInstance() {
		return instance;
	}

	public static byte[] getKey() {
		return KEY.clone();
	}

	public EncryptionMode getEncryptionMode() {
		return mode;
	}

	public void setEncryptionMode(EncryptionMode mode) {
		this.mode = mode;
	}
}
