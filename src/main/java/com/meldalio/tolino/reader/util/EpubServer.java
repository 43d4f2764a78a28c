package com.meldalio.tolino.reader.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

import org.readium.sdk.android.ManifestItem;

/**
 * Local HTTP server on the loopback interface that serves the content of the open EPUB3 package to
 * the reader page (GET only). Paths are relative to the package document; a leading package folder
 * or package id segment is accepted.
 */
public class EpubServer {

	private static final String TAG = EpubServer.class.getSimpleName();

	private static EpubServer instance;

	private final ServerSocket serverSocket;
	private volatile org.readium.sdk.android.Package mPackage;
	private Thread acceptThread;

	private EpubServer() throws IOException {
		// Port 0 lets the system choose a free port; 16 is the connection backlog.
		serverSocket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
	}

	public static synchronized EpubServer getInstance() {
		if (instance == null) {
			try {
				instance = new EpubServer();
			} catch (IOException e) {
				throw new IllegalStateException("cannot open the local EPUB server", e);
			}
		}
		return instance;
	}

	/**
	 * @return the port of the running server, or 0 while none runs
	 */
	public static synchronized int getPort() {
		return instance != null ? instance.getListeningPort() : 0;
	}

	public int getListeningPort() {
		return serverSocket.getLocalPort();
	}

	public void setPackage(org.readium.sdk.android.Package pckg) {
		mPackage = pckg;
	}

	public synchronized void startServer() {
		// Only the first call starts a thread; later calls return at once.
		if (acceptThread != null) {
			return;
		}
		acceptThread = new Thread("EpubServer") {
			@Override
			public void run() {
				// Requests are handled one at a time on this thread, so a slow client holds up the
				// next one.
				while (!serverSocket.isClosed()) {
					try {
						Socket socket = serverSocket.accept();
						try {
							serve(socket);
						} finally {
							socket.close();
						}
					} catch (IOException e) {
						// Closing the socket in stop makes accept throw; that expected IOException
						// is not logged.
						if (!serverSocket.isClosed()) {
							Log.e(TAG, "" + e.getMessage(), e);
						}
					} catch (RuntimeException e) {
						Log.e(TAG, "" + e.getMessage(), e);
					}
				}
			}
		};
		// Daemon, so this thread does not keep the process alive.
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public void stop() {
		synchronized (EpubServer.class) {
			// Only the current singleton is cleared, so stopping an older instance leaves a newer
			// one in place.
			if (instance == this) {
				instance = null;
			}
		}
		try {
			serverSocket.close();
		} catch (IOException e) {
			Log.e(TAG, "" + e.getMessage(), e);
		}
	}

	private void serve(Socket socket) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		String requestLine = reader.readLine();
		String line;
		while ((line = reader.readLine()) != null && line.length() > 0) {
			// headers are not used
		}
		OutputStream out = socket.getOutputStream();
		// A missing or malformed request line, or any method but GET, gets a 405 with an empty
		// body.
		String[] parts = requestLine != null ? requestLine.split(" ") : new String[0];
		if (parts.length < 2 || !"GET".equals(parts[0])) {
			respond(out, "405 Method Not Allowed", "text/plain", new byte[0]);
			return;
		}
		String path = parts[1];
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		path = URLDecoder.decode(path, "UTF-8");
		// For example, "/uuid/OPS/a%20b.html?t=1" has become "uuid/OPS/a b.html" by this point.
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		org.readium.sdk.android.Package pckg = mPackage;
		if (pckg == null) {
			respond(out, "404 Not Found", "text/plain", new byte[0]);
			return;
		}
		if (path.startsWith(pckg.getBasePath())) {
			path = path.substring(pckg.getBasePath().length());
		}
		byte[] content = pckg.getContent(path);
		// On a miss, the first segment (such as the package id in media URLs) is dropped and the
		// lookup is retried once: "uuid/text/c1.xhtml" becomes "text/c1.xhtml".
		if (content == null && path.indexOf('/') > 0) {
			path = path.substring(path.indexOf('/') + 1);
			content = pckg.getContent(path);
		}
		if (content == null) {
			respond(out, "404 Not Found", "text/plain", new byte[0]);
			return;
		}
		ManifestItem item = pckg.getManifestItem(path);
		// The content type comes from the manifest item of the final path; paths without one are
		// sent as application/octet-stream.
		respond(out, "200 OK", item != null ? item.getMediaType() : "application/octet-stream", content);
	}

	private static void respond(OutputStream out, String status, String mime, byte[] body) throws IOException {
		// Exact Content-Length plus Connection: close match the socket being closed after each
		// response.
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + mime + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("US-ASCII"));
		out.write(body);
		out.flush();
	}
}
