/*
 * Holder of three strings with no methods; every field starts null.
 */
package com.jalrator.msecure.data;

public class FolderFileBean {

	public String FolderFileName;
	public String FolderFileFullPath;
	public String FolderFileType;
}
