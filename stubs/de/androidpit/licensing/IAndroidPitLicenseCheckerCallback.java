// Stand-in for the AndroidPIT licensing library: the three outcomes of a licence check.
package de.androidpit.licensing;

public interface IAndroidPitLicenseCheckerCallback {

	void allow();

	void dontAllow();

	void applicationError(AndroidPitLicenseCheckCode errorCode);
}
