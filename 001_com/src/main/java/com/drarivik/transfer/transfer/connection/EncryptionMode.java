package com.drarivik.transfer.transfer.connection;

/**
 * How commands to the connected peer are wrapped: plain, or AES then Base64 in a CryptBean.
 */
public enum EncryptionMode {
	NONE, AES_BASE64
}
