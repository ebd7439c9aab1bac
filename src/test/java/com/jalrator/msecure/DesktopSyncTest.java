/*
 * Runs desktop sync, desktop backup and desktop restore through the settings screens against a
 * DesktopSyncServer on a free port, which keeps sync.xml and a backups folder in a temporary
 * directory. The server is started once for the class and its data outlives each test. The tests
 * therefore run in name order: later ones expect the records earlier ones sent, and c_ stops the
 * server partway through. Each test starts a fresh install with Start. Await polls while a
 * progress dialog is open, so the app's worker threads finish before Message reads the result
 * dialog.
 */
package com.jalrator.msecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import desktopsync.DesktopSyncServer;

/** Desktop sync, backup and restore through the screens, against the desktop stand-in on a free port; each method is a fresh install. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DesktopSyncTest {
	private static DesktopSyncServer mServer;
	private static File mDir;

	@BeforeClass
	public static void StartServer() throws Exception {
		mDir = Files.createTempDirectory("desktop-sync").toFile();
		// Port 0 makes the server take a free port, read back through GetPort.
		mServer = new DesktopSyncServer(0, mDir);
		new Thread(mServer).start();
	}

	@AfterClass
	public static void StopServer() throws Exception {
		mServer.Stop();
	}

	@Test
	public void a_syncUpThenBackupAndRestore() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		AddRecord(s, "Alpha");
		// The first sync, through a new connection, sends Alpha to the server.
		Sync(s, true);
		assertTrue(Message(s), Message(s).startsWith(Text(R.string.syncGenerateSyncXMLSuccessStr)));
		s.Steps("clicktext OK", "back", "clicktext Backup", "clicktext Desktop Backup", "clicktext Continue");
		s.Steps("clicktext " + Connection(), "clicktext Continue");
		Await(s);
		assertEquals(Text(R.string.syncBackupSuccessfulStr), Message(s));
		// The desktop backup leaves exactly one file in the server's backups folder.
		assertEquals(1, new File(mDir, "backups").list().length);
		s.Steps("clicktext OK", "back");
		AddRecord(s, "Beta");
		s.Steps("menu settingsMenuBut", "clicktext Restore", "clicktext Desktop Backup", "clicktext Continue");
		s.Steps("clicktext " + Connection());
		Await(s);
		String backup = (String) ((AlertDialog) s.OpenDialog()).getListView().getAdapter().getItem(0);
		// The backup's label has a line break; clicktext gets it with spaces, the way the row is
		// matched on screen.
		s.Steps("clicktext " + backup.replace("\n", " "), "clicktext Yes");
		Await(s);
		assertEquals(Text(R.string.syncRestoreSuccessfulStr), Message(s));
		s.Steps("clicktext OK", "back");
		// The restore dropped Beta, which was added after the backup.
		assertEquals(Arrays.asList("Alpha"), Records(s.Current()));
	}

	@Test
	public void b_freshInstallGetsRecordsAndSendsItsOwn() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		Sync(s, true);
		s.Steps("clicktext OK", "back", "back");
		// The fresh install gets Alpha back from the server's data.
		assertEquals(Arrays.asList("Alpha"), Records(s.Current()));
		AddRecord(s, "Gamma");
		Sync(s, false);
		assertTrue(Message(s), Message(s).startsWith(Text(R.string.syncGenerateSyncXMLSuccessStr)));
		String sync = new String(Files.readAllBytes(new File(mDir, "sync.xml").toPath()), "UTF-8");
		// Splitting on the description key gives one more part than there are records, so 3 parts
		// mean two records: Alpha and Gamma.
		assertEquals(3, sync.split("<key>description</key>").length);
	}

	@Test
	public void bb_secondResultOnTheScreenShowsItsOwnText() throws Throwable {
		// The port was free a moment ago and is closed again, so the sync to it below fails.
		ServerSocket free = new ServerSocket(0);
		free.close();
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps("menu settingsMenuBut", "clicktext Desktop Sync", "click WIFISelector", "clicktext Continue");
		Await(s);
		Connect(s, "Dead", free.getLocalPort());
		Await(s);
		assertEquals(Text(R.string.syncSocketErrorStr), Message(s));
		s.Steps("clicktext OK");
		// A second connection on the same screen must show its own success text, not the earlier
		// socket error.
		Connect(s, "Desk", mServer.GetPort());
		Await(s);
		assertTrue(Message(s), Message(s).startsWith(Text(R.string.syncGenerateSyncXMLSuccessStr)));
	}

	@Test
	public void c_wrongPasswordThenStoppedServer() throws Throwable {
		Start s = new Start();
		// A fresh install set up through the welcome screen with password other456, unlike the
		// password the server's data was sent under, so sync reports a wrong password.
		s.Steps("wait 3000", "click WelcomeSkipBtn", "type NewPasswordText other456", "type ConfirmPasswordText other456",
				"click SavePasswordBtn", "wait 2000");
		Sync(s, true);
		assertEquals(Text(R.string.syncRestorePasswordIncorrectStr), Message(s));
		s.Steps("clicktext OK", "back", "back", "back");
		// With the server stopped, syncing through the saved connection fails with the socket
		// error.
		mServer.Stop();
		Sync(s, false);
		assertEquals(Text(R.string.syncSocketErrorStr), Message(s));
	}

	private static String Connection() {
		// A connection row's text: the name, then address:port, as Connect saves it.
		return "Desk 127.0.0.1:" + mServer.GetPort();
	}

	/** From the main screen: Settings, Desktop Sync over Wi-Fi, optionally a new connection to the stand-in, then sync with it. */
	private static void Sync(Start s, boolean add) throws Throwable {
		s.Steps("menu settingsMenuBut", "clicktext Desktop Sync", "click WIFISelector", "clicktext Continue");
		Await(s);
		if (add)
			Connect(s, "Desk", mServer.GetPort());
		else
			s.Steps("clicktext " + Connection());
		Await(s);
	}

	/** On the connection list: a new connection to 127.0.0.1 at that port, then a tap on it to sync. */
	private static void Connect(Start s, String name, int port) throws Throwable {
		s.Steps("click NewConnectionImagebtn", "type ConnectionNameText " + name, "type ConnectionAddressText 127.0.0.1",
				"type ConnectionPortText " + port, "click SaveConnectionBtn", "clicktext " + name + " 127.0.0.1:" + port);
	}

	private static void AddRecord(Start s, String name) throws Throwable {
		s.Steps("menu addItemMenuBut", "type desText " + name, "click SaveImagebtn");
		Await(s);
		s.Steps("back");
	}

	/** Lets the worker threads run while a progress dialog is shown. */
	private static void Await(Start s) throws Throwable {
		// At most 100 rounds of 200 ms, so 20 s, and it ends as soon as the open dialog is no
		// longer a progress dialog.
		for (int i = 0; i < 100 && s.OpenDialog() instanceof ProgressDialog; i++)
			s.Steps("wait 200");
	}

	private static String Message(Start s) {
		return ((TextView) s.OpenDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static String Text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static List<String> Records(Activity custom) {
		List<String> names = new ArrayList<String>();
		Collect(custom.getWindow().getDecorView(), names);
		return names;
	}

	private static void Collect(View v, List<String> names) {
		// Walks the whole view tree depth-first and collects the text of each itemDes view, so
		// Records lists what the screen shows in layout order.
		if (v.getId() == R.id.itemDes)
			names.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			Collect(((ViewGroup) v).getChildAt(i), names);
	}
}
