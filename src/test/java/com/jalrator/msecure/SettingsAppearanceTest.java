package com.jalrator.msecure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrator.msecure.db.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings, Appearance and Support parts: layout, font size, language, icon style, theme, support mail and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAppearanceTest {
	@Before
	public void FreshProcess() {
		new SettingsSecurityTest().FreshProcess();
	}

	@Test
	public void landscapeOnlyTurnsTheMainScreenAndTheScreensOpenedAfter() throws Throwable {
		Start s = new Start();
		Activity main = s.Steps(Start.NEW_USER);
		Activity a = s.Steps("menu settingsMenuBut", "clicktext Screen Orientation", "clicktext Landscape only", "back");
		assertEquals(2, DBManager.getMode(a));
		assertNotSame(main, a);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, s.Steps("menu settingsMenuBut", "clicktext Change Password").getRequestedOrientation());
	}

	@Test
	public void fontSizeSetsTheTextOfTheLists() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		Activity a = s.Steps("menu settingsMenuBut", "clicktext Font Size", "clicktext Extra Large", "clicktext Edit Types");
		TextView row = (TextView) ((ListView) a.findViewById(R.id.itemList)).getChildAt(0).findViewById(R.id.itemBtn);
		assertEquals(22 * a.getResources().getDisplayMetrics().scaledDensity, row.getTextSize(), 0.01f);
	}

	static String IconName(Activity a) {
		ImageView icon = (ImageView) ((ListView) a.findViewById(R.id.itemList)).getChildAt(0).findViewById(R.id.tableImage);
		String name = a.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
		return name + (icon.getColorFilter() != null ? " tinted" : "");
	}

	@Test
	public void iconStyleChoosesTheTypeIcons() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		String tinted = IconName(s.Steps("menu settingsMenuBut", "clicktext Edit Types"));
		String full = IconName(s.Steps("back", "clicktext Icon Style", "clicktext Full Color", "clicktext Edit Types"));
		String dark = IconName(s.Steps("back", "clicktext Icon Style", "clicktext Dark", "clicktext Edit Types"));
		assertEquals(2, DBManager.GetItemStyle(s.Current()));
		assertTrue(tinted, tinted.endsWith("_template tinted"));
		assertEquals(tinted.replace("_template tinted", ""), full);
		assertEquals(full + "_template", dark);
	}

	@Test
	public void languageChoiceTurnsTheScreensIntoIt() throws Throwable {
		Start s = new Start();
		Activity main = s.Steps(Start.NEW_USER);
		Activity settings = s.Steps("menu settingsMenuBut");
		Activity a = s.Steps("clicktext Language", "clicktext Japanese");
		assertNotSame(settings, a);
		assertEquals("設定", a.getTitle().toString());
		a = s.Steps("clicktext 言語", "clicktext ドイツ語", "back");
		assertTrue(a instanceof Custom && a != main);
		assertEquals("Keine Einträge vorhanden.", ((TextView) a.findViewById(R.id.noRecordsText)).getText().toString());
		a = s.Steps("menu settingsMenuBut", "clicktext Sprache", "clicktext Telefonstandard", "back");
		assertEquals("", DBManager.getCustomLocale(a));
		assertEquals("Search", ((TextView) a.findViewById(R.id.searchText)).getHint().toString());
	}

	@Test
	public void storedThemeIsTheOneAScreenUses() throws Throwable {
		Start s = new Start();
		DBManager.setTheme(s.Steps(Start.NEW_USER), 1);
		Activity a = s.Steps("menu settingsMenuBut", "clicktext Change Password");
		assertEquals(R.style.Theme_Light, a.getThemeResId());
	}

	@Test
	public void supportReportGoesToTheMailAppWithTheDeviceAndVersion() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps("menu settingsMenuBut", "clicktext Get Support", "type ErrorMsg it crashes", "type SyncBackupDevice laptop");
		Dialog d = s.OpenDialog();
		d.findViewById(R.id.SendSupportTicketBtn).performClick();
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertArrayEquals(new String[] { "support@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Support Request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Problem description:\nit crashes\n") && body.contains("laptop") && body.contains("1.0"));
		assertTrue(!d.isShowing());

		Activity a = s.Steps("back", "menu supportMenuBut", "type ErrorMsg it hangs");
		a.findViewById(R.id.SendSupportTicketBtn).performClick();
		mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("it hangs"));
		assertEquals("Opening your email app…", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void supportReportWithoutAMailAppSaysSoAndStaysOpen() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps("menu settingsMenuBut", "clicktext Get Support");
		Dialog d = s.OpenDialog();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		d.findViewById(R.id.SendSupportTicketBtn).performClick();
		assertTrue(d.isShowing());
		assertEquals("This device cannot send email or text messages.", SettingsSecurityTest.DialogMessage(s));
	}

	@Test
	public void aboutShowsTheVersion() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps("menu settingsMenuBut", "clicktext About the App");
		assertEquals("Version 1.0", ((TextView) s.OpenDialog().findViewById(R.id.versionName)).getText().toString());
	}
}
