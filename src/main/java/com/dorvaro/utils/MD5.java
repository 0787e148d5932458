/*
 * Hashes a file's contents in 8 KB chunks and returns the MD5 digest as 32 lowercase hex
 * characters, or null when the file can't be read.
 */
package com.dorvaro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static String calculateMD5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream is = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = is.read(buffer)) > 0) {
					digest.update(buffer, 0, read);
				}
			} finally {
				is.close();
			}
			// BigInteger drops leading zeros, so a digest starting 0x0a gives 31 hex digits; %32s
			// pads with a space that becomes '0'.
			return String.format("%32s", new BigInteger(1, digest.digest()).toString(16)).replace(' ', '0');
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
}
