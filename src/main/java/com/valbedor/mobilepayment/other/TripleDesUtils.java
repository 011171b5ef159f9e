/*
 * Encrypts and decrypts byte arrays with Triple DES in ECB mode with PKCS5 padding. Each call
 * builds a new key and Cipher, so no state is shared between calls.
 */
package com.valbedor.mobilepayment.other;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class TripleDesUtils
{

	private static Key getDesedeKey(byte[] key) throws Exception
	{
		// DESedeKeySpec reads the first 24 bytes of key and throws if fewer are given.
		DESedeKeySpec desKeySpec = new DESedeKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		return keyFactory.generateSecret(desKeySpec);
	}

	/**
	 * 解密方法
	 */
	public static byte[] decrypt(byte[] content, byte[] key) throws Exception
	{

		Key desedeKey = getDesedeKey(key);

		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");

		c.init(Cipher.DECRYPT_MODE, desedeKey);

		return c.doFinal(content);
	}

	/**
	 * 加密方法
	 */
	public static byte[] encrypt(byte[] content, byte[] key) throws Exception
	{

		Key desedeKey = getDesedeKey(key);

		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");

		c.init(Cipher.ENCRYPT_MODE, desedeKey);

		// The output is padded to whole 8-byte blocks, so 13 bytes of input give 16 and 16 bytes
		// give 24.
		return c.doFinal(content);
	}

}
