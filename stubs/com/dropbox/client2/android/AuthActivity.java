// Stand-in for the Dropbox SDK's sign-in page: it closes at once, as a user who signed in, and the app resumes.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
