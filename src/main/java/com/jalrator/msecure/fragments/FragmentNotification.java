/*
 * Callback contract for passing a fragment, a call type, an integer value and a string to an
 * implementer; the constants name the codes 1 to 3.
 */
package com.jalrator.msecure.fragments;

import android.support.v4.app.Fragment;

public interface FragmentNotification {
	public static final int RefreshMainView = 1;
	public static final int RemoveRightPaneOnly = 2;
	public static final int RefreshMainViewOnDelete = 3;
	public void fragmentAction(Fragment frag, int call_type, int notification_value, String notification_string);
}
