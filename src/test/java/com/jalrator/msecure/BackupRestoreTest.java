/*
 * Drives the app through backup to the memory card folder, restore from its file list, auto-backup
 * and the copy to an external card, then checks the stored records through DBManager. Each test
 * starts a new user with Start and adds records with the steps from AddRecord. NewFile finds the
 * backup that a run of steps caused by comparing the folder listing before and after. Files a test
 * creates go into mMade, and CleanUp deletes them after each test. CleanUp also clears the
 * external card path in Constants, which one test sets through the screens. Retry and the 40-round
 * polling loops give the app's background threads time, since backups and restores finish after
 * the steps return.
 */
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Backup to the memory card (and its external copy), auto-backup, and restore from the file list. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
	/**
	 * Folder the app's memory card backups appear in; tests list it to find new .msim files and
	 * put their own files there.
	 */
	static final File CARD = new File("/sdcard/mSecure");
	/**
	 * Files and folders made during a test, deleted by CleanUp; NewFile adds each backup it finds.
	 */
	private final List<File> mMade = new ArrayList<File>();

	/**
	 * Descriptions of every stored record in the order DBManager returns them, compared with the
	 * expected names after a restore.
	 */
	static List<String> Records(Activity a) {
		List<String> names = new ArrayList<String>();
		for (FieldBean f : DBManager.getStoredData(a))
			names.add(f.description);
		return names;
	}

	static Set<String> Names(File dir) {
		// dir.list() returns null when the folder doesn't exist yet, and the empty set keeps
		// NewFile's comparison working then.
		String[] names = dir.list();
		return names == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(names));
	}

	/** Runs the steps and returns the one backup file they made in dir, letting the app's threads run for it at most 10 s. */
	private File NewFile(Start s, File dir, String... steps) throws Throwable {
		// Snapshot taken before the steps, so only files the steps created count as new.
		Set<String> before = Names(dir);
		s.Steps(steps);
		Set<String> made = new HashSet<String>();
		// 40 rounds of 250 ms make the 10 s limit; the loop stops at the first round that sees any
		// new .msim file.
		for (int i = 0; i < 40 && made.isEmpty(); i++) {
			s.Steps("wait 250");
			for (String name : Names(dir))
				if (name.endsWith(".msim") && !before.contains(name))
					made.add(name);
		}
		// Exactly one new file is required: none (timeout) or two both fail, with the names as the
		// message.
		assertEquals(made.toString(), 1, made.size());
		File f = new File(dir, made.iterator().next());
		mMade.add(f);
		return f;
	}

	/** Lets the app's worker threads run until the step can be done (its screen or dialog has come), for at most 10 s. */
	static void Retry(Start s, String step) throws Throwable {
		// A step failing with AssertionError is retried after 250 ms of waiting; after 40 tries it
		// runs once more outside the try, so its error reaches the test.
		for (int i = 0; i < 40; i++) {
			try {
				s.Steps(step);
				return;
			} catch (AssertionError e) {
				s.Steps("wait 250");
			}
		}
		s.Steps(step);
	}

	static String LastDialogText() {
		// Message view of the most recent dialog, where the app shows the result of a backup or
		// restore.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	static String[] AddRecord(String name) {
		// The record's field holds the name plus "-1", so a restore test can check that field
		// values came back and not only the description.
		return new String[] { "menu addItemMenuBut", "type desText " + name, "type newText " + name + "-1", "click SaveImagebtn", "wait 500", "back" };
	}

	@After
	public void CleanUp() {
		for (File f : mMade)
			f.delete();
		// Reset so the external card path chosen in externalCardGetsACopyOfEachBackup doesn't
		// carry into later tests through this static field.
		Constants.MSECURE_External_SD_DIR = "";
	}

	@Test
	public void memoryCardBackupIsRestoredFromTheFileList() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps(AddRecord("Alpha"));
		// The backup is made before Beta exists, so restoring it must drop Beta.
		File backup = NewFile(s, CARD, "menu settingsMenuBut", "clicktext Backup", "clicktext Memory Card", "clicktext Continue");
		Retry(s, "clicktext OK");
		s.Steps("back");
		s.Steps(AddRecord("Beta"));
		assertEquals(Arrays.asList("Alpha", "Beta"), Records(s.Current()));
		// Restore lists the files in CARD by name; picking the one NewFile found restores exactly
		// that backup.
		s.Steps("menu settingsMenuBut", "clicktext Restore", "clicktext Memory Card", "clicktext " + backup.getName(), "clicktext Yes");
		Retry(s, "clicktext OK");
		assertEquals(Arrays.asList("Alpha"), Records(s.Current()));
		assertTrue(DBManager.getStoredData(s.Current()).get(0).values.contains("Alpha-1"));
		// a folder stands where the next backup's file would go: the backup can't be written and says so
		SimpleDateFormat stamp = new SimpleDateFormat("yyyy'-'MM'-'dd'_'HH'.'mm'.'ss");
		// Folders named by the timestamp for each of the next 60 seconds cover whichever second
		// the backup below starts in, so its file name is already taken by a directory.
		for (int i = 0; i < 60; i++) {
			File blocked = new File(CARD, stamp.format(new Date(System.currentTimeMillis() + i * 1000L)) + ".msim");
			blocked.mkdir();
			// Added to mMade so CleanUp removes these empty folders as well.
			mMade.add(blocked);
		}
		s.Steps("clicktext Backup", "clicktext Memory Card", "clicktext Continue");
		Retry(s, "clicktext OK");
		assertEquals(s.Current().getString(R.string.syncSDAccessErrorStr), LastDialogText());
	}

	@Test
	public void restoreRefusesWrongBackupPasswordAndFilesThatAreNoBackup() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps(AddRecord("Alpha"));
		// This backup is made under the password in force before the change below.
		File backup = NewFile(s, CARD, "menu settingsMenuBut", "clicktext Backup", "clicktext Memory Card", "clicktext Continue");
		Retry(s, "clicktext OK");
		// After the change, restoring the backup needs the old password secret123, not the current
		// one.
		s.Steps("clicktext Change Password", "type CurrentPasswordText secret123", "type NewPasswordText other456",
				"type ConfirmPasswordText other456", "click SavePasswordBtn");
		// Waits up to 10 s for the app to be back on Settings once the new password is saved.
		for (int i = 0; i < 40 && !(s.Current() instanceof Settings); i++)
			s.Steps("wait 250");
		// A random name avoids clashes with files left over in the folder; the content is plain
		// text, so the backup header check fails.
		File msim = new File(CARD, "notabackup-" + UUID.randomUUID() + ".msim");
		mMade.add(msim);
		FileOutputStream out = new FileOutputStream(msim);
		out.write("These are just some words, not a backup of any kind.".getBytes());
		out.close();
		s.Steps("back");
		s.Steps(AddRecord("Beta"));
		s.Steps("menu settingsMenuBut", "clicktext Restore", "clicktext Memory Card", "clicktext " + msim.getName(), "clicktext Yes");
		Retry(s, "clicktext OK");
		// The non-backup file is turned down by its header checksum before any password prompt.
		assertEquals("Error: Could not restore, failed backup header checksum", LastDialogText());
		s.Steps("clicktext Restore", "clicktext Memory Card", "clicktext " + backup.getName(), "clicktext Yes");
		// The backup asks for its password; a wrong one gives the incorrect-password toast and
		// leaves the prompt open, so the right one can be typed next.
		Retry(s, "type password_edit nottheone");
		s.Steps("clicktext OK");
		assertEquals(s.Current().getString(R.string.syncRestorePasswordIncorrectStr), ShadowToast.getTextOfLatestToast());
		s.Steps("type password_edit secret123", "clicktext OK");
		Retry(s, "clicktext OK");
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
			// Each file is a day (86,400,000 ms) newer than the one before, so old[0] has the
			// oldest modification time.
			old[i].setLastModified(946684800000L + i * 86400000L);
			mMade.add(old[i]);
		}
		s.Steps(AddRecord("Alpha"));
		// Moves the timer set by the save back by 5 × 60 × 1000 = 300,000 ms, so the five minutes
		// count as passed without waiting for them.
		DBManager.setAutoBackupTimer(s.Current(), DBManager.getAutoBackupTimer(s.Current()) - 5 * 60 * 1000);
		// Opening Settings is only the step NewFile runs; the new file comes from the due
		// auto-backup while NewFile waits.
		File auto = NewFile(s, CARD, "menu settingsMenuBut");
		// Removing the oldest file may happen after the new file appears, so old[0] is waited for
		// separately.
		for (int i = 0; i < 40 && old[0].exists(); i++)
			s.Steps("wait 250");
		assertFalse(old[0].exists());
		assertTrue(auto.getName().startsWith("mSecureAutoBackup_") && auto.length() > 0);
		assertEquals(0, DBManager.getAutoBackupTimer(s.Current()));
	}

	@Test
	public void externalCardGetsACopyOfEachBackup() throws Throwable {
		// A random folder on /sdcard with a card subfolder, to be chosen as the external card path
		// through the screens.
		File ext = new File("/sdcard/ext-" + UUID.randomUUID());
		File card = new File(ext, "card");
		assertTrue(card.mkdirs());
		try {
			Start s = new Start();
			s.Steps(Start.NEW_USER);
			s.Steps("menu settingsMenuBut", "clicktext External Memory Card: Off", "clicktext " + ext.getName() + "/", "click radio_pathselector");
			assertEquals(card.getPath(), Constants.MSECURE_External_SD_DIR);
			File backup = NewFile(s, CARD, "clicktext Backup", "clicktext Both memory cards", "clicktext Continue");
			Retry(s, "clicktext OK");
			// The external folder holds exactly one file, named like the backup in CARD.
			assertEquals(Arrays.asList(backup.getName()), Arrays.asList(card.list()));
		} finally {
			// Runs even when an assertion fails; card is emptied first, since File.delete doesn't
			// remove a folder that still has files in it.
			for (File f : card.listFiles())
				f.delete();
			card.delete();
			ext.delete();
		}
	}
}
