/*
 * Holds an integer ID and a modDate string, with no methods and no defaults.
 */
package com.jalrator.msecure.data;

public class DeletedRecordBean {

	public int ID;
	public String modDate;
}
