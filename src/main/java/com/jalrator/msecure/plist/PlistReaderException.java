package com.jalrator.msecure.plist;

/**
 * Failure while building or writing a property list.
 */
public class PlistReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public PlistReaderException(Throwable cause) {
		super(cause);
	}
}
