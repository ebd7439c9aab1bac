package com.jalrator.msecure.plist;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One plist dict: keys in the order they were first set, values of String, Integer, Boolean,
 * PlistProperties, or arrays (List / Object[]) of these.
 */
public class PlistProperties {

	private final LinkedHashMap<String, Object> mProperties = new LinkedHashMap<String, Object>();

	public void setProperty(String key, Object value) {
		mProperties.put(key, value);
	}

	/** The values in key order, to be written as a plist array. */
	public Vector<Object> getValues() {
		return new Vector<Object>(mProperties.values());
	}

	Map<String, Object> getProperties() {
		return mProperties;
	}
}
