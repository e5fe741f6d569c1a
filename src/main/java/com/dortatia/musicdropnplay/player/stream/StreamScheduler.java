/*
 * Bridges the media player's HTTP requests to the stream session. A daemon acceptor thread takes
 * each loopback connection, parses its request head and posts the decoded url, key and range start
 * to the session's handler. This way openSession and stop run on the session's thread. start must
 * be called before requests can reach a session; close ends the acceptor loop.
 */
package com.dortatia.musicdropnplay.player.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * The local HTTP proxy the media player reads from. It accepts the player's connections on
 * 127.0.0.1 and hands each request, GET /<encoded track url>?<encoded key> with an optional
 * "Range: bytes=N-", to the session on the session's thread.
 */
public final class StreamScheduler {
	private final ServerSocket server;
	private StreamSession session;

	public StreamScheduler() throws IOException {
		// Port 0 lets the system choose a free port, read back by getPort. The socket accepts
		// connections only on the loopback address, with a backlog of 50.
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	public final int getPort() {
		return server.getLocalPort();
	}

	/** Starts accepting requests for session. */
	public final void start(StreamSession streamSession) {
		session = streamSession;
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				// Closing the server makes accept throw, and this check then ends the loop.
				while (!server.isClosed()) {
					Socket socket = null;
					try {
						socket = server.accept();
						accept(socket);
					} catch (IOException | RuntimeException e) {
						// the server was closed, or a socket failed or sent no request this proxy takes
						StreamSession.closeAll(socket, null, null, null, null);
					}
				}
			}
		}, "StreamScheduler");
		// A daemon thread, so the blocking accept does not keep the JVM running.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Reads the request head and posts it to the session; code is -1 without a Range header. */
	private void accept(final Socket socket) throws IOException {
		final InputStream input = socket.getInputStream();
		final OutputStream output = socket.getOutputStream();
		String target = null;
		int code = -1;
		for (String line = readLine(input); line != null && line.length() > 0; line = readLine(input)) {
			if (target == null) {
				// The request line's second word is the target: GET /a%2Fb?k1 HTTP/1.1 gives
				// /a%2Fb?k1. A line with no space throws, and the acceptor closes the socket.
				target = line.split(" ")[1];
			} else if (line.toLowerCase().startsWith("range:") && line.contains("bytes=")) {
				String range = line.substring(line.indexOf("bytes=") + 6);
				// "Range: bytes=4096-" gives 4096. A value without '-' or with non-digits throws,
				// and the socket is closed.
				code = Integer.parseInt(range.substring(0, range.indexOf('-')).trim());
			}
		}
		// A target without '?' has no key, so the connection is closed unanswered.
		int query = target == null ? -1 : target.indexOf('?');
		if (query < 0) {
			StreamSession.closeAll(socket, input, output, null, null);
			return;
		}
		// The leading '/' is dropped: /a%2Fb?k1 gives url a/b and key k1.
		final String url = URLDecoder.decode(target.substring(1, query), "UTF-8");
		final String key = URLDecoder.decode(target.substring(query + 1), "UTF-8");
		final int range = code;
		session.handler.post(new Runnable() {
			@Override
			public void run() {
				// The proxy answers Range requests for every stream, so each one can be resumed.
				session.openSession(socket, input, output, url, key, range, true);
			}
		});
	}

	/** One line of the request head, without its line end; null at the end of input. */
	private static String readLine(InputStream input) throws IOException {
		StringBuilder line = new StringBuilder();
		// Stops at '\n' and drops '\r', so both CRLF and bare LF line ends work; the empty line
		// after the head ends the caller's loop.
		for (int c = input.read(); c != '\n'; c = input.read()) {
			if (c < 0) {
				return line.length() > 0 ? line.toString() : null;
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	/** Stops the session's stream, on the session's thread. */
	public final void reset() {
		if (session != null) {
			session.handler.post(new Runnable() {
				@Override
				public void run() {
					session.stop();
				}
			});
		}
	}

	public final void close() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
