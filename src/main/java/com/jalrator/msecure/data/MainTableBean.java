/*
 * Holder of four strings with no methods; isPrimary is a String, not a boolean.
 */
package com.jalrator.msecure.data;

public class MainTableBean {

	public String tableName;
	public String tableDescription;
	public String isPrimary;
	public String image;
}
