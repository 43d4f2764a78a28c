/*
 * Runs an HTTP server bound to the loopback address that passes every request, whatever its path,
 * to one handler. setRequestHandler must be called before start, because each connection's worker
 * thread calls the HttpService it builds. start launches one accept thread. That thread binds each
 * accepted socket into a connection, adds it to the shared connections list and gives it its own
 * worker thread. reset closes every tracked connection but leaves the accept loop running.
 * shutdown clears running, resets, then closes the server socket so that accept fails and the loop
 * ends.
 */
package de.meldalio.tolino.audio.player;

import com.meldalio.commons.logger.Logger;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A small HTTP server on the loopback address that hands every request to one request handler
 * (the media player fetches its data from it). Port 0 takes a free port; getPort() tells which.
 */
public class BaseStreamer {

	private final ServerSocket serverSocket;
	private final HttpParams params = new BasicHttpParams();
	private final List<DefaultHttpServerConnection> connections = new ArrayList<DefaultHttpServerConnection>();
	private HttpService httpService;
	private Thread acceptThread;
	private volatile boolean running;

	public BaseStreamer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
	}

	protected void setRequestHandler(HttpRequestHandler handler) {
		BasicHttpProcessor processor = new BasicHttpProcessor();
		processor.addInterceptor(new ResponseDate());
		processor.addInterceptor(new ResponseContent());
		processor.addInterceptor(new ResponseConnControl());
		HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
		// The pattern "*" matches every request URI, so the one handler sees all paths.
		registry.register("*", handler);
		httpService = new HttpService(processor, new DefaultConnectionReuseStrategy(),
				new DefaultHttpResponseFactory());
		httpService.setParams(params);
		httpService.setHandlerResolver(registry);
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void start() {
		running = true;
		acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						Socket socket = serverSocket.accept();
						serve(socket);
					} catch (IOException e) {
						// After shutdown closes the socket, accept throws; checking running keeps
						// that expected exception out of the log.
						if (running) {
							Logger.e(e);
						}
					}
				}
			}
		}, "audio-streamer");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	private void serve(Socket socket) throws IOException {
		final DefaultHttpServerConnection connection = new DefaultHttpServerConnection();
		connection.bind(socket, params);
		// The accept thread, each worker and reset all touch connections, so every access holds
		// its lock.
		synchronized (connections) {
			connections.add(connection);
		}
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A kept-alive connection serves several requests in turn until the client
					// closes it, reset shuts it down or running turns false.
					while (running && connection.isOpen()) {
						httpService.handleRequest(connection, new BasicHttpContext());
					}
				} catch (Exception e) {
					// the player closed the connection or the streamer was reset
				} finally {
					synchronized (connections) {
						connections.remove(connection);
					}
					closeQuietly(connection);
				}
			}
		}, "audio-streamer-connection");
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Drops the open connections, so nothing of the previous source is served any more.
	 */
	public void reset() {
		List<DefaultHttpServerConnection> open;
		synchronized (connections) {
			// Copies and clears under the lock, then closes outside it, so no I/O happens while
			// the lock is held; the failing workers then find nothing left to remove.
			open = new ArrayList<DefaultHttpServerConnection>(connections);
			connections.clear();
		}
		for (DefaultHttpServerConnection connection : open) {
			closeQuietly(connection);
		}
	}

	public void shutdown() {
		// Cleared first so the accept loop stops, and the exception from the closed socket goes
		// unlogged.
		running = false;
		reset();
		try {
			serverSocket.close();
		} catch (IOException e) {
			Logger.e(e);
		}
	}

	private static void closeQuietly(DefaultHttpServerConnection connection) {
		try {
			connection.shutdown();
		} catch (IOException ignore) {
			// already closed
		}
	}
}
