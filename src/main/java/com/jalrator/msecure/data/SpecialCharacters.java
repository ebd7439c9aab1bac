/*
 * Pairs the strings hexavalue and character; no methods and no defaults.
 */
package com.jalrator.msecure.data;

public class SpecialCharacters {
	public String hexavalue;
	public String character;
}
