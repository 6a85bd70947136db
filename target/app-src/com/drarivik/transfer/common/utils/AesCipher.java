package com.drarivik.transfer.common.utils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	
	private static Key toAesKey(byte[] key)   
    {   
        return new SecretKeySpec(key, "AES");   
    }   
	
	public static byte[] encrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return encrypt(data, key, "AES/ECB/PKCS5Padding");
	}
	
	public static byte[] encrypt(byte[] data, byte[] key, String transform) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Key aeskey = toAesKey(key);
		return encrypt(data, aeskey, transform);
	}
	
	public static byte[] encrypt(byte[] data, Key key, String transform) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(transform);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}
	
	public static byte[] decrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return decrypt(data, key, "AES/ECB/PKCS5Padding");
	}
	
	public static byte[] decrypt(byte[] data, byte[] key, String transform) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Key aeskey = toAesKey(key);
		return decrypt(data, aeskey, transform);
	}
	
	public static byte[] decrypt(byte[] data, Key key, String transform) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(transform);  
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
