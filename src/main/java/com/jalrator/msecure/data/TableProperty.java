/*
 * Public-field holder with no methods; its ints start at zero and its flags false.
 */
package com.jalrator.msecure.data;

public class TableProperty {
	public int ID;
	public int dataType;
	public int order;
	public boolean showable;
	public boolean sensitive;

}
