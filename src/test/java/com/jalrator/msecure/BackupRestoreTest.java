package com.jalrator.msecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.FieldBean;
import com.jalrator.msecure.db.DBManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Backup to the memory card (and its external copy), auto-backup, and restore from the file list. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
	static final File CARD = new File("/sdcard/mSecure");
	private final List<File> mMade = new ArrayList<File>();

	static List<String> Records(Activity a) {
		List<String> names = new ArrayList<String>();
		for (FieldBean f : DBManager.getStoredData(a))
			names.add(f.description);
		return names;
	}

	static Set<String> Names(File dir) {
		String[] names = dir.list();
		return names == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(names));
	}

	/** Runs the steps and returns the one file they made in dir. */
	private File NewFile(Start s, File dir, String... steps) throws Throwable {
		Set<String> before = Names(dir);
		s.Steps(steps);
		Set<String> after = Names(dir);
		after.removeAll(before);
		assertEquals(after.toString(), 1, after.size());
		File f = new File(dir, after.iterator().next());
		mMade.add(f);
		return f;
	}

	static String[] AddRecord(String name) {
		return new String[] { "menu addItemMenuBut", "type desText " + name, "type newText " + name + "-1", "click SaveImagebtn", "wait 500", "back" };
	}

	@After
	public void CleanUp() {
		for (File f : mMade)
			f.delete();
		Constants.MSECURE_External_SD_DIR = "";
	}

	@Test
	public void memoryCardBackupIsRestoredFromTheFileList() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps(AddRecord("Alpha"));
		File backup = NewFile(s, CARD, "menu settingsMenuBut", "clicktext Backup", "clicktext Memory Card", "clicktext Continue", "wait 3000");
		s.Steps("clicktext OK", "back");
		s.Steps(AddRecord("Beta"));
		assertEquals(Arrays.asList("Alpha", "Beta"), Records(s.Current()));
		s.Steps("menu settingsMenuBut", "clicktext Restore", "clicktext Memory Card", "clicktext " + backup.getName(), "clicktext Yes", "wait 3000");
		assertEquals(Arrays.asList("Alpha"), Records(s.Current()));
		assertTrue(DBManager.getStoredData(s.Current()).get(0).values.contains("Alpha-1"));
	}

	@Test
	public void restoreRefusesWrongBackupPasswordAndFilesThatAreNoBackup() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps(AddRecord("Alpha"));
		File backup = NewFile(s, CARD, "menu settingsMenuBut", "clicktext Backup", "clicktext Memory Card", "clicktext Continue", "wait 3000");
		s.Steps("clicktext OK", "clicktext Change Password", "type CurrentPasswordText secret123", "type NewPasswordText other456",
				"type ConfirmPasswordText other456", "click SavePasswordBtn", "wait 2000");
		File msim = new File(CARD, "notabackup-" + UUID.randomUUID() + ".msim");
		mMade.add(msim);
		FileOutputStream out = new FileOutputStream(msim);
		out.write("These are just some words, not a backup of any kind.".getBytes());
		out.close();
		s.Steps("back");
		s.Steps(AddRecord("Beta"));
		s.Steps("menu settingsMenuBut", "clicktext Restore", "clicktext Memory Card", "clicktext " + msim.getName(), "clicktext Yes", "wait 2000");
		assertEquals("Error: Could not restore, failed backup header checksum", ((TextView) s.OpenDialog().findViewById(android.R.id.message)).getText().toString());
		s.Steps("clicktext OK", "clicktext Restore", "clicktext Memory Card", "clicktext " + backup.getName(), "clicktext Yes", "wait 3000");
		s.Steps("type password_edit nottheone", "clicktext OK");
		assertEquals(s.Current().getString(R.string.syncRestorePasswordIncorrectStr), ShadowToast.getTextOfLatestToast());
		s.Steps("type password_edit secret123", "clicktext OK", "wait 3000");
		assertEquals(Arrays.asList("Alpha"), Records(s.Current()));
	}

	@Test
	public void autoBackupRunsFiveMinutesAfterASaveAndKeepsTheChosenCount() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps("menu settingsMenuBut", "clicktext Auto Backup", "clicktext 3", "back");
		File[] old = new File[3];
		for (int i = 0; i < old.length; i++) {
			old[i] = new File(CARD, "mSecureAutoBackup_old" + i + "-" + UUID.randomUUID() + ".msim");
			assertTrue(old[i].createNewFile());
			old[i].setLastModified(946684800000L + i * 86400000L);
			mMade.add(old[i]);
		}
		s.Steps(AddRecord("Alpha"));
		DBManager.setAutoBackupTimer(s.Current(), DBManager.getAutoBackupTimer(s.Current()) - 5 * 60 * 1000);
		File auto = NewFile(s, CARD, "menu settingsMenuBut", "wait 3000");
		assertTrue(auto.getName().startsWith("mSecureAutoBackup_") && auto.length() > 0);
		assertFalse(old[0].exists());
		assertEquals(0, DBManager.getAutoBackupTimer(s.Current()));
	}

	@Test
	public void externalCardGetsACopyOfEachBackup() throws Throwable {
		File ext = new File("/sdcard/ext-" + UUID.randomUUID());
		File card = new File(ext, "card");
		assertTrue(card.mkdirs());
		try {
			Start s = new Start();
			s.Steps(Start.NEW_USER);
			s.Steps("menu settingsMenuBut", "clicktext External Memory Card: Off", "clicktext " + ext.getName() + "/", "click radio_pathselector");
			assertEquals(card.getPath(), Constants.MSECURE_External_SD_DIR);
			File backup = NewFile(s, CARD, "clicktext Backup", "clicktext Both memory cards",
					"clicktext Continue", "wait 3000");
			assertEquals(Arrays.asList(backup.getName()), Arrays.asList(card.list()));
		} finally {
			for (File f : card.listFiles())
				f.delete();
			card.delete();
			ext.delete();
		}
	}
}
