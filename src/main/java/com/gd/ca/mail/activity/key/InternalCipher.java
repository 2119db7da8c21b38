package com.gd.ca.mail.activity.key;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's own cipher for short secrets: AES-GCM under a 32-byte key. The ciphertext is the
 * plaintext's length (one byte), the 12-byte IV and the encrypted text with its 16-byte tag, so
 * 32 bytes of plaintext take 61 bytes and fit the 64-byte buffers the callers keep; bytes after
 * the ciphertext are ignored.
 */
public class InternalCipher {

	private static final int IV_LENGTH = 12;
	private static final int TAG_LENGTH = 16;

	/** Writes the ciphertext into out; returns its length, or -1 when out is too small. */
	public int InternalEncrypt(byte[] in, int inLen, byte[] key, byte[] out) {
		int length = 1 + IV_LENGTH + inLen + TAG_LENGTH;
		if (inLen > 255 || out.length < length) {
			return -1;
		}
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 32, "AES"), new GCMParameterSpec(TAG_LENGTH * 8, iv));
			out[0] = (byte) inLen;
			System.arraycopy(iv, 0, out, 1, IV_LENGTH);
			cipher.doFinal(in, 0, inLen, out, 1 + IV_LENGTH);
			return length;
		} catch (GeneralSecurityException e) {
			return -1;
		}
	}

	/** Writes the plaintext into out; returns its length, or -1 on a wrong key or bad input. */
	public int InternalDecrypt(byte[] in, int inLen, byte[] key, byte[] out) {
		if (in == null || inLen < 1 + IV_LENGTH + TAG_LENGTH) {
			return -1;
		}
		int length = in[0] & 0xff;
		if (1 + IV_LENGTH + length + TAG_LENGTH > inLen || length > out.length) {
			return -1;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 32, "AES"), new GCMParameterSpec(TAG_LENGTH * 8, in, 1, IV_LENGTH));
			byte[] plain = cipher.doFinal(in, 1 + IV_LENGTH, length + TAG_LENGTH);
			System.arraycopy(plain, 0, out, 0, plain.length);
			return plain.length;
		} catch (GeneralSecurityException e) {
			return -1;
		}
	}
}
