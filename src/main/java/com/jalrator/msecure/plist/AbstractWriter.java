package com.jalrator.msecure.plist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Writes a PlistProperties tree as a plist document.
 */
public abstract class AbstractWriter {

	/** Writes the header line (when not null) and the plist to pw, then closes pw. */
	public abstract void write(PrintWriter pw, PlistProperties plist, String header) throws PlistReaderException;

	public void write(File file, PlistProperties plist) throws PlistReaderException {
		PrintWriter pw;
		try {
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		} catch (IOException e) {
			throw new PlistReaderException(e);
		}
		write(pw, plist, null);
	}
}
