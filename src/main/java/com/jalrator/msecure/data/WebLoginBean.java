/*
 * Public-field holder in which every field, IDs and flags included, is a String that starts null;
 * it has no methods.
 */
package com.jalrator.msecure.data;

public class WebLoginBean {

	public String Id;
	public String TID;
	public String Description;
	public String URL;
	public String Username;
	public String Password;
	public String UniqueName;
	public String ImageID;
	public String GroupID;
	public String RowID;
	public String FavFlag;
}
