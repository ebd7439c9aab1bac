/*
 * Lets the camera write the temporary photo (Constants.TEMP_PHOTO_FILE_NAME in the app's files
 * directory) when there is no external storage; CONTENT_URI is passed as the camera's output.
 */
package com.jalrator.msecure;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.jalrator.msecure.data.Constants;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The provider serves file access only; query and insert return null, delete and update return 0,
 * and none of them changes anything.
 */
public class InternalStorageContentProvider extends ContentProvider {
	/**
	 * The URI holds only the authority; openFile ignores the path it is given, so any URI under
	 * this provider opens the same photo file.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.jalrator.msecure/");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The same file is returned for every URI and mode, because the requested mode argument is
		// never consulted.
		File file = new File(getContext().getFilesDir(), Constants.TEMP_PHOTO_FILE_NAME);
		// MODE_CREATE makes the file if it does not exist yet, so the first writer does not need
		// it prepared in advance.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI is reported as JPEG, which matches the single photo file that openFile serves.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
