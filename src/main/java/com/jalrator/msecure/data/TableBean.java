/*
 * Holder of seven arrays, all null until assigned; nothing here keeps their lengths equal.
 */
package com.jalrator.msecure.data;

public class TableBean {

	public String[] columns;
	public String[] values;
	public boolean[] showable;
	public boolean[] sensitive;
	public Integer[] type;
	public int[] order;
	public int[] ID;

}
