package com.jalrator.msecure.util;

/**
 * Turns the XML entities written by EncodeXMLString back into characters (null stays null).
 */
public class DecodeXMLString {

	public static String decode(String in) {
		if (in == null)
			return null;
		return in.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}
}
