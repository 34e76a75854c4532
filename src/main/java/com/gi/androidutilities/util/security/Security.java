package com.gi.androidutilities.util.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests written as 32 lowercase hex digits, leading zeros kept, the form in which the
 * server sends a file's md5.
 */
public class Security {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String md5(String text) {
		MessageDigest digest = md5Digest();
		try {
			return toHex(digest.digest(text.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			// Every Java and Android platform provides UTF-8.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The MD5 of the file's bytes.
	 */
	public static String createChecksum(String filePath) throws IOException {
		MessageDigest digest = md5Digest();
		InputStream in = new FileInputStream(filePath);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return toHex(digest.digest());
	}

	static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
			chars[i * 2 + 1] = HEX[bytes[i] & 0xf];
		}
		return new String(chars);
	}

	private static MessageDigest md5Digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java and Android platform provides MD5.
			throw new IllegalStateException(e);
		}
	}
}
