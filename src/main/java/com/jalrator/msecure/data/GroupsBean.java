/*
 * Public-field holder with no methods; numRecords starts at zero and the strings start null.
 */
package com.jalrator.msecure.data;

public class GroupsBean {

	public int ID;
	public String name;
	public String icon;
	public int numRecords;
	public String modDate;
	
}
