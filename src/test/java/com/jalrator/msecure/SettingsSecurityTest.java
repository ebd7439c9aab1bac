/*
 * Tests the security settings through Start, and also holds the static helpers that
 * SettingsPurchaseTest uses. Find walks a view tree depth-first and returns the first TextView
 * whose text matches exactly, without checking visibility. Shows applies Find to an activity's
 * whole window, and DialogMessage reads the message of the dialog Start reports as open.
 * FreshProcess clears statics that Robolectric keeps between tests, and ADD_RECORD puts a record
 * named "Bank" with the value "acct42" on the main screen, which later tests look for after
 * unlocking.
 */
package com.jalrator.msecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings, Security part: change password, auto-lock, self-destruct and recent apps, run from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSecurityTest {
	/**
	 * Must start on the main screen. It saves one record and goes back there.
	 */
	static final String[] ADD_RECORD = { "menu addItemMenuBut", "type desText Bank", "type newText acct42", "click SaveImagebtn", "wait 500", "back" };

	/** The app's static state as a new process has it (Robolectric keeps statics between tests). */
	@Before
	public void FreshProcess() {
		// Clears only some of the statics that Start.Begin clears; Begin clears these again on
		// each Start's first Steps call.
		DBManager.IsLoggedIn = "";
		DBManager.AuthBlowFish = null;
		Custom.aliveCounter = 0;
		Constants.ThreadProcessExist = false;
		Constants.LANGUAGE_CHANGED = false;
	}

	static View Find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		View f = null;
		// The loop stops at the first match, since f is no longer null, so the earlier child in
		// tree order wins.
		for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			f = Find(((ViewGroup) v).getChildAt(i), text);
		return f;
	}

	static boolean Shows(Activity a, String text) {
		return Find(a.getWindow().getDecorView(), text) != null;
	}

	/**
	 * With no dialog open, OpenDialog returns null and this throws a NullPointerException, which
	 * fails the test.
	 */
	static String DialogMessage(Start s) {
		return ((TextView) s.OpenDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void changedPasswordOpensTheRecordsAndTheOldOneNoLonger() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps(ADD_RECORD);
		// Waits 2 s after saving so the password change can finish before the checks.
		Activity a = s.Steps("menu settingsMenuBut", "clicktext Change Password", "type CurrentPasswordText secret123", "type NewPasswordText newpass9",
				"type ConfirmPasswordText newpass9", "click SavePasswordBtn", "wait 2000");
		assertTrue(a instanceof Settings);
		assertEquals("Password saved.", ShadowToast.getTextOfLatestToast());
		// Locking from the menu and entering the old password must now be refused.
		s.Steps("back", "menu lockMenuButMenuBut", "type passwordText secret123", "click passwordPromptBtn");
		assertEquals("Invalid password.", DialogMessage(s));
		// The new password unlocks the app, and the record's value is still readable.
		a = s.Steps("clicktext OK", "type passwordText newpass9", "click passwordPromptBtn", "clicktext Bank");
		assertTrue(a instanceof ItemInfo);
		assertTrue(Shows(a, "acct42"));
	}

	@Test
	public void passwordChangeRefusesWrongCurrentDifferingAndEmptyPasswords() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		// The stored "hasauth" value is kept so the test can show that no refused change altered
		// it.
		String saved = DBManager.GetConfigValue(s.Current(), "hasauth");
		// "secret12" is one character short of the real password.
		s.Steps("menu settingsMenuBut", "clicktext Change Password", "type CurrentPasswordText secret12", "type NewPasswordText newpass9",
				"type ConfirmPasswordText newpass9", "click SavePasswordBtn");
		assertEquals("Invalid password.", ShadowToast.getTextOfLatestToast());
		// Only the retyped fields change. New password still holds "newpass9", so a confirmation
		// of "newpass8" differs from it.
		s.Steps("type CurrentPasswordText secret123", "type ConfirmPasswordText newpass8", "click SavePasswordBtn");
		assertEquals(s.Current().getString(R.string.SyncPasswordsNotMatchedStr), ShadowToast.getTextOfLatestToast());
		// A type step with no text empties the field, so both new-password fields become empty.
		Activity a = s.Steps("type NewPasswordText", "type ConfirmPasswordText", "click SavePasswordBtn");
		assertEquals(s.Current().getString(R.string.passwordEmptyStr), ShadowToast.getTextOfLatestToast());
		assertTrue(a instanceof PasswordValidation);
		assertEquals(saved, DBManager.GetConfigValue(a, "hasauth"));
	}

	@Test
	public void autoLockTimeIsStoredAndLocksAfterIt() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		Settings a = (Settings) s.Steps("menu settingsMenuBut", "clicktext Auto Lock", "clicktext Never");
		// The "Never" choice is stored as 6, and "1 minute" as 1.
		assertEquals(6, DBManager.getAutoLockValue(a));
		assertEquals(s.Current().getString(R.string.BatteryDrainMessageStr), DialogMessage(s));
		s.Steps("clicktext OK", "clicktext Auto Lock", "clicktext 1 minute");
		assertEquals(1, DBManager.getAutoLockValue(a));
		// The user leaves the app on this screen for 61 seconds and comes back.
		a.onPause();
		// Moves the last-activity time back 61 s between pause and resume, one second past the
		// one-minute limit, so the app shows Login.
		DBManager.setLastActivtyMilies(a, System.currentTimeMillis() - 61000L);
		a.onResume();
		assertTrue(s.Steps("wait 20") instanceof Login);
	}

	@Test
	public void fiveWrongPasswordsEraseTheDataWhenSelfDestructIsSetToFive() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps(ADD_RECORD);
		s.Steps("menu settingsMenuBut", "clicktext Self-Destruct", "clicktext After 5 failed attempts", "back", "menu lockMenuButMenuBut");
		// The message counts down from 4 attempts left to 1, and the fifth failure erases the
		// data.
		for (int i = 4; i >= 1; i--) {
			s.Steps("type passwordText wrong", "click passwordPromptBtn");
			assertEquals("Invalid password. " + i + " attempts left before all data is erased (5 failed attempts allowed).", DialogMessage(s));
			s.Steps("clicktext OK");
		}
		Activity a = s.Steps("type passwordText wrong", "click passwordPromptBtn");
		assertEquals(a.getString(R.string.ResetDBOnSelfDestructMsgStr), DialogMessage(s));
		a = s.Steps("wait 2000");
		assertTrue(a instanceof Custom);
		assertEquals("All data has been erased.", ShadowToast.getTextOfLatestToast());
		// After the erase, "hasauth" is empty and the record list is empty.
		assertEquals("", DBManager.GetConfigValue(a, "hasauth"));
		assertTrue(Shows(a, "No records available."));
	}

	@Test
	public void selfDestructCountsOnlyFailuresSinceTheLastLoginAndNeverMeansNoCount() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		// With self-destruct set to Never, six failures give only the plain "Invalid password."
		// message.
		s.Steps("menu settingsMenuBut", "clicktext Self-Destruct", "clicktext Never", "back", "menu lockMenuButMenuBut");
		for (int i = 0; i < 6; i++) {
			s.Steps("type passwordText wrong", "click passwordPromptBtn");
			assertEquals("Invalid password.", DialogMessage(s));
			s.Steps("clicktext OK");
		}
		s.Steps("type passwordText secret123", "click passwordPromptBtn", "menu settingsMenuBut", "clicktext Self-Destruct", "clicktext After 5 failed attempts",
				"back");
		// Each round has four failures and then a correct login, so five failures never come in a
		// row. Afterwards the stored counter reads 1 and the data remains.
		for (int round = 0; round < 2; round++) {
			s.Steps("menu lockMenuButMenuBut");
			for (int i = 0; i < 4; i++)
				s.Steps("type passwordText wrong", "click passwordPromptBtn", "clicktext OK");
			assertTrue(s.Steps("type passwordText secret123", "click passwordPromptBtn") instanceof Custom);
		}
		assertEquals(1, DBManager.getdestructCounter(s.Current()));
		assertFalse(DBManager.GetConfigValue(s.Current(), "hasauth").equals(""));
	}

	@Test
	public void recentAppsSettingHidesScreensFromCaptureOrTheAppFromRecents() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		Activity main = s.Current();
		Activity a = s.Steps("menu settingsMenuBut");
		// The settings window has FLAG_SECURE while the option is in its first state, and the
		// Recent Apps row can be clicked.
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
		assertTrue(((View) Find(a.getWindow().getDecorView(), "Recent Apps").getParent().getParent()).isEnabled());
		// Turning the option off brings up a new Custom instance without FLAG_SECURE, and clicking
		// it again sets the flag back.
		a = s.Steps("clicktext Recent Apps");
		assertFalse(DBManager.GetRecentAppsSettingFlag(a));
		assertTrue(a instanceof Custom && a != main);
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
		a = s.Steps("menu settingsMenuBut", "clicktext Recent Apps");
		assertTrue(DBManager.GetRecentAppsSettingFlag(a));
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
	}
}
