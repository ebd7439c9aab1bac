package com.jalrator.msecure;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What a device's host has and Robolectric lacks, for the start and the tests (registered in robolectric.properties). */
public class DeviceHost {
	/** Android prepares a managed dialog on every showDialog, not only when it makes it as ShadowActivity does. */
	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {
		@RealObject
		private Activity mActivity;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			Dialog d = getDialogById(id);
			if (d != null)
				ReflectionHelpers.callInstanceMethod(Activity.class, mActivity, "onPrepareDialog", ClassParameter.from(int.class, id),
						ClassParameter.from(Dialog.class, d), ClassParameter.from(Bundle.class, args));
			return super.showDialog(id, args);
		}
	}

	/** The media provider, as far as a camera request needs it: a scanned file (the request's EXTRA_OUTPUT) gets a content Uri that opens it. */
	public static class Media extends ContentProvider {
		private final List<String> mFiles = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			mFiles.add(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mFiles.size()));
			return out;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(mFiles.get((int) ContentUris.parseId(uri) - 1)), ParcelFileDescriptor.parseMode(mode));
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
