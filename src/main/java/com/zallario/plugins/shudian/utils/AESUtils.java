/*
 * Decrypts a file or stream into a target file with a fixed built-in key, feeding the cipher block
 * by block and writing the final block last. The only report of the outcome is the static
 * encryptedSize. It is reset to -1 at the start and set to the target's length on success.
 * Exceptions are printed, not thrown.
 */
package com.zallario.plugins.shudian.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a book's magazine.db (AES-128, ECB, PKCS5 padding).
 */
public class AESUtils {
	private static final byte[] KEY = "yeeyans.magazine".getBytes();

	/**
	 * Size of the last decrypted file as written, -1 when that decryption failed.
	 */
	public static long encryptedSize = -1;

	public void dencrypt(String source, String target) {
		try {
			dencrypt(new FileInputStream(source), target);
		} catch (IOException e) {
			// Reached only when the source file cannot be opened; the stream overload resets the
			// size itself.
			encryptedSize = -1;
			e.printStackTrace();
		}
	}

	public void dencrypt(InputStream in, String target) {
		encryptedSize = -1;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					// update may hold back bytes until a whole 16-byte block is ready, so a short
					// read can yield nothing.
					byte[] plain = cipher.update(buffer, 0, len);
					if (plain != null) {
						out.write(plain);
					}
				}
				// doFinal strips the PKCS5 padding. If it throws, the earlier blocks are already
				// in the target, yet encryptedSize stays -1.
				out.write(cipher.doFinal());
			} finally {
				out.close();
			}
			encryptedSize = new File(target).length();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
