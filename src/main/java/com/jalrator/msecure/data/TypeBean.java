/*
 * Public-field holder with no methods; numRecords starts at zero and the fields list starts null.
 */
package com.jalrator.msecure.data;

import java.util.ArrayList;

public class TypeBean {

	public int ID;
	public String name;
	public String icon;
	public ArrayList<FieldsBean> fields;
	public int numRecords=0;
	public String modDate;
	public String tTableName;
}
