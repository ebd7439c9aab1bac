/*
 * Sends a backup by mail through a GreenMail SMTP server on a free local port, saves the
 * attachment to a temporary file, and restores the backup by opening that file. MailBackup runs
 * the screen steps shared by both tests. The second test points the same steps at a port with no
 * server, so it ends in the app's send error.
 */
package com.jalrator.msecure;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Backup by mail through the mail settings to a local SMTP server, and restore by opening the attachment. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
	/**
	 * Binding port 0 lets the system choose an unused port. The socket is closed right away so the
	 * port number can be given to the server, or left empty on purpose.
	 */
	static int FreePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private Start MailBackup(int port) throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps(BackupRestoreTest.AddRecord("Alpha"));
		s.Steps("menu settingsMenuBut", "clicktext Backup", "clicktext Email", "type GmailAddress me@gmail.com", "type GmailPassword mailpw",
				"click SetSMTPurlBtn", "type SMTPUrl 127.0.0.1:" + port, "click GmailSaveBtn", "type GmailAddress you@gmail.com", "click GmailSendBtn");
		BackupRestoreTest.Retry(s, "clicktext OK");
		return s;
	}

	@Test
	public void backupByMailIsRestoredByOpeningTheAttachment() throws Throwable {
		int port = FreePort();
		GreenMail server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// The server accepts only this login and password, which are the ones MailBackup types
		// into the mail settings.
		server.setUser("me@gmail.com", "me@gmail.com", "mailpw");
		server.start();
		Start s;
		MimeMessage[] mails;
		// The server is stopped in finally so its port and threads are released even if a step
		// fails. The messages are read before the server stops.
		try {
			s = MailBackup(port);
			mails = server.getReceivedMessages();
		} finally {
			server.stop();
		}
		assertEquals(1, mails.length);
		assertEquals("you@gmail.com", mails[0].getAllRecipients()[0].toString());
		// Body part 1 is taken as the attachment, which assumes a multipart message with the text
		// part at index 0.
		MimeBodyPart attachment = (MimeBodyPart) ((MimeMultipart) mails[0].getContent()).getBodyPart(1);
		File file = new File(Files.createTempDirectory("mail").toFile(), attachment.getFileName());
		attachment.saveFile(file);
		s.Steps("back");
		// Beta is added after the backup, so the restore is judged by Beta being gone.
		s.Steps(BackupRestoreTest.AddRecord("Beta"));
		s.Steps("view " + file.getPath(), "clicktext Yes");
		BackupRestoreTest.Retry(s, "clicktext OK");
		assertEquals(Arrays.asList("Alpha"), BackupRestoreTest.Records(s.Current()));
		file.delete();
		file.getParentFile().delete();
	}

	@Test
	public void mailToAnUnreachableServerEndsInTheAppsErrorMessage() throws Throwable {
		// Nothing listens on the returned port, so the send cannot connect.
		Start s = MailBackup(FreePort());
		assertEquals(s.Current().getString(R.string.syncEmailSendErrorStr), BackupRestoreTest.LastDialogText());
	}
}
