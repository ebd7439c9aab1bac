/*
 * Public-field holder of two strings and an int index; no methods.
 */
package com.jalrator.msecure.data;

public class TabBean {

	public String TabTitle;
	public String TabUniqueName;
	public int TabIndex;
}
