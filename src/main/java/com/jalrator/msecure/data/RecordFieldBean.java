/*
 * Pairs an integer ID with a string value; it has no methods.
 */
package com.jalrator.msecure.data;

public class RecordFieldBean {
	public int ID;
	public String val;
	
}
