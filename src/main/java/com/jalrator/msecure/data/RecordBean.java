/*
 * Public-field holder with no methods; its strings start empty, favFlag false and groupID 1, while
 * the fields and values lists start null.
 */
package com.jalrator.msecure.data;

import java.util.ArrayList;

public class RecordBean {
	public int ID;
	public int typeID;
	public String typeName="";
	public ArrayList<RecordFieldBean> fields;
	public String description ="";
	public String icon ="";
	public boolean favFlag=false;
	public String modDate ="";
	public int groupID=1;
	public String notes = "";
	public ArrayList<String> values;
	public String imageContext="";
	public String attachments="";
	
}
