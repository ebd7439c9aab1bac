/*
 * Hashes strings with SHA-256 over their UTF-8 bytes, returning either the raw digest or an
 * uppercase hex string built by characterBytesToHexString.
 */
package com.jalrator.msecure.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256 {

	public static byte[] HashStringToByteArray (String in) {
		byte[] digestStringBits = (byte[])null;
		
		// An empty input returns null without hashing, and a hashing failure also returns null; a
		// null input throws on equals.
		if(in.equals("")) {
			return digestStringBits;
		}
		
		try {
			MessageDigest md = MessageDigest
					.getInstance("SHA-256");
			digestStringBits = md.digest(in
					.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException nsae) {
			digestStringBits = null;
		} catch (UnsupportedEncodingException uee) {
			digestStringBits = null;
		}
		return digestStringBits;
	}
	
	public static String HashStringToHexCharacters (String in) {
		// Unlike the byte variant, an empty string is hashed here, and fixed message text takes
		// the place of the hash when the algorithm or encoding is unavailable.
		String hashedCharacters = "SHA 256 not supported";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] utf8EncodedString = md.digest(in.getBytes("UTF-8"));
			hashedCharacters = characterBytesToHexString(utf8EncodedString);
		} catch (NoSuchAlgorithmException nsae) {
			// keep the already set "SHA 256 not supported"
		} catch (UnsupportedEncodingException e) {
			hashedCharacters = "UTF-8 Encoding not supported";
		}
		return hashedCharacters;
	}
	
	public static String characterBytesToHexString(byte[] buf) {

		StringBuffer myhexstring = new StringBuffer(buf.length * 2);

		for (int k = 0; k < buf.length; k++) {
			// The mask undoes sign extension: byte 0xAB shifts to -6, masked to 10, giving 'A',
			// and its low nibble 11 gives 'B'.
			byte c1 = (byte) ((buf[k] >> 4) & 0x0f);
			byte c0 = (byte) (buf[k] & 0x0f);
			myhexstring.append((char) (c1 > 9 ? c1 + 'A' - 10 : c1 + '0'));
			myhexstring.append((char) (c0 > 9 ? c0 + 'A' - 10 : c0 + '0'));

		}

		return myhexstring.toString();
	}
	
}
