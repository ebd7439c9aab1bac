/*
 * Public-field holder of an ID and a modDate string; no behavior of its own.
 */
package com.jalrator.msecure.data;

public class DeletedTypeBean {
	
	public int ID;
	public String modDate;

}
