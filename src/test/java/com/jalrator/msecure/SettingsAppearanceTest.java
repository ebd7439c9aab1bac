/*
 * Runs the Settings, Appearance and Support screens through Start's scripted steps. Before each
 * test, the same per-process reset as SettingsSecurityTest runs. The tests check stored settings
 * through DBManager and their effect on screens opened afterwards: orientation, list text size,
 * icon resources, theme and translated texts. The language test takes DropboxTest's folder setup
 * and cleanup to reach the sync screens. The support tests read the started mail intent from the
 * application's or the activity's shadow, depending on where the send started.
 */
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
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrator.msecure.db.DBManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		// Runs the reset that SettingsSecurityTest defines, so statics left by one test do not
		// carry into the next.
		new SettingsSecurityTest().FreshProcess();
	}

	@Test
	public void landscapeOnlyTurnsTheMainScreenAndTheScreensOpenedAfter() throws Throwable {
		Start s = new Start();
		Activity main = s.Steps(Start.NEW_USER);
		Activity a = s.Steps("menu settingsMenuBut", "clicktext Screen Orientation", "clicktext Landscape only", "back");
		// Landscape only is stored as mode 2. Returning from Settings gives a new main-screen
		// instance that requests landscape.
		assertEquals(2, DBManager.getMode(a));
		assertNotSame(main, a);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// A screen opened after the change requests landscape as well.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, s.Steps("menu settingsMenuBut", "clicktext Change Password").getRequestedOrientation());
	}

	@Test
	public void fontSizeSetsTheTextOfTheLists() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		Activity a = s.Steps("menu settingsMenuBut", "clicktext Font Size", "clicktext Extra Large", "clicktext Edit Types");
		TextView row = (TextView) ((ListView) a.findViewById(R.id.itemList)).getChildAt(0).findViewById(R.id.itemBtn);
		// Extra Large sets the row text to 22 sp, which is 22 times scaledDensity in pixels. For
		// example, a scaledDensity of 1.5 gives 33 px.
		assertEquals(22 * a.getResources().getDisplayMetrics().scaledDensity, row.getTextSize(), 0.01f);
	}

	/**
	 * Returns the resource entry name of the first row's icon, with " tinted" appended when the
	 * icon has a color filter.
	 */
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
		// The default style is a tinted "_template" icon. Full Color uses the same name without
		// the suffix. Dark uses the template icon with no tint and is stored as style 2.
		assertTrue(tinted, tinted.endsWith("_template tinted"));
		assertEquals(tinted.replace("_template tinted", ""), full);
		assertEquals(full + "_template", dark);
	}

	/** The chosen language reaches the screens, and the texts that their layouts and menus show: record screen, its generator, the sync password screen. */
	@Test
	public void languageChoiceTurnsTheScreensIntoIt() throws Throwable {
		// Borrows DropboxTest's folder setup so that the sync sign-in below works. The finally
		// block undoes that setup even if an assertion fails.
		DropboxTest box = new DropboxTest();
		box.PointDropboxAtATempFolder();
		try {
			Start s = new Start();
			Activity main = s.Steps(Start.NEW_USER);
			Activity settings = s.Steps("menu settingsMenuBut");
			Activity a = s.Steps("clicktext Language", "clicktext Japanese");
			assertNotSame(settings, a);
			assertEquals("設定", a.getTitle().toString());
			// The Japanese labels are clicked by their Japanese text, which shows the settings
			// screen was rebuilt in that language. German is then chosen the same way.
			a = s.Steps("clicktext 言語", "clicktext ドイツ語", "back");
			assertTrue(a instanceof Custom && a != main);
			assertEquals("Keine Einträge vorhanden.", ((TextView) a.findViewById(R.id.noRecordsText)).getText().toString());
			a = s.Steps("menu settingsMenuBut", "clicktext Sprache", "clicktext Telefonstandard", "back");
			// Telefonstandard, the phone default, stores an empty locale and brings back the
			// English hint.
			assertEquals("", DBManager.getCustomLocale(a));
			assertEquals("Search", ((TextView) a.findViewById(R.id.searchText)).getHint().toString());
			s.Steps(RecordsTest.ADD_BANK);
			s.Steps("back", "menu settingsMenuBut", "clicktext Desktop Sync", "click DropboxSelector", "click login_submit");
			BackupRestoreTest.Retry(s, "clicktext OK");
			// Each row gives a language's string resource name, then three menu titles, three
			// overflow texts, two generator labels, the sync reset label, and the look-alike text
			// before and after the toggle.
			String[][] languages = { { "SpanishStr", "Editar", "Bloquear", "Más", "Compartir", "Duplicar", "Eliminar", "Longitud", "Usar", "Restablecer archivo de sincronización",
					"Caracteres parecidos excluidos", "Caracteres parecidos permitidos" },
					{ "GermanStr", "Bearbeiten", "Sperren", "Mehr", "Teilen", "Duplizieren", "Löschen", "Länge", "Übernehmen", "Sync-Datei zurücksetzen", "Ähnliche Zeichen ausgeschlossen",
					"Ähnliche Zeichen erlaubt" } };
			for (String[] words : languages) {
				while (!(s.Current() instanceof Custom))
					s.Steps("back");
				// The Language entry is found by its text in the current language, since the
				// previous round of the loop may have changed that language.
				a = s.Steps("menu settingsMenuBut", "clicktext " + s.Current().getString(R.string.ChooseLanguageTitleStr));
				// The language name is looked up by resource name, so it is clicked in whatever
				// language the list is currently shown in.
				a = s.Steps("clicktext " + a.getString(a.getResources().getIdentifier(words[0], "string", a.getPackageName())), "back", "clicktext Bank",
						"menu OverflowMenuBtn", "wait 600");
				Menu menu = s.OptionsMenu(a);
				assertEquals(Arrays.asList(words).subList(1, 4), Arrays.asList(menu.getItem(0).getTitle().toString(), menu.getItem(1).getTitle().toString(),
						menu.getItem(2).getTitle().toString()));
				assertTrue(Texts(a.getWindow().getDecorView()).containsAll(Arrays.asList(words).subList(4, 7)));
				s.Steps("back", "menu newEditTypeBut", "click genPass");
				// Checks generator words 7, 8 and 10. Word 11 only appears after the look-alike
				// toggle is clicked.
				assertTrue(Texts(s.OpenDialog().getWindow().getDecorView()).containsAll(Arrays.asList(words[7], words[8], words[10])));
				s.Steps("click passgenBlacklistBut");
				assertTrue(Texts(s.OpenDialog().getWindow().getDecorView()).contains(words[11]));
				s.Steps("click passgenCancelBtn", "back");
				while (!(s.Current() instanceof Custom))
					s.Steps("back");
				// The Desktop Sync entry is also found by its translated title. The steps must end
				// on the SyncPassword screen, where word 9 is checked.
				a = s.Steps("menu settingsMenuBut", "clicktext " + s.Current().getString(R.string.syncDesktop), "click DropboxSelector", "click BtnNext");
				assertTrue(a instanceof SyncPassword);
				BackupRestoreTest.Retry(s, "type PasswordText syncpw99");
				assertTrue(Texts(s.Current().getWindow().getDecorView()).contains(words[9]));
			}
		} finally {
			box.CleanUp();
		}
	}

	/**
	 * Walks the view tree depth first and collects the text of every TextView, buttons included,
	 * since Button extends TextView.
	 */
	private static List<String> Texts(View v) {
		List<String> texts = new ArrayList<String>();
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts.addAll(Texts(((ViewGroup) v).getChildAt(i)));
		return texts;
	}

	@Test
	public void storedThemeIsTheOneAScreenUses() throws Throwable {
		Start s = new Start();
		// Theme 1 is written straight to storage. A screen opened afterwards must use Theme_Light.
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
		// Sent from the settings dialog, the intent is recorded on the application's shadow. The
		// body carries the description, the device text and version "1.0", and the dialog closes.
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertArrayEquals(new String[] { "support@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Support Request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Problem description:\nit crashes\n") && body.contains("laptop") && body.contains("1.0"));
		assertTrue(!d.isShowing());

		Activity a = s.Steps("back", "menu supportMenuBut", "type ErrorMsg it hangs");
		a.findViewById(R.id.SendSupportTicketBtn).performClick();
		// Sent from the support menu screen, the intent is recorded on the activity's shadow. The
		// screen shows a toast and finishes.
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
		// Makes Robolectric's startActivity fail when no activity resolves the intent, as on a
		// device without a mail app. The dialog then stays open and shows the app's message.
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
