// Stand-in for the Amazon app-store DRM hooks: every hook does nothing, shows no dialog and handles no result.
package com.amazon.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

public final class Kiwi {

	private Kiwi() {
	}

	public static void onCreate(Activity activity, boolean checkLicense) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static Dialog onCreateDialog(Activity activity, int id) {
		return null;
	}

	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
