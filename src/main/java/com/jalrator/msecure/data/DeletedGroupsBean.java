/*
 * Pairs an integer ID with a modDate string; a plain holder with no methods.
 */
package com.jalrator.msecure.data;

public class DeletedGroupsBean {
	
	public int ID;
	public String modDate;

}
