/*
 * Sorts FieldBean items alphabetically by description, ignoring case by lowercasing both; a null
 * description throws NullPointerException.
 */
package com.jalrator.msecure.util;

import com.jalrator.msecure.data.FieldBean;

import java.util.Comparator;

public class FieldComparator implements Comparator<FieldBean> {

	@Override
	public int compare(FieldBean f1, FieldBean f2) {
		String s1 = f1.description.toLowerCase();
		String s2 = f2.description.toLowerCase();
		return s1.compareTo(s2);
	}

}
