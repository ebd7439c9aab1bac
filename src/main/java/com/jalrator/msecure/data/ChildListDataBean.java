/*
 * Serializable public-field holder with no methods; every field, including the nested
 * ShowableBean, starts null.
 */
package com.jalrator.msecure.data;

import java.io.Serializable;

public class ChildListDataBean implements Serializable {

	public ShowableBean showableItems;
	public String rowId;
	public String tableId;
	public String description;
	public String FavFlag;
	public String ModDate;
	public String imageId;
	
	
}
