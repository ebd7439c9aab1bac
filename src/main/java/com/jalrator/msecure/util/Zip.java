package com.jalrator.msecure.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;

/**
 * Backup and sync containers: a zip archive holding one XML entry (.mscc sync file, .mscx backup, the
 * database part of an .msim file); .msim files themselves are written and read raw.
 */
public class Zip {

	/** Set by expandSyncAttachment when the attachment could not be read for lack of permission. */
	public static boolean SecurityExceptionError = false;

	/** cache/temp.xml to cache/mSecureSync.mscc. */
	public static boolean compressXMLFileToMSXMSyncFile(Context mContext) {
		File xmlFile = new File(mContext.getCacheDir(), "temp.xml");
		byte[] zipped = CompressBytesFromFile(xmlFile);
		return zipped != null && writeFile(zipped, new File(mContext.getCacheDir(), Constants.MSECURE_SYNC_FILE_NAME));
	}

	/** cache/mSecureSync.mscc to cache/temp.xml. */
	public static boolean expandMSXMFileToXMLFile(Context mContext) {
		File syncFile = new File(mContext.getCacheDir(), Constants.MSECURE_SYNC_FILE_NAME);
		return expandFileFromBytesArray(Util.getFileBytes(syncFile), new File(mContext.getCacheDir(), "temp.xml"));
	}

	/** dirPath/fileName to xmlFile. */
	public static boolean expandMSCXFileToXMLFile(Context mContext, String fileName, File xmlFile, String dirPath) {
		File mscxFile = new File(dirPath, fileName);
		if (!mscxFile.exists())
			return false;
		return expandFileFromBytesArray(Util.getFileBytes(mscxFile), xmlFile);
	}

	/** Copies the attachment at uri to outFile: as it is for an .msim target, expanded otherwise. */
	public static boolean expandSyncAttachment(Context mContext, Uri uri, File outFile) {
		SecurityExceptionError = false;
		InputStream in = null;
		try {
			in = mContext.getContentResolver().openInputStream(uri);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DBManager.copyStream(in, bytes);
			if (outFile.getName().endsWith(".msim"))
				return writeFile(bytes.toByteArray(), outFile);
			return expandFileFromBytesArray(bytes.toByteArray(), outFile);
		} catch (SecurityException e) {
			SecurityExceptionError = true;
		} catch (Exception e) {
			if (Constants.DEBUG) Log.d("Zip", "expandSyncAttachment: " + e);
		} finally {
			close(in);
		}
		return false;
	}

	/** Writes the first entry of the zip held in bytes (bytes after the archive are ignored) to outFile. */
	public static boolean expandFileFromBytesArray(byte[] bytes, File outFile) {
		ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(bytes));
		OutputStream out = null;
		try {
			if (zin.getNextEntry() == null)
				return false;
			out = new FileOutputStream(outFile);
			DBManager.copyStream(zin, out);
			return true;
		} catch (IOException e) {
			if (Constants.DEBUG) Log.d("Zip", "expandFileFromBytesArray: " + e);
			return false;
		} finally {
			close(out);
			close(zin);
		}
	}

	/** False when the file could not be written. */
	public static boolean WriteByteBufferToMSIMFile(ByteBuffer byteBuffer, File msimFile) {
		return writeFile(byteBuffer.array(), msimFile);
	}

	/** The file zipped as one entry, or null when it cannot be read. */
	public static byte[] CompressBytesFromFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zout = new ZipOutputStream(bytes);
			zout.putNextEntry(new ZipEntry(file.getName()));
			DBManager.copyStream(in, zout);
			zout.closeEntry();
			zout.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			if (Constants.DEBUG) Log.d("Zip", "CompressBytesFromFile: " + e);
			return null;
		} finally {
			close(in);
		}
	}

	private static boolean writeFile(byte[] bytes, File file) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(bytes);
			return true;
		} catch (IOException e) {
			if (Constants.DEBUG) Log.d("Zip", "writeFile: " + e);
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException e) {
		}
	}
}
