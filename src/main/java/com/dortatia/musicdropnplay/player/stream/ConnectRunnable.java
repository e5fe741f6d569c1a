/*
 * Runs one connect attempt off the session thread and reports back by posting a task to the
 * session's handler. On success the task carries the opened or given connection; otherwise a
 * closing task is posted. The player's socket, streams and file are kept as fields so those posted
 * tasks can reach them. The status line and headers go to the player before any payload, so the
 * later transfer only writes body bytes.
 */
package com.dortatia.musicdropnplay.player.stream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens the source of a stream on the reader worker and answers the player's request with the
 * HTTP status line and headers. State 0 opens the track url, 1 reads a cache file and 2 a hybrid
 * file whose tail comes from the adopted connection. Both files start with the serialized key.
 */
final class ConnectRunnable implements Runnable {
	/** Read timeout of a track connection; each one that passes counts as a retry. */
	static final int READ_TIMEOUT = 10000;
	final StreamSession owner;
	final Socket socket;
	final InputStream inputStream;
	final OutputStream outputStream;
	final FileInputStream fileInput;
	private final URLConnection connection;
	private final int state;
	private final String url;
	/**
	 * Range start asked by the player, -1 when the request had no Range header; only a value above
	 * 0 is treated as a range.
	 */
	private final int code;
	private final long fileLength;

	ConnectRunnable(StreamSession session, URLConnection conn, int streamState, String trackUrl, int range,
			FileInputStream file, long length, OutputStream output, Socket player, InputStream input) {
		owner = session;
		connection = conn;
		state = streamState;
		url = trackUrl;
		code = range;
		fileInput = file;
		fileLength = length;
		outputStream = output;
		socket = player;
		inputStream = input;
	}

	@Override
	public final void run() {
		if (state == 0) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setReadTimeout(READ_TIMEOUT);
				if (code > 0) {
					// Open-ended range: code 4096 gives bytes=4096-, so the server sends from that
					// byte to the end.
					conn.setRequestProperty("Range", "bytes=" + code + "-");
				}
				int status = conn.getResponseCode();
				// Only 200 and 206 are accepted; any other status takes the failure path, and the
				// opened connection goes with the closing task.
				if (status != 200 && status != 206) {
					throw new IOException("status " + status);
				}
				String range = conn.getHeaderField("Content-Range");
				// The server's own status, length and Content-Range are passed on, so a 206 from
				// the server reaches the player as a 206.
				answer(status, conn.getContentLength(), range);
				owner.handler.post(new ConnectionRunnable(this, conn));
			} catch (IOException e) {
				owner.handler.post(conn == null ? new ClosingRunnable(this) : new ClosingConnectionRunnable(this, conn));
			}
		} else {
			try {
				// The header ends where the payload starts, so reading it positions the file.
				Object[] header = StreamSession.readSaverFile(fileInput);
				if (header == null) {
					throw new IOException("no cache header");
				}
				if (state == 2) {
					// State 2 answers 200 with the content length the adopted connection
					// announced.
					answer(200, connection.getContentLength(), null);
				} else {
					// header[1] is subtracted as the header's size: a 1100-byte file with 100 at
					// header[1] has a 1000-byte payload.
					long payload = fileLength - (Integer) header[1];
					if (code > 0) {
						fileInput.skip(code);
						// With code 400 and that payload, 400 bytes are skipped and the player
						// gets 206, length 600, range bytes 400-999/1000.
						answer(206, payload - code, "bytes " + code + "-" + (payload - 1) + "/" + payload);
					} else {
						answer(200, payload, null);
					}
				}
				owner.handler.post(new ConnectedTask(this, connection));
			} catch (IOException e) {
				// A failed hybrid stream also passes the adopted connection along, so the closing
				// task can reach it.
				owner.handler.post(state == 2 ? new ClosingStreamRunnable(this, connection) : new ClosingRunnable(this));
			}
		}
	}

	/** Writes the status line and headers of the answer to the player. */
	private void answer(int status, long length, String range) throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(status == 206 ? " Partial Content" : " OK");
		// Connection: close means one request per socket; the body ends when the socket is closed.
		head.append("\r\nAccept-Ranges: bytes\r\nConnection: close\r\n");
		// A negative length, as getContentLength gives when the length is unknown, leaves out
		// Content-Length.
		if (length >= 0) {
			head.append("Content-Length: ").append(length).append("\r\n");
		}
		if (range != null) {
			head.append("Content-Range: ").append(range).append("\r\n");
		}
		outputStream.write(head.append("\r\n").toString().getBytes("US-ASCII"));
		outputStream.flush();
	}
}
