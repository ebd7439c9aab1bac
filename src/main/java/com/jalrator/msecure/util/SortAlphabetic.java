/*
 * Comparator that orders strings case-insensitively, so "apple" sorts before "Banana".
 */
package com.jalrator.msecure.util;

import java.util.Comparator;

/**
 * Orders strings alphabetically, ignoring case.
 */
public class SortAlphabetic implements Comparator<String> {

	@Override
	public int compare(String s1, String s2) {
		return s1.compareToIgnoreCase(s2);
	}
}
