/*
 * Public-field holder with no methods; its flags default to false and its int to zero.
 */
package com.jalrator.msecure.data;

public class ConnectionBean {

	public int ConnectionIcon;
	public String connectionName;
	public String connectionString;
	public boolean saveFlag;
	public boolean IsZeroConnection;
	
}
