/*
 * Builds and sends one mail. The setters store the recipients, sender, subject and body, and
 * addAttachment prepares the optional file part. send splits the server string into host and port,
 * assembles the message and sends it. setFrom and setTo must be called before send, because send
 * reads mFrom and mTo directly.
 */
package com.jalrator.msecure.util;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a text mail with one attachment over SMTP to "host" or "host:port" (port 587 if none),
 * logging in with the account and using STARTTLS when the server offers them.
 */
public class Mail {

	private String mUser;
	private String mPassword;
	private String mSmtpUrl;

	private String[] mTo;
	private String mFrom;
	private String mSubject;
	private String mBody;
	private MimeBodyPart mAttachment;

	public Mail(String user, String password, String smtpUrl) {
		mUser = user;
		mPassword = password;
		// An empty URL falls back to the built-in default host.
		mSmtpUrl = smtpUrl.equals("") ? "smtp.gmail.com" : smtpUrl;
	}

	public void setTo(String[] to) {
		mTo = to;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public void addAttachment(File file, String fileName) throws MessagingException {
		// Only one attachment is kept; a later call replaces the earlier part.
		mAttachment = new MimeBodyPart();
		mAttachment.setDataHandler(new DataHandler(new FileDataSource(file)));
		mAttachment.setFileName(fileName);
	}

	public boolean send() throws MessagingException {
		String host = mSmtpUrl;
		String port = "587";
		// The string splits at its last colon, so "h:465" gives host "h" and port "465". With no
		// colon, or one at index 0, the whole string is the host and the port stays 587.
		int colon = mSmtpUrl.lastIndexOf(':');
		if (colon > 0) {
			host = mSmtpUrl.substring(0, colon);
			port = mSmtpUrl.substring(colon + 1);
		}
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port);
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		Session session = Session.getInstance(props);

		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(mFrom));
		InternetAddress[] to = new InternetAddress[mTo.length];
		for (int i = 0; i < mTo.length; i++)
			to[i] = new InternetAddress(mTo[i]);
		msg.setRecipients(Message.RecipientType.TO, to);
		msg.setSubject(mSubject);
		msg.setSentDate(new Date());

		Multipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(mBody);
		multipart.addBodyPart(text);
		if (mAttachment != null)
			multipart.addBodyPart(mAttachment);
		msg.setContent(multipart);

		// Transport.send connects, logs in with the stored account, sends and closes. Any failure
		// surfaces as MessagingException, so the method either returns true or throws.
		Transport.send(msg, mUser, mPassword);
		return true;
	}
}
