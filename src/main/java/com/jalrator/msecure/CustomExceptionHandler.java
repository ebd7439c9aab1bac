package com.jalrator.msecure;

import android.util.Log;

import com.jalrator.msecure.util.Util;

/**
 * Writes caught exceptions and error notes to the program's log file.
 */
public class CustomExceptionHandler {

	public static void putlog(Throwable e, String where) {
		Util.writeSDLogFile(where, Log.getStackTraceString(e));
	}

	public static void putlog(String message) {
		Util.writeSDLogFile(message);
	}
}
