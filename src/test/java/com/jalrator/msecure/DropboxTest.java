/*
 * Drives the app's Dropbox screens against a temporary folder whose path is passed through a
 * system property. Each test gets a new folder before it runs, and after it the property is
 * cleared and the folder removed. SignIn sets up the shared starting state: a new user with one
 * record, a sign-in from Desktop Sync, stored keys and a non-empty sync file under mSecure. Both
 * tests continue from there, one through backup and restore and one through changing the sync
 * password.
 */
package com.jalrator.msecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalrator.msecure.db.DBManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dropbox (the local-folder stand-in): sign-in, backup, restore from the backup list, sync password. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
	private File mDir;

	@Before
	public void PointDropboxAtATempFolder() throws Exception {
		mDir = Files.createTempDirectory("dropbox").toFile();
		System.setProperty("dropbox.stand-in.dir", mDir.getPath());
	}

	@After
	public void CleanUp() throws Exception {
		System.clearProperty("dropbox.stand-in.dir");
		Delete(mDir);
	}

	/**
	 * Deletes children before their folder, because File.delete does nothing on a non-empty
	 * folder. listFiles returns null for a plain file, and that null ends the recursion.
	 */
	static void Delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			Delete(children[i]);
		f.delete();
	}

	private Start SignIn() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps(BackupRestoreTest.AddRecord("Alpha"));
		s.Steps("menu settingsMenuBut", "clicktext Desktop Sync", "click DropboxSelector", "click login_submit");
		BackupRestoreTest.Retry(s, "clicktext OK");
		assertTrue(DBManager.isKeysSet(s.Current()));
		// The sync file has to exist and hold data after the first sign-in, before any test step
		// changes it.
		assertTrue(new File(mDir, "mSecure/mSecureSync.mscc").length() > 0);
		return s;
	}

	@Test
	public void backupToDropboxIsRestoredFromTheBackupList() throws Throwable {
		Start s = SignIn();
		File backups = new File(mDir, "mSecure/backup");
		s.Steps("back", "clicktext Backup", "clicktext Dropbox");
		BackupRestoreTest.Retry(s, "clicktext OK");
		s.Steps("back");
		// The backup folder has to hold exactly one file, and its name is then the entry clicked
		// in the restore list.
		String[] names = backups.list();
		assertEquals(1, names.length);
		// Beta is added only after the backup, so a successful restore leaves Alpha alone.
		s.Steps(BackupRestoreTest.AddRecord("Beta"));
		s.Steps("menu settingsMenuBut", "clicktext Restore", "clicktext Dropbox");
		BackupRestoreTest.Retry(s, "clicktext " + names[0]);
		BackupRestoreTest.Retry(s, "clicktext Yes");
		BackupRestoreTest.Retry(s, "clicktext OK");
		assertEquals(Arrays.asList("Alpha"), BackupRestoreTest.Records(s.Current()));
	}

	@Test
	public void syncPasswordIsChangedAndAWrongOneIsRefusedOnTheNextSignIn() throws Throwable {
		Start s = SignIn();
		s.Steps("click DropboxSelector", "click BtnNext");
		BackupRestoreTest.Retry(s, "type PasswordText syncpw99");
		s.Steps("type ConfirmPasswordText syncpw99", "click SyncPassSaveBtn", "clicktext Yes");
		BackupRestoreTest.Retry(s, "clicktext OK");
		s.Steps("click BtnPrevious");
		assertEquals("syncpw99", DBManager.GetSyncConfigValue(s.Current()));
		s.Steps("click login_submit", "click login_submit");
		BackupRestoreTest.Retry(s, "type SetCloudPasswordText wrongpw");
		// The wrong password has only been typed, not saved, so the stored sync value is still
		// empty.
		assertEquals("", DBManager.GetSyncConfigValue(s.Current()));
		s.Steps("click SetCloudSaveBtn");
		// Polls at most 40 times at 250 ms, about ten seconds in all, until no dialog is open, so
		// the title is read only after the wrong password has been checked.
		for (int i = 0; i < 40 && s.OpenDialog() != null; i++)
			s.Steps("wait 250");
		assertEquals(s.Current().getString(R.string.SetCorrectSyncPasswordStr), ((TextView) s.Current().findViewById(R.id.SyncPasswordTitle)).getText().toString());
		assertEquals("", DBManager.GetSyncConfigValue(s.Current()));
		s.Steps("type SetCloudPasswordText syncpw99", "click SetCloudSaveBtn");
		BackupRestoreTest.Retry(s, "clicktext OK");
		assertEquals("syncpw99", DBManager.GetSyncConfigValue(s.Current()));
	}
}
