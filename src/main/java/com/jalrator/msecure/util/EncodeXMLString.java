package com.jalrator.msecure.util;

/**
 * Replaces the XML special characters of a plist text with their entities (null stays null).
 */
public class EncodeXMLString {

	public static String encode(String in) {
		if (in == null)
			return null;
		return in.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
