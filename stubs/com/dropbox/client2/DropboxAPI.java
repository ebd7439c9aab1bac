// Stand-in for the Dropbox client2 SDK: keeps the remote Dropbox as a local folder (system property dropbox.stand-in.dir, default ${java.io.tmpdir}/dropbox-stand-in).
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DropboxAPI<SESS_T extends Session> {
	private final SESS_T mSession;

	public DropboxAPI(SESS_T session) {
		mSession = session;
	}

	public SESS_T getSession() {
		return mSession;
	}

	public static class Account {
		public final String displayName;

		Account(String displayName) {
			this.displayName = displayName;
		}
	}

	public static class Entry {
		public String path;
		public long bytes;
		public String modified;
		public boolean isDir;
		public List<Entry> contents;

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	public interface UploadRequest {
		void upload() throws DropboxException;
	}

	public static class DropboxInputStream extends FilterInputStream {

		DropboxInputStream(InputStream in) {
			super(in);
		}
	}

	public Account accountInfo() throws DropboxException {
		checkLinked();
		return new Account(root().getAbsolutePath());
	}

	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		File file = existing(path);
		Entry entry = entry(file, path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path);
		if (list && entry.isDir) {
			entry.contents = new ArrayList<Entry>();
			File[] children = file.listFiles();
			Arrays.sort(children);
			for (File child : children)
				entry.contents.add(entry(child, (entry.path.equals("/") ? "" : entry.path) + "/" + child.getName()));
		}
		return entry;
	}

	public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
		try {
			return new DropboxInputStream(new FileInputStream(existing(path)));
		} catch (FileNotFoundException e) {
			throw new DropboxException(e);
		}
	}

	public void getFile(String path, String rev, OutputStream os, Object listener) throws DropboxException {
		InputStream in = getFileStream(path, rev);
		try {
			copy(in, os);
		} catch (IOException e) {
			throw new DropboxException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public UploadRequest putFileOverwriteRequest(final String path, final InputStream is, long length, Object listener) throws DropboxException {
		final File file = local(path);
		return new UploadRequest() {
			public void upload() throws DropboxException {
				file.getParentFile().mkdirs();
				try {
					OutputStream os = new FileOutputStream(file);
					try {
						copy(is, os);
					} finally {
						os.close();
						is.close();
					}
				} catch (IOException e) {
					throw new DropboxException(e);
				}
			}
		};
	}

	public void delete(String path) throws DropboxException {
		deleteTree(existing(path));
	}

	private void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}

	private static void copy(InputStream in, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1)
			os.write(buffer, 0, read);
	}

	private Entry entry(File file, String path) {
		Entry entry = new Entry();
		entry.path = path;
		entry.isDir = file.isDirectory();
		entry.bytes = entry.isDir ? 0 : file.length();
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		entry.modified = format.format(new Date(file.lastModified()));
		return entry;
	}

	private File existing(String path) throws DropboxException {
		File file = local(path);
		if (!file.exists())
			throw new DropboxException("404 Not Found: " + path);
		return file;
	}

	private File local(String path) throws DropboxException {
		checkLinked();
		return new File(root(), path);
	}

	private void checkLinked() throws DropboxException {
		if (!mSession.isLinked())
			throw new DropboxException("Session is not linked");
	}

	private static File root() {
		return new File(System.getProperty("dropbox.stand-in.dir", new File(System.getProperty("java.io.tmpdir"), "dropbox-stand-in").getPath()));
	}
}
