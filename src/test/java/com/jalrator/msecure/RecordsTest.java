/*
 * Runs the record screens end to end through Start's scripted steps. Each test begins as a new
 * user and adds, edits, duplicates, deletes, photographs, locks or stars records. The results are
 * checked against the widgets and against the database through DBManager. Rows, Descriptions and
 * Fields read the record list back as FieldBeans and load each row's stored column values. The
 * last two tests call DBManager and Constants directly, for encryption and auto-lock, without any
 * screens.
 */
package com.jalrator.msecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrator.msecure.data.Attachments;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.FieldBean;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Blowfish;
import com.jalrator.msecure.util.PasswordMeter;
import com.jalrator.msecure.util.SHA256;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The record screens run from the launcher: add, open, edit, duplicate, photo, delete, lock, generator, field actions. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/**
	 * Adds a Web Logins record named Bank with a URL and a generated password. Several tests,
	 * including the language test, use it to start from one full record.
	 */
	static final String[] ADD_BANK = { "menu addItemMenuBut", "click categoryid_ll", "clicktext Web Logins", "type desText Bank",
			"type newText bank.example.com", "click genPass", "click passgenSaveBtn", "click SaveImagebtn", "wait 300" };

	/** Each test runs as a process of its own: what a new process would not keep from another test is cleared. */
	@Test
	public void addOpenEditDuplicateDelete() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		// A new user's group spinner holds five entries.
		assertEquals(5, ((Spinner) s.Current().findViewById(R.id.groupSpinner)).getAdapter().getCount());
		s.Steps("menu addItemMenuBut", "type newText no description", "click SaveImagebtn", "wait 300");
		// Saving without a description shows the addDataWarning dialog. Its negative button and
		// then Cancel leave the record unsaved, so the list later holds only Bank and Mail.
		assertEquals(s.Current().getString(R.string.addDataWarning), Message(s.OpenDialog()));
		s.Steps("click android:button2", "click CancelImagebtn");
		s.Steps(ADD_BANK);
		s.Steps("back", "menu addItemMenuBut", "type desText Mail", "type newText mail.example.com", "click SaveImagebtn", "wait 300", "back");
		assertEquals(Arrays.asList("Bank", "Mail"), Descriptions(s.Current()));

		s.Steps("clicktext Bank", "menu newEditTypeBut", "type desText Bank 2", "click SaveImagebtn", "wait 300");
		assertEquals("Bank 2", ((TextView) s.Current().findViewById(R.id.catDes)).getText().toString());
		s.Steps("back", "clicktext Bank 2", "menu OverflowMenuBtn", "wait 600", "click ll_duplicate", "click SaveImagebtn", "wait 300", "back");
		// The duplicate gets the source's description plus " (copy)". The list shows it right
		// after the source and before Mail.
		assertEquals(Arrays.asList("Bank 2", "Bank 2 (copy)", "Mail"), Descriptions(s.Current()));
		List<FieldBean> rows = Rows(s.Current());
		String[] original = Fields(s.Current(), rows.get(0)), copy = Fields(s.Current(), rows.get(1));
		assertNotEquals(rows.get(0).id, rows.get(1).id);
		// Columns from index 6 on must match between original and copy, while the ids differ. The
		// earlier columns are left out of the comparison.
		assertEquals(Arrays.asList(original).subList(6, original.length), Arrays.asList(copy).subList(6, copy.length));

		// Steps returns the activity current after its last step. After the delete is confirmed,
		// that activity is the record list.
		Activity a = s.Steps("clicktext Mail", "menu OverflowMenuBtn", "wait 600", "click ll_delete", "click android:button1");
		assertTrue(a instanceof Custom);
		assertEquals(Arrays.asList("Bank 2", "Bank 2 (copy)"), Descriptions(a));
		s.Steps("clicktext Bank 2 (copy)", "menu newEditTypeBut", "click categoryid_ll", "clicktext Bank Accounts", "click categoryid_ll",
				"clicktext Credit Cards", "click DeleteImagebtn", "click android:button1", "wait 300");
		// rows was read before the copy was deleted, so rows.get(1) still names the copy's row.
		// Its modification-date column reads "-1" after the delete.
		assertEquals("-1", Fields(s.Current(), rows.get(1))[Constants.T_COLUMN_MODDATE]);
	}

	@Test
	public void photosFromGalleryAndCameraAreStoredEncryptedAndShown() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
		FileOutputStream out = new FileOutputStream(picture);
		// A 300 by 200 PNG, written once and used as the picture for both the gallery path and the
		// camera path.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		for (String[] from : new String[][] { { "Passport", "Choose from Gallery" }, { "Visa", "Take Photo" } })
			s.Steps("menu addItemMenuBut", "type desText " + from[0], "click rl_addnew_photo", "clicktext " + from[1], "answer " + picture,
					"click CropSaveBtn", "click SaveImagebtn", "wait 300", "back");

		for (FieldBean record : Rows(s.Current())) {
			SQLiteDatabase db = s.Current().openOrCreateDatabase("MSDB.db", 0, null);
			// The record's table name is a letter followed by a number, for example "T3" parses to
			// 3. That number is passed to get_id to find the row used in the attachment lookup.
			Attachments att = DBManager.CheckAndGetAttachment(s.Current(), db, record.id, DBManager.get_id(db, Integer.parseInt(record.tableName.substring(1))));
			db.close();
			// Each record has exactly one attachment, and its file name starts with "ms_".
			assertTrue(att.AttachmentList.startsWith("ms_") && !att.AttachmentList.contains(","));
			byte[] stored = Files.readAllBytes(new File(DBManager.getPhotosPath(s.Current()), att.AttachmentList).toPath());
			byte[] plain = DBManager.DecryptPhotoFile(s.Current(), DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(att.imageContext)), att.AttachmentList);
			// The decrypted bytes start with the JPEG start marker 0xFF 0xD8, even though the
			// input was a PNG. The stored file's first two bytes differ from these, so the photo
			// is not stored as plain JPEG.
			assertEquals((byte) 0xFF, plain[0]);
			assertEquals((byte) 0xD8, plain[1]);
			assertFalse(Arrays.equals(Arrays.copyOf(stored, 2), Arrays.copyOf(plain, 2)));

			Activity shown = s.Steps("clicktext " + record.description, "click IV_photo");
			assertTrue(shown instanceof DisplayImage);
			// The displayed bitmap is 256 pixels wide, though the source picture was 300 wide.
			assertEquals(256, ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.DisplayImageView)).getDrawable()).getBitmap().getWidth());
			s.Steps("back", "back");
		}
	}

	@Test
	public void recordsComeBackOnlyWithTheRightPassword() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps("menu addItemMenuBut", "type desText Bank", "click SaveImagebtn", "wait 300", "back", "menu lockMenuButMenuBut",
				"type passwordText wrong", "click passwordPromptBtn");
		assertTrue(s.Current() instanceof Login);
		// A wrong password leaves the Login screen open and shows InvalidPasswordStr. The negative
		// button closes that dialog before the retry.
		assertEquals(s.Current().getString(R.string.InvalidPasswordStr), Message(s.OpenDialog()));
		Activity a = s.Steps("click android:button2", "type passwordText secret123", "click passwordPromptBtn");
		assertTrue(a instanceof Custom);
		assertEquals(Arrays.asList("Bank"), Descriptions(a));
	}

	@Test
	public void passwordGeneratorFillsThePasswordField() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps("menu addItemMenuBut", "click categoryid_ll", "clicktext Web Logins", "type desText Bank", "click genPass");
		Dialog d = s.OpenDialog();
		// The look-alike toggle starts off, which excludes I, l, 1, O and 0.
		assertEquals("Look-alike characters excluded", ((TextView) d.findViewById(R.id.passgenBlacklistBut)).getText().toString());
		// Twenty new passwords are generated, and none of them may contain a look-alike character.
		for (int i = 0; i < 20; i++) {
			s.Steps("click passgenPasswordBtn");
			assertFalse(((TextView) d.findViewById(R.id.passgenPasswordBtn)).getText().toString().matches(".*[Il1O0].*"));
		}
		s.Steps("click passgenNumberBut");
		String password = ((TextView) d.findViewById(R.id.passgenPasswordBtn)).getText().toString();
		// After the digits toggle is clicked, the password is 10 characters long and contains no
		// digit.
		assertEquals(10, password.length());
		assertFalse(password.matches(".*[0-9].*"));
		// checkPasswordMeter sets the static nScore and complexity. The dialog's progress bar and
		// label must show those same values.
		PasswordMeter.checkPasswordMeter(s.Current(), password);
		assertEquals(PasswordMeter.nScore, ((ProgressBar) d.findViewById(R.id.StrengthProgressBar)).getProgress());
		assertEquals(PasswordMeter.complexity + " (" + PasswordMeter.nScore + "%)", ((TextView) d.findViewById(R.id.StrengthMeterlbl)).getText().toString());
		s.Steps("click passgenSaveBtn", "click SaveImagebtn", "wait 300");
		FieldBean record = Rows(s.Steps("back")).get(0);
		// The saved record's columns must include the generated password.
		assertTrue(Arrays.asList(Fields(s.Current(), record)).contains(password));
	}

	@Test
	public void autoLockReturnsToLogin() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		// The user leaves the app for longer than the auto-lock time, then comes back.
		assertTrue(s.Steps("menu settingsMenuBut", "clicktext Auto Lock", "clicktext Immediately", "back", "home 1200") instanceof Login);
		assertTrue(s.Steps("type passwordText secret123", "click passwordPromptBtn") instanceof Custom);
	}

	@Test
	public void fieldActionsOfARecord() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps(ADD_BANK);
		FieldBean bank = Rows(s.Steps("back")).get(0);
		// Column 8 of the Bank row holds its password.
		String password = Fields(s.Current(), bank)[8];
		Activity info = s.Steps("clicktext Bank", "click rl_copy_details");
		ClipboardManager clip = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("bank.example.com", clip.getText().toString());

		// Row 1 of the item list is the password field. It shows six bullets while masked.
		TextView masked = (TextView) ((ViewGroup) info.findViewById(R.id.itemList)).getChildAt(1).findViewById(R.id.itemText);
		assertEquals("\u2022\u2022\u2022\u2022\u2022\u2022", masked.getText().toString());
		// The same action clicked twice shows the password and then masks it again.
		s.Steps("click rl_details_action 1");
		assertEquals(password, masked.getText().toString());
		s.Steps("click rl_details_action 1");
		assertEquals("\u2022\u2022\u2022\u2022\u2022\u2022", masked.getText().toString());

		s.Steps("longclick itemText 1");
		// A long click on the password copies it and shows FieldDataCopiedToast.
		assertEquals(info.getString(R.string.FieldDataCopiedToast), ShadowToast.getTextOfLatestToast());
		s.Steps("notification Bank: Password");
		// Clicking the "Bank: Password" notification puts the password back on the clipboard.
		assertEquals(password, clip.getText().toString());

		s.Steps("click LL_favImgId");
		// Column 3 holds the favourite flag, compared without regard to case.
		assertTrue(Fields(s.Current(), bank)[3].equalsIgnoreCase("true"));
		s.Steps("back");
		Activity browser = s.Steps("clicktext Bank", "click rl_details_action");
		assertTrue(browser instanceof mBrowserTabs);
		assertEquals("http://bank.example.com", browser.getIntent().getStringExtra("url"));
	}

	@Test
	public void favoritesViewListsTheStarredRecords() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps("menu addItemMenuBut", "type desText Alpha", "click favoriteBtn", "click SaveImagebtn", "wait 300", "back",
				"menu addItemMenuBut", "type desText Beta", "click SaveImagebtn", "wait 300", "click LL_favImgId", "back",
				"menu addItemMenuBut", "type desText Gamma", "click SaveImagebtn", "wait 300", "back");
		// Alpha was starred while being created and Beta after being saved, so Favorites counts 2.
		Activity a = s.Steps("clicktext Favorites (2)");
		assertEquals(Arrays.asList("Alpha", "Beta"), Descriptions(a));
		assertEquals("Favorites (2)", ((Spinner) a.findViewById(R.id.groupSpinner)).getSelectedItem());
		// Unstarring Beta from its record screen removes it from the favourites list on return.
		assertEquals(Arrays.asList("Alpha"), Descriptions(s.Steps("clicktext Beta", "click LL_favImgId", "back")));
		// A record made while the favourites are shown starts starred.
		assertEquals(Arrays.asList("Alpha", "Delta"), Descriptions(s.Steps("menu addItemMenuBut", "type desText Delta", "click SaveImagebtn", "wait 300", "back")));
		s.Steps("clicktext Alpha", "click LL_favImgId", "back", "clicktext Delta", "click LL_favImgId", "back");
		// With both remaining favourites unstarred, the empty-list text is shown.
		assertTrue(s.Current().findViewById(R.id.noRecordsText).isShown());
		// Leaving the view turns the favourites-only flag off: the counts are of all records again.
		assertEquals("All (4)", ((Spinner) s.Steps("clicktext All (0)").findViewById(R.id.groupSpinner)).getSelectedItem());
	}

	@Test
	public void recommendTheAppByMailTextMessageAndClipboard() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		Activity a = s.Steps("menu recommendMenuBut");
		((AlertDialog) s.OpenDialog()).getListView().performItemClick(null, 0, 0);
		// Item 0 of the recommend dialog starts an ACTION_SEND intent whose text is
		// recommendBodyStr.
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(a.getString(R.string.recommendBodyStr), mail.getStringExtra(Intent.EXTRA_TEXT));
		s.Steps("menu recommendMenuBut");
		((AlertDialog) s.OpenDialog()).getListView().performItemClick(null, 1, 1);
		// Item 1 starts the SMS intent, with the same body in "sms_body".
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(a.getString(R.string.recommendBodyStr), sms.getStringExtra("sms_body"));
		s.Steps("menu recommendMenuBut", "clicktext Clipboard");
		assertEquals(a.getString(R.string.recommendClipboardStr), ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.recommendBodyStr), ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void wrongKeyGivesNoPlainText() {
		Context c = RuntimeEnvironment.getApplication();
		// The two keys come from SHA-256 hashes of passwords that differ in their last character.
		Blowfish right = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray("secret123"));
		Blowfish wrong = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray("secret124"));
		String stored = DBManager.encryptData(c, right, "bank.example.com");
		assertFalse(stored.contains("bank"));
		assertEquals("bank.example.com", DBManager.decryptData(c, right, stored));
		// Decrypting with the wrong key returns text other than the original rather than failing.
		assertNotEquals("bank.example.com", DBManager.decryptData(c, wrong, stored));
		// No password set yet: the key is not valid and data stays as it is.
		Blowfish none = DBManager.getBlowfishInstance("");
		assertFalse(none.ValidKey);
		assertEquals("bank.example.com", DBManager.encryptData(c, none, "bank.example.com"));
	}

	@Test
	public void autoLockTimes() {
		Context c = RuntimeEnvironment.getApplication();
		// Sets the static logged-in flag so that AutoLockSystem has a session to lock.
		DBManager.IsLoggedIn = "true";
		long ninetySecondsAgo = Calendar.getInstance().getTimeInMillis() - 90000;
		int[] setting = { 0, 1, 2, 6 };
		// With the last activity 90 seconds back, settings 0 and 1 lock and settings 2 and 6 do
		// not. The last activity is set again before each check, so every setting is judged
		// against the same 90-second gap.
		boolean[] locks = { true, true, false, false };
		for (int i = 0; i < setting.length; i++) {
			DBManager.setAutoLockValue(c, setting[i]);
			DBManager.setLastActivtyMilies(c, ninetySecondsAgo);
			assertEquals("auto-lock " + setting[i], locks[i], Constants.AutoLockSystem(c, false));
		}
		DBManager.setAutoLockValue(c, 0);
		// With the second argument true and setting 0, the first call returns true and the next
		// call returns false.
		assertTrue(Constants.AutoLockSystem(c, true));
		assertFalse(Constants.AutoLockSystem(c, true));
	}

	/**
	 * Fails with "no dialog" when no dialog is open. Otherwise returns the text of the standard
	 * message view.
	 */
	private static String Message(Dialog d) {
		assertNotNull("no dialog", d);
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Collects every child of every group of the expandable record list, in display order.
	 */
	private static List<FieldBean> Rows(Activity custom) {
		ExpandableListAdapter ad = ((ExpandableListView) custom.findViewById(R.id.recordList)).getExpandableListAdapter();
		List<FieldBean> rows = new ArrayList<FieldBean>();
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				rows.add((FieldBean) ad.getChild(g, c));
		return rows;
	}

	private static List<String> Descriptions(Activity custom) {
		List<String> names = new ArrayList<String>();
		for (FieldBean fb : Rows(custom))
			names.add(fb.description);
		return names;
	}

	/**
	 * Loads the record's row from its table by id. The values are indexed by column.
	 */
	private static String[] Fields(Context c, FieldBean fb) {
		return DBManager.getTableInfo(c, fb.tableName, Long.parseLong(fb.id)).values;
	}
}
