/*
 * Orders files by last-modified time; the two literals never match, so the order is always oldest
 * first.
 */
package com.jalrator.msecure.util;

import java.io.File;
import java.util.Comparator;

/**
 * Being abstract, it can only be used through a subclass.
 */
public  abstract class SortFiles implements Comparator<File> {
	public int compare(File f, File s)
	{
		return "desc".equals("order") ? Long.compare(s.lastModified(), f.lastModified()) : 
			Long.compare(f.lastModified(), s.lastModified());
	}
}
