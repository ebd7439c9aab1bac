/*
 * Holds two byte arrays, both null until assigned; it has no methods.
 */
package com.jalrator.msecure.data;

public class PhotoIconList {

	public byte[] PhotoName;
	public byte[] Photo;
	
}
