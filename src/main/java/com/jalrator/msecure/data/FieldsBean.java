/*
 * Plain holder with no methods; its ints default to zero and its flags to false.
 */
package com.jalrator.msecure.data;

public class FieldsBean {

	public int ID;
	public int type;
	public String name;
	public int order;
	public boolean showable;
	public boolean sensitive;
	
}
