/*
 * Encrypts and decrypts strings through one shared cipher setup, so text encrypted here decrypts
 * with the same key string. The key string's UTF-8 bytes are copied into a 16-byte array: a
 * 20-byte key loses its last 4 bytes, and a 10-byte key gains 6 zero bytes. encrypt and decrypt
 * differ only in the mode they pass and in the Base64 step on either side of doFinal.
 */
package com.quavalio.powerapp.push.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5Padding as shared with the shop and push servers. The 16-byte key is the UTF-8
 * bytes of the given key string, cut to 16 bytes or padded with zero bytes; the IV is the same 16
 * bytes. Ciphertext travels as Base64 (android.util.Base64.DEFAULT, so with line breaks); nothing decrypts to null.
 */
public class CryptoUtil {

	public static String encrypt(String plain, String key) throws InvalidKeyException, UnsupportedEncodingException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
		// PKCS5 padding rounds up to the next multiple of 16 bytes, so 20 bytes of UTF-8 become 32
		// and exactly 16 also become 32. Base64.DEFAULT adds line breaks, including one at the
		// end, so receivers must accept or strip them.
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.DEFAULT);
	}

	public static String decrypt(String encrypted, String key) throws InvalidKeyException, UnsupportedEncodingException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		// A null input comes back as null. A wrong key or damaged text usually ends in
		// BadPaddingException.
		if (encrypted == null) return null;
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
		byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 16);
		// A new Cipher is created for every operation, so no cipher object is shared between
		// threads.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
		return cipher;
	}
}
