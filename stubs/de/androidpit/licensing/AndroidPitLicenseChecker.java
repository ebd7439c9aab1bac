// Stand-in for the AndroidPIT licensing library: a licence server that always refuses.
package de.androidpit.licensing;

import android.content.Context;

public class AndroidPitLicenseChecker {

	public AndroidPitLicenseChecker(Context context, String packageName, String publicKey) {
	}

	public void checkAccess(IAndroidPitLicenseCheckerCallback callback) {
		callback.dontAllow();
	}

	public void onDestroy() {
	}
}
