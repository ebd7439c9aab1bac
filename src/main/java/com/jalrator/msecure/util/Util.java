/*
 * Static helpers for an Android app that copy its database and data files between the app's
 * private database directory, its cache directory and a fixed "/sdcard/mSecure/" folder, and that
 * turn XML resources into plist text. Other helpers read and write strings to files, append to log
 * files, format and parse timestamps, size text and show or hide the soft keyboard. The class
 * holds no fields; methods are tied together only by fixed paths and file names such as plist.xml,
 * temp.xml, TEMP.db and MSDB.db, so a write by one helper is what another helper later reads. Each
 * SD copy checks or creates the folder itself through verifyMSecureDir, while log appends need
 * CreateSDLogFile to have run first.
 */
package com.jalrator.msecure.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalrator.msecure.CustomExceptionHandler;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.WebLoginBean;
import com.jalrator.msecure.db.DBManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Util {
	/**
	 * Sets the text size of tv from the font-size index stored through DBManager, plus OffSet;
	 * setTextSize(float) takes scaled pixels. For example, index 2 with OffSet -2 gives
	 * FONT_SIZE_LARGE - 2.
	 */
	public static void setFontSize(Context c, TextView tv, int OffSet)
	{
		// Used when the stored index is outside 0..3, because no case in the switch matches it.
		int fontSize = Constants.FONT_SIZE_DEFAULT;
		
		switch(DBManager.getFontSizeIndex(c))
		{
		case 0:
			fontSize = Constants.FONT_SIZE_SMALL;
			break;
		case 1:
			fontSize = Constants.FONT_SIZE_MED;
			break;
		case 2:
			fontSize = Constants.FONT_SIZE_LARGE;
			break;
		case 3:
			fontSize = Constants.FONT_SIZE_XL;
			break;
		}
		
		// OffSet may be negative; nothing here stops the sum from reaching zero or below.
		tv.setTextSize(fontSize + OffSet);
	}
	
	/**
	 * Finds the app database folder from the files folder path, e.g. ".../pkg/files" becomes
	 * ".../pkg/databases".
	 */
	public static String getDBDir(Context mContext)
	{
		// String.replace changes every "files" in the path, not only the last part, so a path with
		// "files" elsewhere in it is changed there too.
		return mContext.getFilesDir().toString().replace("files", "databases");
	}
	
	/**
	 * Returns "" when reading fails, so the caller can't tell a failed read from an empty stream,
	 * and any bytes read before the failure are lost.
	 */
	public static String streamToString(InputStream is){
		String string = "";
		
		try { string = convertStreamToString(is); }
			catch (IOException e) { }
			
			return string;
	}
	
	/**
	 * Copies the stream in 4096-byte chunks until read returns -1, then decodes the bytes with the
	 * platform default charset. The stream is left open; the caller owns it.
	 */
	public static String convertStreamToString(InputStream in) throws IOException {
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	byte[] b = new byte[4096];
    	for (int n; (n = in.read(b)) != -1;) {
    		out.write(b, 0, n);
    	}
    	return out.toString();
    }
	
	/**
	 * Returns "" if the resource can't be parsed or read, in place of throwing.
	 */
	public static String XMLResourceToString(Context mContext, int resourceID)
	{
		String string = "";
		
		try { string = XMLResToString(mContext, resourceID); }
		catch (IOException e) { }
		catch (XmlPullParserException e) { }
		
		return string;
	}
	
	/**
	 * Rebuilds plist text from a compiled XML resource by walking parser events. It first writes
	 * an XML declaration, a plist DOCTYPE line and an opening plist tag, and then echoes the
	 * resource's tags and text. The parser is closed in the finally block even if next() throws.
	 */
	public static String XMLResToString(Context mContext, int resourceID) throws IOException, XmlPullParserException
    {
		XmlResourceParser parser = mContext.getResources().getXml(resourceID);
		try {
        int parserEvent = parser.getEventType();
        StringBuffer sb = new StringBuffer();
         
        // Nesting depth; only dict and array tags change it, and it sets how many tabs come before
        // those tags and before other start tags.
        int level = 0;
        
        // The header is written by hand because the resource's own plist start tag is skipped
        // below.
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
        sb.append("<plist version=\"1.0\">\n");
        
        while(parserEvent != XmlPullParser.END_DOCUMENT) 
        {
			String s = "";
            switch(parserEvent) 
            {
                // The depth goes up before the tag is written, so a top-level dict is written as
                // one tab then "<dict>". A key tag inside it gets one tab too, with its text and
                // closing tag on the same line.
                case XmlPullParser.START_TAG:
                     s = parser.getName();
                     
                     String n = ">";
                     
                     if(s.equals("dict") || s.equals("array"))
                     {
                    	 level++;
                    	 n = ">\n";
                     }
                     else if (s.equals("true") || s.equals("false"))
                     { 
                    	 // true and false come out as self-closing tags, and their end tags are
                    	 // dropped below so they are not closed twice.
                    	 n = "/>\n";
                     }
                     
                	 // The plist start tag was written in the header, so it is skipped here; its
                	 // end tag still reaches the END_TAG branch and is written as "</plist>".
                	 if(!s.equals("plist"))
                		 sb.append(tabs(level) + "<" + s + n);
                	 break;
                	 
                // Container end tags lower the depth before they are written, so a top-level dict
                // closes with no tab. Other end tags get no indent and are followed by a line
                // break.
                case XmlPullParser.END_TAG:
                     s = parser.getName();
                     
                     if(s.equals("dict") || s.equals("array"))
                     {
                    	 level--;
                    	 sb.append(tabs(level) + "</" + s + ">" + "\n");
                     }
                     else if (!(s.equals("true") || s.equals("false")))
                    	 sb.append("</" + s + ">\n");
                     
                     break;
              
                // Text is copied exactly as the parser returns it, with no escaping, so characters
                // such as & or < in the text are written as they are.
                case XmlPullParser.TEXT:
                     s = parser.getText();
                     sb.append(s);
                     break;
                }
         
                parserEvent = parser.next();
         }
        
        return sb.toString();
		} finally {
			parser.close();
		}
	}
	
	/**
	 * Builds one WebLoginBean for each TEXT event, with the text as its URL; tags are passed over,
	 * so nesting and tag names have no effect. A resource with no text gives an empty list.
	 */
	public static ArrayList<WebLoginBean> DomainXMLResToString(Context mContext, int resourceID) throws IOException, XmlPullParserException
    {
		XmlResourceParser parser = mContext.getResources().getXml(resourceID);
        int parserEvent = parser.getEventType();
        
        ArrayList<WebLoginBean> result = new ArrayList<WebLoginBean>();
        
        // Runs until END_DOCUMENT; a parse error is thrown to the caller along with whatever list
        // has been built so far.
        while(parserEvent != XmlPullParser.END_DOCUMENT) 
        {
			switch(parserEvent) 
            {
                case XmlPullParser.START_TAG:
                     String s = parser.getName();
                	 break;
                	 
                case XmlPullParser.END_TAG:
                     s = parser.getName();
                     
                     break;
              
                case XmlPullParser.TEXT:
                     WebLoginBean Objwl = new WebLoginBean();
                     Objwl.URL =  parser.getText();
                     result.add(Objwl);
                     break;
                }
         
                parserEvent = parser.next();
         }
        
        return result;
	}
	 
	/**
	 * Returns n tab characters; zero or a negative n gives "".
	 */
	public static String tabs(int n)
    {
    	String t = "";
    	if(n > 0)
    	{
    		for(int i = 0; i < n; i++)
    			t = t + "\t";
    		
    		return t;
    	}
    	else
    		return t;
    }
	
	/**
	 * Copies the app's MSDB.db to the SD folder under the same name. It returns false if the
	 * folder can't be made, if either file can't be opened, or if any read, write or close fails.
	 */
	public static boolean copyDBToSD(Context mContext)
	{
		boolean ok = false;
		
		if (verifyMSecureDir())
		{
			File src = new File(getDBDir(mContext), "MSDB.db");
			// Opening this stream truncates any existing copy on the card, so a copy that fails
			// later leaves a partial file in its place.
			File dst = new File("/sdcard/mSecure/", "MSDB.db");

			InputStream in = null;
			OutputStream out = null; 
			
			// The source is opened first, so a missing database never creates or truncates the
			// destination.
			try {
				in = new FileInputStream(src);
				out = new FileOutputStream(dst);
			} catch (FileNotFoundException e) {
				// Only in can be open here; out failed to open, so it needs no closing.
				closeQuietly(in);
				return ok;
			}

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;

            try {
				// Reads in 1024-byte blocks; the loop stops when read returns -1 at end of stream.
				while ((len = in.read(buf)) > 0){
				    out.write(buf, 0, len);
				}
			} catch (IOException e) {
				closeQuietly(in);
				closeQuietly(out);
				return ok;
			}
            // in is closed before out; if closing in fails, out is still closed before returning
            // false.
            try {
				in.close();
			} catch (IOException e) {
				closeQuietly(out);
				return ok;
			}
            try {
				out.close();
			} catch (IOException e) {
				return ok;
			}
            
			return true;
		}
		else
			return ok;
	}
	
	/**
	 * Returns true only when external storage is mounted and the "/sdcard/mSecure/" folder exists
	 * or mkdirs can create it. Storage that is mounted read-only fails the testSDStatus check.
	 */
	public static boolean verifyMSecureDir()
	{
		boolean ok = false;
		
		if (testSDStatus())
		{
			File mSecureDir = new File("/sdcard/mSecure/");
			
			if (mSecureDir.isDirectory())
				ok = true;
			else
			{
				// mkdirs also makes any missing parent folders; it returns false if the folder
				// can't be created.
				if (mSecureDir.mkdirs())
					ok = true;
			}
		}
		
		return ok;
	}
	
	/**
	 * Only checks the path; unlike verifyMSecureDir it creates nothing and doesn't look at the
	 * storage state.
	 */
	public static boolean verifyMSecureDirExist(String path)
	{
		boolean ok = false;
		File mSecureDir = new File(path);
			
		if (mSecureDir.isDirectory())
			ok = true;
		
		return ok;
	}
	
	/**
	 * Overwrites the app's TEMP.db with the MSDB.db backup from the SD folder. It returns false on
	 * any open, read or close failure.
	 */
	public static boolean copyDBFromSDToTempDB(Context mContext)
	{
		boolean ok = false;
		
		if (verifyMSecureDir())
		{
			// Opening and closing the database through the platform creates TEMP.db if it is
			// absent, before its bytes are replaced by the raw copy below.
			SQLiteDatabase tempdb = mContext.openOrCreateDatabase("TEMP.db", SQLiteDatabase.OPEN_READWRITE, null);
			tempdb.close();
			
			File sdDB = new File("/sdcard/mSecure/", "MSDB.db");
			File tempDB = new File(getDBDir(mContext), "TEMP.db");

			InputStream in = null;
			OutputStream out = null; 
			
			try {
				in = new FileInputStream(sdDB);
				out = new FileOutputStream(tempDB);
			} catch (FileNotFoundException e) {
				closeQuietly(in);
				return ok;
			}

            byte[] buf = new byte[1024];
            int len;

            try {
				while ((len = in.read(buf)) > 0){
				    out.write(buf, 0, len);
				}
			} catch (IOException e) {
				closeQuietly(in);
				closeQuietly(out);
				return ok;
			}
            try {
				in.close();
			} catch (IOException e) {
				closeQuietly(out);
				return ok;
			}
            try {
				out.close();
			} catch (IOException e) {
				return ok;
			}
            
			return true;
		}
		else
			return ok;
	}
	
	/**
	 * Copies the app's MSDB.db to DbName in the same database folder. It returns false if the
	 * source can't be read or any step fails.
	 */
	public static boolean copyDBToTempDB(Context mContext, String DbName)
	{
		boolean ok = false;
		
		File src = new File(getDBDir(mContext), "MSDB.db");
		File dst = new File(getDBDir(mContext), DbName);

		// Any old copy is removed first, so on failure no stale destination is left under that
		// name.
		dst.delete();
		
		// Checks that the source exists and can be read before opening any stream.
		if (src.canRead() && src.exists())
		{
			InputStream in = null;
			OutputStream out = null; 
			
			try {
				in = new FileInputStream(src);
				out = new FileOutputStream(dst);
			} catch (FileNotFoundException e) {
				closeQuietly(in);
				return ok;
			}

            byte[] buf = new byte[1024];
            int len;

            try {
				while ((len = in.read(buf)) > 0){
				    out.write(buf, 0, len);
				}
			} catch (IOException e) {
				closeQuietly(in);
				closeQuietly(out);
				return ok;
			}
            try {
				in.close();
			} catch (IOException e) {
				closeQuietly(out);
				return ok;
			}
            try {
				out.close();
			} catch (IOException e) {
				return ok;
			}
            
			return true;
		} 
		
		return ok;
	}
	
	/**
	 * Writes theString to fileName in the SD folder, replacing what was there. It does nothing and
	 * returns false unless DBManager.GetThreadState returns true.
	 */
	public static boolean writeStringToSDFile(Context mContext, String theString, String fileName)
	{
		boolean ok = false;		
		
		if (DBManager.GetThreadState(mContext))
		{
			File writeFile = new File("/sdcard/mSecure/", fileName);
			FileOutputStream fo = null;
			try {
				// createNewFile makes the file only if it is absent; the stream opened below
				// truncates it in either case.
				writeFile.createNewFile();
			} catch (IOException e1) {
				if (Constants.DEBUG)
					Log.d("UtilTrace", "File Write Exception:" + e1.toString());
				return ok;
			}
	        try {
				fo = new FileOutputStream(writeFile.getAbsolutePath() );
				// getBytes uses the platform default charset.
				fo.write(theString.getBytes());
				fo.close();
				ok = true;
			} catch (FileNotFoundException e) {
				if (Constants.DEBUG)
					Log.d("UtilTrace", "File Read Exception:" + e.toString());
			} catch (IOException e) {
				if (Constants.DEBUG)
					Log.d("UtilTrace", "File Read IO Exception:" + e.toString());
			} finally {
				closeQuietly(fo);
			}
		}
		return ok;
	}
	
	/**
	 * Copies an SD file into the cache under the fixed name plist.xml, whatever sdFileName is, so
	 * readCacheFileToString(Context) can read it later.
	 */
	public static boolean copySDFileToCache(Context mContext, String sdFileName)
	{
		boolean ok = false;
		
		if (verifyMSecureDir())
		{
			File src = new File("/sdcard/mSecure/", sdFileName);
			File dst = new File(mContext.getCacheDir(), "plist.xml");
			
			// The old cache file is deleted first; if the source then fails to open, no plist.xml
			// is left.
			dst.delete();

			InputStream in = null;
			OutputStream out = null; 
			
			try {
				in = new FileInputStream(src);
				out = new FileOutputStream(dst);
			} catch (FileNotFoundException e) {
				closeQuietly(in);
				return ok;
			}

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;

            try {
				while ((len = in.read(buf)) > 0){
				    out.write(buf, 0, len);
				}
			} catch (IOException e) {
				closeQuietly(in);
				closeQuietly(out);
				return ok;
			}
            try {
				in.close();
			} catch (IOException e) {
				closeQuietly(out);
				return ok;
			}
            try {
				out.close();
			} catch (IOException e) {
				return ok;
			}
            
			return true;
		}
		else
			return ok;
	}
	
	/**
	 * Copies mSecureSync.mscc from the SD folder into the cache under the same name; false if the
	 * folder or either file can't be opened or copied.
	 */
	public static boolean readSDSyncFileToCache(Context mContext)
	{
		boolean ok = false;
		
		if (verifyMSecureDir())
		{
			File src = new File("/sdcard/mSecure/", "mSecureSync.mscc");
			File dst = new File(mContext.getCacheDir(), "mSecureSync.mscc");
			
			InputStream in = null;
			OutputStream out = null; 
			
			try {
				in = new FileInputStream(src);
				out = new FileOutputStream(dst);
			} catch (FileNotFoundException e) {
				closeQuietly(in);
				return ok;
			}

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;

            try {
				while ((len = in.read(buf)) > 0){
				    out.write(buf, 0, len);
				}
			} catch (IOException e) {
				closeQuietly(in);
				closeQuietly(out);
				return ok;
			}
            try {
				in.close();
			} catch (IOException e) {
				closeQuietly(out);
				return ok;
			}
            try {
				out.close();
			} catch (IOException e) {
				return ok;
			}
            
			return true;
		}
		else
			return ok;
	}
	
	/**
	 * Removes an mSecureData tag from the first line of cache temp.xml. It writes the result to
	 * temp2.xml and then puts that file in place of temp.xml. Returns false if either file can't
	 * be opened or any read or write fails.
	 */
	public static boolean removeIllegalXMLHeaderFromTempXMLFile(Context mContext)
    {
        boolean successFlag = true;
        boolean firstTimeFlag = true;
        
        File src = new File(mContext.getCacheDir(), "temp.xml");
        File dst = new File(mContext.getCacheDir(), "temp2.xml");

        BufferedWriter out = null;
        BufferedReader in = null;
      
        try {
              // The output is deleted and reopened first; if the reader then fails, the writer is
              // closed and false is returned.
              dst.delete();
              out = new BufferedWriter(new FileWriter(dst));
              in = new BufferedReader(new FileReader(src));
       
        } catch (IOException e1) {
                closeQuietly(out);
                return false;
        }
       
        try {
              String line = new String();
              
              while ((line = in.readLine()) != null) 
              {
                     // Only the first line goes through removeMSecureTag; later lines are copied
                     // as they are.
                     if (firstTimeFlag == true)
                     {
                            firstTimeFlag = false;
                            line = removeMSecureTag(line);
                            
                            // If removing the tag leaves only whitespace, that first line is
                            // dropped and no blank line is written.
                            if (line.trim().equals(""))
                                   continue;
                     }
                     out.write(line);
                     // newLine writes the platform line separator, so line endings may differ from
                     // those in the source file.
                     out.newLine();
              }

              // Both streams are closed before the delete and rename, so the whole contents are on
              // disk before temp2.xml takes the place of temp.xml.
              out.close();
              in.close();
              
              // The results of delete and renameTo are not checked; the method returns true once
              // the copy loop has finished.
              src.delete();
              dst.renameTo(src);
        } catch (IOException e) {
               closeQuietly(in);
               closeQuietly(out);
               return false;
        }
        return successFlag;
    } 
	
	/**
	 * Copies a cache file to the SD folder under the same name; false on any missing folder,
	 * missing source or I/O failure.
	 */
	public static boolean copyFileFromCacheToSD(Context mContext, String fileName)
	{
		boolean ok = false;
		
		if (verifyMSecureDir())
		{
			File src = new File(mContext.getCacheDir(), fileName);
			File dst = new File("/sdcard/mSecure/", fileName);

			InputStream in = null;
			OutputStream out = null; 
			
			try {
				in = new FileInputStream(src);
				out = new FileOutputStream(dst);
			} catch (FileNotFoundException e) {
				closeQuietly(in);
				return ok;
			}

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;

            try {
				while ((len = in.read(buf)) > 0){
				    out.write(buf, 0, len);
				}
			} catch (IOException e) {
				closeQuietly(in);
				closeQuietly(out);
				return ok;
			}
            try {
				in.close();
			} catch (IOException e) {
				closeQuietly(out);
				return ok;
			}
            try {
				out.close();
			} catch (IOException e) {
				return ok;
			}
            
			return true;
		}
		else
			return ok;
	}
	
	/**
	 * Copies the fixed cache file plist.xml to sdFileName in the SD folder; it is the reverse of
	 * copySDFileToCache.
	 */
	public static boolean copyCacheFileToSD(Context mContext, String sdFileName)
	{
		boolean ok = false;
		
		if (verifyMSecureDir())
		{
			File src = new File(mContext.getCacheDir(), "plist.xml");
			File dst = new File("/sdcard/mSecure/", sdFileName);

			InputStream in = null;
			OutputStream out = null; 
			
			try {
				in = new FileInputStream(src);
				out = new FileOutputStream(dst);
			} catch (FileNotFoundException e) {
				closeQuietly(in);
				return ok;
			}

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;

            try {
				while ((len = in.read(buf)) > 0){
				    out.write(buf, 0, len);
				}
			} catch (IOException e) {
				closeQuietly(in);
				closeQuietly(out);
				return ok;
			}
            try {
				in.close();
			} catch (IOException e) {
				closeQuietly(out);
				return ok;
			}
            try {
				out.close();
			} catch (IOException e) {
				return ok;
			}
            
			return true;
		}
		else
			return ok;
	}
	
	/**
	 * Copies the app's TEMP.db to the SD folder as TEMP.db; false on any failure.
	 */
	public static boolean copyTempDBToSD(Context mContext)
	{
		boolean ok = false;
		
		if (verifyMSecureDir())
		{
			File src = new File(getDBDir(mContext), "TEMP.db");
			File dst = new File("/sdcard/mSecure/", "TEMP.db");

			InputStream in = null;
			OutputStream out = null; 
			
			try {
				in = new FileInputStream(src);
				out = new FileOutputStream(dst);
			} catch (FileNotFoundException e) {
				closeQuietly(in);
				return ok;
			}

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;

            try {
				while ((len = in.read(buf)) > 0){
				    out.write(buf, 0, len);
				}
			} catch (IOException e) {
				closeQuietly(in);
				closeQuietly(out);
				return ok;
			}
            try {
				in.close();
			} catch (IOException e) {
				closeQuietly(out);
				return ok;
			}
            try {
				out.close();
			} catch (IOException e) {
				return ok;
			}
            
			return true;
		}
		else
			return ok;
	}
    
	/**
	 * Reads an SD folder file as text. It returns "" for a null name, when storage isn't mounted,
	 * when the file is missing or when a read fails.
	 */
	public static String readSDFileToString(String filename)
	{
		String sb = "";
		if ((filename != "") && (filename != null))
		{
			if (testSDStatus())
			{
				File readFile = new File("/sdcard/mSecure/", filename);
				// Each line read gets this separator added back, so the result always ends with
				// one, even when the file's last line had none.
				String s = System.getProperty("line.separator");
				BufferedReader br;
				try {  
					br = new BufferedReader(new FileReader(readFile));
				} catch (FileNotFoundException e1) {
					if (Constants.DEBUG)
						Log.d("UtilTrace", "File Read Exception:" + e1.toString());
					return "";
				}
		        String nextLine;
		        StringBuffer result = new StringBuffer();
		        try {
					// readLine strips "\n", "\r" or "\r\n", so mixed line endings come back as the
					// single platform separator.
					while((nextLine = br.readLine()) != null) {
					    result.append(nextLine);
					    result.append(s);
					}
				} catch (IOException e) {
					if (Constants.DEBUG)
						Log.d("UtilTrace", "File Read Exception:" + e.toString());
					closeQuietly(br);
					return "";
				}

		        closeQuietly(br);
		        sb = result.toString();
			}
		}
		return sb;
	}
	
	public static String readCacheFileToString(Context mContext)
	{
		return readCacheFileToString(mContext, "plist.xml");
	}
	
	/**
	 * Reads a whole cache file as UTF-8. A missing file has length 0, so the buffer is empty and
	 * "" is returned; open and read errors are ignored.
	 */
	public static String readCacheFileToString(Context mContext, String FileName)
	{
		File readFile = new File(mContext.getCacheDir(), FileName);
		// The buffer is sized from the file length cast to int, and a single read call fills it.
		byte[] buffer = new byte[(int) readFile.length()];
        FileInputStream f = null;
         
        try {
            f = new FileInputStream(readFile);
			f.read(buffer);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
            if (f != null) {
				try {
					f.close();
				} catch (IOException ignored) {
				}
            }
        }
       
        String s = new String();
		try {
			// UTF-8 is always supported, so this catch block is not expected to run.
			s = new String(buffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
        buffer = null;

        return s;
	}
	
	/**
	 * Same as readCacheFileToString with the fixed cache file temp.xml.
	 */
	public static String readTempXMLFileToString(Context mContext)
	{
		File readFile = new File(mContext.getCacheDir(), "temp.xml");
		byte[] buffer = new byte[(int) readFile.length()];
        FileInputStream f = null;
         
        try {
            f = new FileInputStream(readFile);
			f.read(buffer);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
            if (f != null) {
				try {
					f.close();
				} catch (IOException ignored) {
				}
            }
        }
       
        String s = new String();
		try {
			s = new String(buffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
        buffer = null;

        return s;
	}
	
	/**
	 * Writes theString to the cache file plist.xml, replacing old contents; this is the file that
	 * readCacheFileToString(Context) and copyCacheFileToSD read.
	 */
	public static boolean writeStringToCacheFile(Context mContext, String theString)
	{
		boolean ok = false;
		
		File writeFile = new File(mContext.getCacheDir(), "plist.xml");
		FileOutputStream fo;
		try {
			writeFile.createNewFile();
		} catch (IOException e1) {
			if (Constants.DEBUG)
				Log.d("UtilTrace", "File Write Exception:" + e1.toString());
			return ok;
		}
        try {
			fo = new FileOutputStream(writeFile.getAbsolutePath() );
			fo.write(theString.getBytes());
			fo.close();
			ok = true;
		} catch (FileNotFoundException e) {
			if (Constants.DEBUG)
				Log.d("UtilTrace", "File Read Exception:" + e.toString());
		} catch (IOException e) {
			if (Constants.DEBUG)
				Log.d("UtilTrace", "File Read IO Exception:" + e.toString());
		}
		return ok;
	}
	
	/**
	 * Writes theString to fileName taken as a path, replacing any old contents; false if the file
	 * can't be created or written.
	 */
	public static boolean writeStringToFile(Context mContext, String theString, String fileName)
	{
		boolean ok = false;		
		
		File writeFile = new File(fileName);
		FileOutputStream fo;
		try {
			writeFile.createNewFile();
		} catch (IOException e1) {
			if (Constants.DEBUG)
				Log.d("UtilTrace", "File Write Exception:" + e1.toString());
			return ok;
		}
        try {
			fo = new FileOutputStream(writeFile.getAbsolutePath() );
			fo.write(theString.getBytes());
			fo.close();
			ok = true;
		} catch (FileNotFoundException e) {
			if (Constants.DEBUG)
				Log.d("UtilTrace", "File Read Exception:" + e.toString());
		} catch (IOException e) {
			if (Constants.DEBUG)
				Log.d("UtilTrace", "File Read IO Exception:" + e.toString());
		}
		return ok;
	}
	
	/**
	 * Appends theString to SocketDebug.txt in the SD folder when storage is mounted; errors are
	 * only logged in debug builds.
	 */
	public static void writeStringToDebugFile(String theString)
	{
		if (testSDStatus())
		{
			File file = new File("/sdcard/mSecure/", "SocketDebug.txt");
			
			try
			{
				FileWriter fileWriter = new FileWriter(file, true);					
				fileWriter.write(theString);
				fileWriter.flush();
				fileWriter.close();
		    } catch (IOException ioe)
		    { 
		    	if (Constants.DEBUG)
		    		Log.d("mSecure", "IOException:" + ioe.toString());
		    }
		}
	}
	
	/**
	 * True only for the MEDIA_MOUNTED state, which means storage that can be read and written.
	 */
	public static boolean testSDStatus()
	{
		boolean status;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            status=true;
        else
        	status=false;
        
        return status;
	}
	
	/**
	 * Joins category and text as "category->text" and passes them to the one-argument
	 * writeSDLogFile.
	 */
	public static void writeSDLogFile(String category, String theString)
	{
		Util.writeSDLogFile(category + "->" + theString);
	}
	
	/**
	 * Creates log.txt in the SD folder if it is absent, reporting a failure through
	 * CustomExceptionHandler.putlog. writeSDLogFile only writes to a log file that already exists,
	 * so this must run first.
	 */
	public static void CreateSDLogFile()
	{
			File file = new File("/sdcard/mSecure/", "log.txt");
			
			if(!file.exists())
			{
				try {
					file.createNewFile();
				} catch (IOException e) {
					CustomExceptionHandler.putlog(e, "AutoBackup Error: 'log.txt' file is not created...");
				}
			}
	}
	/**
	 * Appends one entry to the SD log.txt: a timestamp, ": ", any sync failure message, then the
	 * text and a newline. It silently skips the write when storage isn't mounted or log.txt is
	 * missing.
	 */
	public static void writeSDLogFile(String theString)
	{
		if (testSDStatus())
		{
			File file = new File("/sdcard/mSecure/", "log.txt");
			
			if(file.exists())
			{
				// The timestamp comes from createTimeStamp, so entries carry the zone offset and
				// use dots between the time parts.
				String s= createTimeStamp() + ": "+ WriteGroupTypeRecordName()+theString+"\n";
				
				try
				{
					FileWriter fileWriter = new FileWriter(file, true);					
					fileWriter.write(s);
					fileWriter.flush();
					fileWriter.close();
			    } catch (IOException ioe)
			    { 
			    	if (Constants.DEBUG)
			    		Log.d("mSecure", "IOException:" + ioe.toString());
			    }
			}
		}
	}

	/**
	 * Returns Constants.SyncFailedMessage plus a newline to go before a log entry; a null message
	 * gives an empty prefix.
	 */
	private static String WriteGroupTypeRecordName(){		
		String str="";
		if(Constants.SyncFailedMessage!=""&&Constants.SyncFailedMessage!=null)
			str = Constants.SyncFailedMessage+"\n";
		return str;
		
	}
	
	// Maps a sync field type to an Android input type value
	public static int syncFieldTypeToAndroid(int index)
	{
		// Default for index 0, any negative index and any index above 8. Indexes 4 and 6 map to
		// the same value, and so do 7 and 8.
		int resultVal = 180225;
		
		switch(index)
		{
		case 1:
			resultVal = 671745;
			break;
		case 2:
			resultVal = 131089;
			break;
		case 3:
			resultVal = 663553;
			break;
		case 4:
			resultVal = 131075;
			break;
		case 5:
			resultVal = 131105;
			break;
		case 6:
			resultVal = 131075;
			break;
		case 7:
			resultVal = 655361;
			break;
		case 8:
			resultVal = 655361;
			break;
		}
		
		return resultVal;
	}
	
	/**
	 * Same as the two-argument form with false as the fallback.
	 */
	public static boolean stringToBoolean(String string)
	{
		return stringToBoolean(string, false);
	}
	
	/**
	 * Trims the string and compares it without regard to case: "1" or "true" gives true, and "0"
	 * or "false" gives false. Anything else returns defaultFlag, so " TRUE " is true and "yes"
	 * keeps the default.
	 */
	public static boolean stringToBoolean(String string, boolean defaultFlag)
	{
		if(string.trim().equalsIgnoreCase("1"))
			defaultFlag = true;
		else if(string.trim().equalsIgnoreCase("0"))
			defaultFlag = false;
		else if (string.trim().equalsIgnoreCase("false"))
			defaultFlag = false;
		else if (string.trim().equalsIgnoreCase("true"))
			defaultFlag = true;
		
		return defaultFlag;
	}
	
	/**
	 * Strips a leading mBackupData element and then an XML declaration right after it. For
	 * example, '<mBackupData a="1"/><?xml version="1.0"?><x/>' becomes "<x/>". A null input gives
	 * "".
	 */
	public static String removeMBackupTag(String in) 
	{
        if (in != null)
        {
               int i = in.indexOf("<mBackupData");
               if (i != -1)
               {
                     // Everything up to and including the first "/>" after the tag is dropped,
                     // including any text before the tag; with no "/>", the input is returned
                     // unchanged.
                     int j = in.indexOf("/>", i);
                     if (j != -1)
                     {
                            in = in.substring(j+2);
                            // The declaration is looked for only after the element is removed, so
                            // a declaration with no mBackupData element before it is kept.
                            i = in.indexOf("<?xml version=");
                            if (i != -1)
                            {
                                   j = in.indexOf("?>", i);
                                   if (j != -1)
                                   {
                                          in = in.substring(j+2);
                                   }
                            }
                     }
               }
        }
        else
        	in = "";

        return in;
	}
	
	/**
	 * Drops everything through the end of the first mSecureData element, plus one line break right
	 * after it. For example, '<mSecureData v="2"/>' then "\n<root>" leaves "<root>". A null input
	 * gives "", and with no tag or no "/>" the text is returned unchanged.
	 */
	public static String removeMSecureTag(String in) 
	{
        if (in != null)
        {
               int i = in.indexOf("<mSecureData");
               if (i != -1)
               {
                     int j = in.indexOf("/>", i);
                     if (j != -1)
                     {
                            // Moving j forward by one makes the substring below skip the "/>" and
                            // the "\n" after it together.
                            if(in.substring(j + 2).startsWith("\n")){
                            	j++;
                            }
                            
                            in = in.substring(j+2);
                     }
               }
        }
        else
        	in = "";

        return in;
	}
	
	/**
	 * Removes a single leading "\n" only; a second one, or a leading "\r", stays. A null input
	 * gives "".
	 */
	public static String removeLeadingCR(String in) 
	{
        if (in != null)
        {
        	if (in.startsWith("\n"))
        	{
        		in = in.substring(1);
        	}
        }
        else
        	in = "";

        return in;
	} 
	
	/**
	 * Formats the current time as year-month-day, "T", hour.minute.second and then an RFC 822 zone
	 * offset, with dots in place of colons. It uses the device's default zone and locale.
	 */
	public static String createTimeStamp()
    {
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH'.'mm'.'ssZ");
		return formatDate.format(new Date());
    }
	
	/**
	 * Like createTimeStamp but with "_" between date and time and no zone. The extension is added
	 * as given, so the caller supplies any dot.
	 */
	public static String createTimeStampedFileName(String extension)
    {
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy'-'MM'-'dd'_'HH'.'mm'.'ss");
		return formatDate.format(new java.util.Date()) + extension;
    }
	
	/**
	 * Parses time as epoch milliseconds; a value that isn't a number, or "0", gives "" and is
	 * never formatted.
	 */
	public static String timeToDateTimeStamp(String time)
	{
		long t = 0;
		
		try
		{
			t = Long.parseLong(time);
		} catch (Exception e) {
			t = 0;
		}
		
		if (t == 0)
			return "";
		else
			return timeToDateTimeStamp(t);
	}
	
	/**
	 * format is given the long boxed as a Long, which SimpleDateFormat takes as epoch
	 * milliseconds; the pattern matches createTimeStamp.
	 */
	public static String timeToDateTimeStamp(long time) 
    {  
		String s;
		SimpleDateFormat formatSrc = null;
		
		formatSrc = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH'.'mm'.'ssZ");
		s = formatSrc.format(time);
        return s;
    }
	
	/**
	 * Parses a stamp in the createTimeStamp layout into epoch milliseconds. Any parse failure or
	 * other exception returns the current time, so a caller can't tell a bad stamp from a stamp of
	 * now.
	 */
	public static long dateTimeStampToTime(String dateTimeStamp) 
    {  
		long result = new Date().getTime();
		
		// The hour uses kk (1 to 24) where the formatting methods use HH (0 to 23).
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy'-'MM'-'dd'T'kk'.'mm'.'ssZ");
		try
		{
			Date parsed = formatDate.parse(dateTimeStamp);
			result = parsed.getTime();
		} catch (ParseException p) {   
			if (Constants.DEBUG)
				Log.d("mSecure1", "timeToDateTimeStamp Error Code:" + p);

			result = new Date().getTime();
		} catch (Exception p) {   
			if (Constants.DEBUG)
				Log.d("mSecure1", "timeToDateTimeStamp Error Code:" + p);
			
			result = new Date().getTime();
		}
		
        return result;
    }
	
	/**
	 * Parses an English date such as a weekday, day, month, year, time and numeric zone into
	 * milliseconds. It returns the current time when parsing fails.
	 */
	public static long DropboxModifiedDateToTime(String dateTimeStamp) 
    {  
		long result = new Date().getTime();
		
		// Locale.US makes English day and month names parse whatever the device language is.
		SimpleDateFormat formatDate = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss ZZZZZ", Locale.US);
		
		try
		{
			Date parsed = formatDate.parse(dateTimeStamp);
			
			result = parsed.getTime();
		} catch (ParseException p) {   }
        return result;
    }
	
	/**
	 * Formats time as month/day/year " at " hour:minute with AM or PM; "" on any exception.
	 */
	public static String FormatModDateOnDetailsView(long time)
	{
		String s = "";
		
		try
		{
			SimpleDateFormat formatDate = new SimpleDateFormat("MM'/'dd'/'yyyy' at 'h':'mm a");
			
			s = formatDate.format(Long.valueOf(time));
			
		}catch (Exception ex){}
		
		return s;
	}
	
	/**
	 * Gives a six-digit year-and-month key from time, such as a four-digit year followed by "06"
	 * for June; "" on any exception.
	 */
	public static String FormatModDateOnMainView(long time)
	{
		String s = "";
		
		try
		{
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMM");
			
			s = formatDate.format(Long.valueOf(time));
			
		}catch (Exception ex)
		{
			if(Constants.DEBUG)
				Log.d("UtilLog","FormatModDateOnDetailsView = " + ex.getMessage());
		}
		
		return s;
	}
	
	/**
	 * Rounds a millisecond string down to whole seconds by replacing its last three digits with
	 * "000". For example, "1234567" gives 1234000, while "999" and "5000" stay as they are and ""
	 * gives 0. Text that isn't a number makes parseLong throw.
	 */
	public static long IgnoreMiliSeconds(String time)
	{
		String result = time;
		
		if(result.equals(""))
			result = "0";
		else
		{
			// Values of three digits or fewer are left alone, since there is no seconds part to
			// keep.
			if(!result.endsWith("000") && result.length()>3)
			{
				result = result.substring(0,result.length()-3);
				result = result + "000";
			}
		}
		
		return Long.parseLong(result);
	}
	
	/**
	 * Goes through the string form, so 1500 gives 1000.
	 */
	public static long IgnoreMiliSeconds(long time)
	{
		String result = String.valueOf(time);
		
		return IgnoreMiliSeconds(result);
	}
	
	/**
	 * Checks or creates the folder at Constants.MSECURE_External_SD_DIR; unlike verifyMSecureDir
	 * it doesn't check the storage state first.
	 */
	public static boolean verifyMSecureDirOnExternalSDCard()
	{
		boolean ok = false;
		
		File mSecureDir = new File(Constants.MSECURE_External_SD_DIR);
		
		if (mSecureDir.isDirectory())
			ok = true;
		else
		{
			if (mSecureDir.mkdirs())
				ok = true;
		}
		
		return ok;
	}
	
	/**
	 * toggleSoftInput flips the keyboard, so calling this while the keyboard is already shown
	 * hides it.
	 */
	public static void ShowSoftKeyboard(Context mContext)
	{
		InputMethodManager imm = (InputMethodManager)(mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
		
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	/**
	 * Hides the keyboard for the window that owns the given token, which is usually taken from a
	 * view in that window.
	 */
	public static void HideSoftKeyboard(Context mContext, IBinder Ibinder)
	{
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	   
		imm.hideSoftInputFromWindow(Ibinder, 0);
	}
	
	/**
	 * Copies a file or a whole folder tree from sourceLocation to targetLocation, overwriting
	 * files that exist; any I/O error is thrown to the caller.
	 */
	public static void copyDirectory(File sourceLocation, File targetLocation) throws IOException 
	{
        if(sourceLocation.isDirectory()) {
            // mkdir creates only the last path level; the recursion has already created the parent
            // folders.
            if(!targetLocation.exists())
                targetLocation.mkdir();

            // Each child is copied through the same method, so folders nest to any depth.
            String[] children = sourceLocation.list();
            for(int i = 0; i < children.length; i++)
                copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
        }
        else
        {
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = null;
            try {
            out = new FileOutputStream(targetLocation);

            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            while ( (len = in.read(buf)) > 0)
                out.write(buf, 0, len);
            
            in.close();
            out.close();
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
	}
	
	/**
	 * Deletes temp.xml from the SD folder, not the cache file of the same name, and ignores any
	 * failure.
	 */
	public static void DeleteTempFile(Context mContext)
	{
		File temp = new File("/sdcard/mSecure/", "temp.xml"); 
		
		try {
		    if (temp.exists()) {
		    	temp.delete();
		    }
		} catch(Exception e){ }
	}
	
	/**
	 * Same copy as copyDBToSD, but to MSDB_Test.db, so the MSDB.db backup on the card is not
	 * overwritten.
	 */
	public static boolean copyDBToSDRoutine(Context mContext)
	{
		boolean ok = false;
		
		if (verifyMSecureDir())
		{
			File src = new File(getDBDir(mContext), "MSDB.db");
			// A fixed name, so each run replaces the previous test copy.
			File dst = new File("/sdcard/mSecure/", "MSDB_Test.db");

			InputStream in = null;
			OutputStream out = null; 
			
			try {
				in = new FileInputStream(src);
				out = new FileOutputStream(dst);
			} catch (FileNotFoundException e) {
				closeQuietly(in);
				return ok;
			}

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;

            try {
				while ((len = in.read(buf)) > 0){
				    out.write(buf, 0, len);
				}
			} catch (IOException e) {
				closeQuietly(in);
				closeQuietly(out);
				return ok;
			}
            
            try {
				in.close();
			} catch (IOException e) {
				closeQuietly(out);
				return ok;
			}
            try {
				out.close();
			} catch (IOException e) {
				return ok;
			}
            
			return true;
		}
		else
			return ok;
	}
	
	/**
	 * Uses the default copy name TEMP.db.
	 */
	public static boolean copyDBToTempDBUsingCursor(Context mContext)
	{
		return copyDBToTempDBUsingCursor(mContext,"TEMP.db");
	}
	
	/**
	 * Delegates to copyDBToTempDB, which copies the raw database file bytes.
	 */
	public static boolean copyDBToTempDBUsingCursor(Context mContext, String DbName)
	{
		return copyDBToTempDB(mContext, DbName);
	}
	
	/**
	 * Moves TEMP.db to MSDB.db within the database folder; afterwards TEMP.db no longer exists
	 * under its old name. The result is that of File.renameTo.
	 */
	public static boolean copyTempDBToDBUsingCursor(Context mContext)
	{
		File dbFile = new File(getDBDir(mContext), "MSDB.db"); 
		File tempFile = new File(getDBDir(mContext), "TEMP.db");
		
		return tempFile.renameTo(dbFile);
	}
	
	/**
	 * Appends Content to FileName in the SD folder; FileWriter in append mode creates the file if
	 * it is absent.
	 */
	public static void writeExternalFile(String FileName, String Content)
	{
		if(Constants.DEBUG)
			Log.d("UtilLog","writeExternalFile");
		
		String FilePath =  "/sdcard/mSecure/";
		File file = new File(FilePath, FileName);
	
		try
		{
			FileWriter fileWriter = new FileWriter(file, true);					
			fileWriter.write(Content);
			fileWriter.flush();
			fileWriter.close();
	    } catch (IOException ioe)
	    { 
	    	if(Constants.DEBUG)
	    		Log.d("UtilLog","IOException:" + ioe.toString());
	    }
	}
	
	/**
	 * Writes to the SD log only when Constants.WRITE_REQUESTED_LOG is set; it creates log.txt
	 * first so writeSDLogFile doesn't skip the entry.
	 */
	public static void writeRequestedLog(String LogStr)
	{
		if(Constants.WRITE_REQUESTED_LOG)
		{
			Util.CreateSDLogFile();
			// The two added newlines plus the one writeSDLogFile adds leave blank lines between
			// entries.
			Util.writeSDLogFile(LogStr+"\n\n");
		}
	}
	
	/**
	 * Copies src to dst in 1024-byte blocks, replacing dst; I/O errors are thrown to the caller.
	 */
	public static void copy(File src, File dst) throws IOException 
	{
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
	
	/**
	 * Reads a whole file into a byte array in 4096-byte chunks; open and read errors are ignored,
	 * so a missing file gives an empty array.
	 */
	public static byte[] getFileBytes(File file) {
		ByteArrayOutputStream ous = null;
		
		InputStream ios = null;
		try {
			byte[] buffer = new byte[4096];
			ous = new ByteArrayOutputStream();
			ios = new FileInputStream(file);
			int read = 0;
			while ((read = ios.read(buffer)) != -1) {
				ous.write(buffer, 0, read);
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (ous != null)
					ous.close();
			} catch (IOException e) {
			}

			try {
				if (ios != null)
					ios.close();
			} catch (IOException e) {
			}
		}
		// ous is created before the file is opened, so it is never null here; closing a
		// ByteArrayOutputStream leaves its bytes readable.
		return ous.toByteArray();
	}

	/**
	 * Closes c if it isn't null and ignores any IOException, so cleanup after a failure keeps the
	 * caller's own false result.
	 */
	public static void closeQuietly(Closeable c)
	{
		if (c != null)
		{
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
