package com.jalrator.msecure.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish (ECB) cipher of the crib, stored records, images and sync files; hex helpers for the text form.
 */
public class Blowfish {

	private static final int MAX_KEY_BYTES = 56;

	/** False until a non-empty key is set; callers then keep data as it is. */
	public boolean ValidKey = false;

	private SecretKeySpec mKey = null;

	public Blowfish() {
	}

	public void setKey(String password) {
		setKey(password.getBytes());
	}

	public void setKey(byte[] password) {
		ValidKey = password.length > 0;
		if (ValidKey)
			mKey = new SecretKeySpec(Arrays.copyOf(password, Math.min(password.length, MAX_KEY_BYTES)), "Blowfish");
		else
			mKey = null;
	}

	/** PKCS5-padded, so any length comes back from decrypt. */
	public byte[] encrypt(byte[] data) {
		return run("Blowfish/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, data);
	}

	/** Unpadded, for data whose length is a multiple of 8 (the crib texts). */
	public byte[] encrypt_prthstring(byte[] data) {
		return run("Blowfish/ECB/NoPadding", Cipher.ENCRYPT_MODE, data);
	}

	/** Throws a RuntimeException when the data was not made with this key. */
	public byte[] decrypt(byte[] data) {
		return run("Blowfish/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, data);
	}

	private byte[] run(String transformation, int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(mode, mKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String characterBytesToHexString(byte[] buf) {
		return SHA256.characterBytesToHexString(buf);
	}

	/** Turns the ASCII bytes of a hex text (either case) back into the bytes it spells. */
	public static byte[] hexStringBytesToCharacterBytes(byte[] hex) {
		byte[] out = new byte[hex.length / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex[2 * i], 16);
			int lo = Character.digit(hex[2 * i + 1], 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("not a hex text");
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	public static String printByteString(byte[] buf) {
		return new String(buf);
	}
}
