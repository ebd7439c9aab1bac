/*
 * Smaller holder of ID, typeID and modDate; modDate starts empty rather than null.
 */
package com.jalrator.msecure.data;

public class RecordBeanForSync {
	public int ID;
	public int typeID;
	public String modDate="";

}
