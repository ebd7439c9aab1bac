/*
 * Serializable holder whose values and columns lists start null, so the caller must create them
 * before adding entries.
 */
package com.jalrator.msecure.data;

import java.io.Serializable;
import java.util.ArrayList;

public class FieldBean implements Serializable{
	public String id;
	public String description;
	public ShowableBean showableItems;
	public String DefautImage;
	public String tableName;
	public String tableNamedesc;
	public ArrayList<String> values;
	public ArrayList<String> columns;
}
