package com.zallario.plugins.tool;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB) of the values sent to the bookstore server. The text is padded with zero bytes to
 * the block size; the ";" that callers append marks where the text ends.
 */
public class Encrypt {
	private static final byte[] KEY = "zallario.ebook.k".getBytes();
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public byte[] encrypt(String text) throws Exception {
		byte[] plain = text.getBytes("UTF-8");
		byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return cipher.doFinal(padded);
	}

	public String bytesToHex(byte[] data) {
		char[] hex = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			hex[2 * i] = HEX[(data[i] >> 4) & 0xf];
			hex[2 * i + 1] = HEX[data[i] & 0xf];
		}
		return new String(hex);
	}
}
