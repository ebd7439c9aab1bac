/*
 * Public-field data holder with no methods; imageContext and OldAttachmentList start empty and
 * IsIcon starts false.
 */
package com.jalrator.msecure.data;

public class Attachments {

	public String AttachmentList;
	public String imageContext="";
	public String OldAttachmentList="";
	public Boolean IsIcon=false;
	public int ID;
	public long TypeId;
	
}
