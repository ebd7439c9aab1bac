package com.jalrator.msecure.util;

import java.util.Comparator;

/**
 * Compares keys as text in reverse order, so later keys come first.
 */
public class SortGroupByModDate implements Comparator<String> {
	// Sort Data by Modified Date in descending order
	@Override
	public int compare(String o1, String o2) {
		return -o1.compareTo(o2);
	}
}
