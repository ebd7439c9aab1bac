// Stand-in for the AndroidPIT licensing library: application error codes (the stand-in reports none).
package de.androidpit.licensing;

public enum AndroidPitLicenseCheckCode {
}
