/*
 * Stands in for the desktop sync program: speaks DesktopConnection's line protocol over TCP and keeps, in a
 * folder, the last sync file a device sent (sync.xml), the crib of the first device (crib.txt) and the
 * backups it is sent (backups/), and announces itself by multicast DNS.
 * Start: java -cp <jmdns-3.4.1.jar> stubs/desktopsync/DesktopSyncServer.java [port] [folder]
 */
package desktopsync;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class DesktopSyncServer implements Runnable {
	private static final String GREETING = "<mBackupServices version=\"2.0\"/>";
	private static final String NOT_AUTHORIZED = "<mBackupServices notauthorized/>";
	private final ServerSocket mServer;
	private final File mDir;

	public DesktopSyncServer(int port, File dir) throws IOException {
		mDir = dir;
		new File(dir, "backups").mkdirs();
		mServer = new ServerSocket(port);
	}

	public int GetPort() {
		return mServer.getLocalPort();
	}

	public void Stop() throws IOException {
		mServer.close();
	}

	public void run() {
		while (!mServer.isClosed()) {
			try {
				final Socket s = mServer.accept();
				new Thread(new Runnable() {
					public void run() {
						try {
							Serve(s);
						} catch (IOException e) {
							System.err.println("DesktopSyncServer: " + e);
						}
					}
				}).start();
			} catch (IOException e) {
				if (!mServer.isClosed())
					System.err.println("DesktopSyncServer: " + e);
			}
		}
	}

	private void Serve(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
		Send(out, GREETING);
		String line = in.readLine();
		while (line != null && line.trim().equals(""))
			line = in.readLine();
		if (line == null) {
			s.close();
			return;
		}
		String crib = Attr(line, "userCrib");
		if (line.startsWith("<mSecureSyncRequest")) {
			if (!Authorized(crib)) {
				Send(out, NOT_AUTHORIZED);
			} else {
				File sync = new File(mDir, "sync.xml");
				if (sync.exists())
					for (String l : Files.readAllLines(sync.toPath(), StandardCharsets.UTF_8))
						Send(out, l);
				else
					SendEmptyStore(out, crib);
				byte[] data = ReadPlist(in, null);
				if (data != null) {
					Files.write(new File(mDir, "sync.tmp").toPath(), data);
					Files.move(new File(mDir, "sync.tmp").toPath(), sync.toPath(), StandardCopyOption.REPLACE_EXISTING);
					Send(out, "<mSecureSyncServices complete/>");
				}
			}
		} else if (line.startsWith("<mBackupRequestList")) {
			if (!Authorized(crib)) {
				Send(out, NOT_AUTHORIZED);
			} else {
				Send(out, "<mBackupList>");
				String[] names = new File(mDir, "backups").list();
				Arrays.sort(names);
				for (String name : names) {
					String[] part = name.substring(0, name.length() - 4).split("@");
					Send(out, "<mBackupItem source=\"" + Escape(Decode(part[0])) + "\" date=\"" + Escape(Decode(part[1])) + "\"/>");
				}
				Send(out, "</mBackupList>");
			}
		} else if (line.startsWith("<mBackupItem")) {
			File backup = BackupFile(Attr(line, "source"), Attr(line, "date"));
			if (!Authorized(crib))
				Send(out, NOT_AUTHORIZED);
			else if (backup.exists())
				for (String l : Files.readAllLines(backup.toPath(), StandardCharsets.UTF_8))
					Send(out, l);
		} else if (line.startsWith("<mBackupData")) {
			byte[] data = ReadPlist(in, line);
			if (!Authorized(crib)) {
				Send(out, NOT_AUTHORIZED);
			} else if (data != null) {
				Files.write(BackupFile(Attr(line, "source"), Attr(line, "date")).toPath(), data);
				Send(out, "<mBackupServices complete/>");
			}
		}
		// The device reads until it sees no more lines: end our side and wait for it to close.
		s.shutdownOutput();
		while (in.readLine() != null)
			;
		s.close();
	}

	/** The desktop's data is kept under the crib of the first device that reaches it; other cribs are refused. */
	private synchronized boolean Authorized(String crib) throws IOException {
		File f = new File(mDir, "crib.txt");
		if (!f.exists())
			Files.write(f.toPath(), crib.getBytes(StandardCharsets.UTF_8));
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).equals(crib);
	}

	/** The lines a device sends up to and including the one that closes the plist; null if it stops before. */
	private static byte[] ReadPlist(BufferedReader in, String first) throws IOException {
		List<String> lines = new ArrayList<String>();
		String line = first != null ? first : in.readLine();
		while (line != null) {
			if (!lines.isEmpty() || !line.trim().equals(""))
				lines.add(line);
			if (line.trim().endsWith("</plist>"))
				return (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8);
			line = in.readLine();
		}
		return null;
	}

	/** A desktop that holds no data yet sends a plist with no groups, types or records, under the device's crib. */
	private static void SendEmptyStore(PrintWriter out, String crib) {
		Send(out, "<mSecureData userCrib=\"" + crib + "\"/>");
		Send(out, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		Send(out, "<plist version=\"1.0\">");
		Send(out, "<dict><key>version</key><integer>3</integer><key>heuristic</key><string>" + Escape(crib) + "</string></dict>");
		Send(out, "</plist>");
	}

	private File BackupFile(String source, String date) throws UnsupportedEncodingException {
		return new File(new File(mDir, "backups"), URLEncoder.encode(source, "UTF-8") + "@" + URLEncoder.encode(date, "UTF-8") + ".xml");
	}

	private static void Send(PrintWriter out, String line) {
		out.print(line + "\r\n");
		out.flush();
	}

	private static String Attr(String line, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(line);
		return m.find() ? m.group(1) : "";
	}

	private static String Decode(String s) throws UnsupportedEncodingException {
		return URLDecoder.decode(s, "UTF-8");
	}

	private static String Escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Announces the sync and backup services by multicast DNS on this machine's first IPv4 address, where the app browses for them. */
	private static void Announce(int port) throws IOException {
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress a : Collections.list(ni.getInetAddresses()))
				if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
					JmDNS jmdns = JmDNS.create(a);
					jmdns.registerService(ServiceInfo.create("_msecuresync._tcp.local.", "Desktop stand-in", port, ""));
					jmdns.registerService(ServiceInfo.create("_mSeven_mBackup._tcp.local.", "Desktop stand-in", port, ""));
					System.out.println("announced on " + a.getHostAddress());
					return;
				}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("desktopsync.port", "5000"));
		File dir = new File(args.length > 1 ? args[1] : System.getProperty("desktopsync.dir",
				new File(System.getProperty("java.io.tmpdir"), "desktop-sync").getPath()));
		DesktopSyncServer server = new DesktopSyncServer(port, dir);
		System.out.println("desktop sync stand-in on port " + server.GetPort() + ", folder " + dir.getAbsolutePath());
		try {
			Announce(server.GetPort());
		} catch (IOException e) {
			System.out.println("not announced by multicast DNS: " + e);
		}
		server.run();
	}
}
