package com.gd.ca.mail.activity.key;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's own digests: SHA-256 of the algorithm number followed by the data, so each alg gives
 * its own 32-byte digest of the same data.
 */
public class InternalHash {

	public static byte[] InternalHash(byte[] data, int alg) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update((byte) alg);
			return digest.digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
