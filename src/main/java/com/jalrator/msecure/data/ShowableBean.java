/*
 * Serializable holder of three lists, each null until the caller creates it.
 */
package com.jalrator.msecure.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ShowableBean implements Serializable{
	public ArrayList<String> fieldName;
	public ArrayList<String> fieldVal;
	public ArrayList<Boolean> SensitiveData;

}
