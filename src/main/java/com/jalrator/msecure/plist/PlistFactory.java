/*
 * Turns a PlistProperties tree into XML plist text. createWriter returns the XMLWriter. Its write
 * prints the optional header, declaration, DOCTYPE and root element, then writeValue recurses
 * through dicts and arrays with one tab per nesting level. Finally it closes the PrintWriter and
 * throws if any write failed.
 */
package com.jalrator.msecure.plist;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.jalrator.msecure.util.EncodeXMLString;

/**
 * Gives the XML plist writer (the format ParsePList reads).
 */
public class PlistFactory {

	public static AbstractWriter createWriter() {
		return new XMLWriter();
	}

	private static class XMLWriter extends AbstractWriter {

		@Override
		public void write(PrintWriter pw, PlistProperties plist, String header) throws PlistReaderException {
			if (header != null)
				pw.print(header + "\n");
			pw.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			pw.print("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
			pw.print("<plist version=\"1.0\">\n");
			writeValue(pw, plist, 0);
			pw.print("</plist>\n");
			// PrintWriter does not throw on I/O errors. checkError flushes and reports them, so it
			// has to run before close.
			boolean failed = pw.checkError();
			pw.close();
			if (failed)
				throw new PlistReaderException(new java.io.IOException("plist not written"));
		}

		private void writeValue(PrintWriter pw, Object value, int level) {
			String tabs = "";
			for (int i = 0; i < level; i++)
				tabs += "\t";
			// Boolean is tested before Number, and any other value, null included, is written as a
			// string; a null dict value gives an empty <string>.
			if (value instanceof PlistProperties) {
				pw.print(tabs + "<dict>\n");
				for (Map.Entry<String, Object> e : ((PlistProperties) value).getProperties().entrySet()) {
					pw.print(tabs + "\t<key>" + escape(e.getKey()) + "</key>\n");
					writeValue(pw, e.getValue(), level + 1);
				}
				pw.print(tabs + "</dict>\n");
			} else if (value instanceof List || value instanceof Object[]) {
				List<?> items = value instanceof List ? (List<?>) value : Arrays.asList((Object[]) value);
				pw.print(tabs + "<array>\n");
				for (Object item : items) {
					// Null array items are left out entirely, unlike null dict values.
					if (item != null)
						writeValue(pw, item, level + 1);
				}
				pw.print(tabs + "</array>\n");
			} else if (value instanceof Boolean) {
				pw.print(tabs + (((Boolean) value).booleanValue() ? "<true/>\n" : "<false/>\n"));
			} else if (value instanceof Number) {
				// Integer and any other Number are written in their toString form.
				pw.print(tabs + "<integer>" + value + "</integer>\n");
			} else {
				pw.print(tabs + "<string>" + (value == null ? "" : escape(value.toString())) + "</string>\n");
			}
		}

		/** Line breaks become character references, as readers may join the lines of the file. */
		private String escape(String s) {
			return EncodeXMLString.encode(s).replace("\r", "&#13;").replace("\n", "&#10;");
		}
	}
}
