package com.igaworks.adbrixtracersdk.cores;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request payloads (the "j" field): AES/CBC/PKCS5Padding, Base64. encrypt keys the cipher
 * with the hash key's first 16 bytes, encrypt_hashkey with the MD5 digest of the hash key.
 */
public class ATAESGetTrackParam {
	public static String encrypt(String raw, String hashkey) throws Exception {
		return aes(raw, hashkey.getBytes("UTF-8"));
	}

	public static String encrypt_hashkey(String raw, String hashkey) throws Exception {
		return aes(raw, MessageDigest.getInstance("MD5").digest(hashkey.getBytes("UTF-8")));
	}

	/**
	 * Arrays.copyOf truncates or zero-pads the key to exactly 16 bytes, so AES-128; an MD5 digest
	 * is already 16. The same bytes also serve as the IV, which the reading side must match.
	 */
	private static String aes(String raw, byte[] key) throws Exception {
		byte[] key16 = Arrays.copyOf(key, 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16, "AES"), new IvParameterSpec(key16));
		// NO_WRAP keeps the Base64 text on one line.
		return Base64.encodeToString(cipher.doFinal(raw.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
