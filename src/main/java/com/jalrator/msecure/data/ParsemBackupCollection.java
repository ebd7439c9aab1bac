/*
 * Holder of three strings with no methods; all of them start null.
 */
package com.jalrator.msecure.data;

public class ParsemBackupCollection {
	public String Source;
	public String Caption;
	public String OriginalDate;

}
