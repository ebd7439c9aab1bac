/*
 * Public-field holder whose array and list fields start null; it has no methods.
 */
package com.jalrator.msecure.data;

import java.util.ArrayList;

public class SyncAddRecordInfo {
	public String[] TableColumns;
	public int typeID;
	public String tTableName;
	public ArrayList<FieldsBean> DbFieldsInfo;
	
}
