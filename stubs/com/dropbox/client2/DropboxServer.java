/*
 * Stand-in for the Dropbox account and its servers, written for this project: serves a folder of
 * this machine over HTTP on 127.0.0.1 as the account. GET /account checks the token pair,
 * /metadata?path= gives a file or folder (with its children) as JSON, /media?path= gives a link
 * to the bytes of a file, and /file/<id>/<name> serves them, with Range (like Dropbox's media links,
 * a link ends with the file's name: the tag fetch picks its reader by it). Started by the tests and the
 * start command, never by the app, which reaches it through DropboxClient.
 */
package com.dropbox.client2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DropboxServer {
    private final File folder;
    private final String authorization;
    private final Map<String, File> links = new ConcurrentHashMap<>();
    private ServerSocket server;

    public DropboxServer(File folder, String token, String secret) {
        this.folder = folder.getAbsoluteFile();
        this.authorization = authorization(token, secret);
    }

    /** The Authorization header value that carries a token pair. */
    static String authorization(String token, String secret) {
        try {
            return "OAuth " + URLEncoder.encode(token, "UTF-8") + "&" + URLEncoder.encode(secret, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Listens on a free port of 127.0.0.1; each request is answered on its own thread. */
    public void start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket), "dropbox-request");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "dropbox-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getHost() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            String[] request = String.valueOf(in.readLine()).split(" ");
            String auth = null;
            long from = 0;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("authorization:")) {
                    auth = line.substring(14).trim();
                } else if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String start = lower.substring(lower.indexOf("bytes=") + 6);
                    from = Long.parseLong(start.substring(0, start.indexOf('-')).trim());
                }
            }
            OutputStream out = s.getOutputStream();
            String target = request.length > 1 ? request[1] : "/";
            int query = target.indexOf('?');
            String route = query < 0 ? target : target.substring(0, query);
            if (route.startsWith("/file/")) {
                sendFile(out, links.get(route.substring(6)), from);
                return;
            }
            if (!authorization.equals(auth)) {
                send(out, 401, "{\"error\": \"token pair refused\"}");
                return;
            }
            String path = query < 0 ? "/" : URLDecoder.decode(target.substring(query + 1).replaceFirst("^path=", ""), "UTF-8");
            File file = new File(folder, path);
            if (route.equals("/account")) {
                send(out, 200, new JSONObject().put("root", folder.getName()).toString());
            } else if (!file.exists() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                send(out, 404, "{\"error\": \"no such path\"}");
            } else if (route.equals("/metadata")) {
                path = path.replaceAll("/+$", "");
                JSONObject entry = entry(file, path.isEmpty() ? "/" : path);
                if (file.isDirectory()) {
                    JSONArray contents = new JSONArray();
                    File[] children = file.listFiles();
                    Arrays.sort(children);
                    for (File child : children) {
                        contents.put(entry(child, path + "/" + child.getName()));
                    }
                    entry.put("contents", contents);
                }
                send(out, 200, entry.toString());
            } else if (route.equals("/media") && file.isFile()) {
                String id = UUID.randomUUID() + "/" + URLEncoder.encode(file.getName(), "UTF-8");
                // Each media request adds a new link that stays valid until the server stops,
                // unlike Dropbox's media links, which expire.
                links.put(id, file);
                send(out, 200, new JSONObject().put("url", getHost() + "/file/" + id).toString());
            } else {
                send(out, 404, "{\"error\": \"not a file\"}");
            }
        } catch (IOException | JSONException | RuntimeException e) {
            // the client went away or sent a request this stand-in does not take
        }
    }

    /** One entry's metadata: its path in the account, sizes, icon. */
    private static JSONObject entry(File file, String path) throws JSONException {
        long bytes = file.isDirectory() ? 0 : file.length();
        String name = file.getName().toLowerCase(Locale.US);
        String icon = file.isDirectory() ? "folder"
                : name.endsWith(".mp3") || name.endsWith(".m4a") ? "page_white_sound" : "page_white";
        // Entries carry only path, is_dir, bytes, size and icon, while Dropbox's metadata also has
        // fields such as rev and modified.
        return new JSONObject().put("path", path).put("is_dir", file.isDirectory())
                .put("bytes", bytes).put("size", readableSize(bytes)).put("icon", icon);
    }

    private static String readableSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " bytes";
        }
        double size = bytes / 1024.0;
        String unit = "KB";
        if (size >= 1024) {
            size /= 1024;
            unit = size >= 1024 ? "GB" : "MB";
            size = size >= 1024 ? size / 1024 : size;
        }
        return String.format(Locale.US, "%.1f %s", size, unit);
    }

    private static void send(OutputStream out, int status, String json) throws IOException {
        byte[] body = json.getBytes("UTF-8");
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json"
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
        out.write(body);
        out.flush();
    }

    /** The file's bytes from offset from: 206 with Content-Range when from > 0. */
    private static void sendFile(OutputStream out, File file, long from) throws IOException {
        if (file == null) {
            send(out, 404, "{\"error\": \"no such link\"}");
            return;
        }
        try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
            long length = data.length();
            String head = from > 0 ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + (length - 1) + "/" + length
                    : "HTTP/1.1 200 OK";
            out.write((head + "\r\nContent-Type: audio/mpeg\r\nAccept-Ranges: bytes\r\nContent-Length: " + (length - from)
                    + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
            data.seek(from);
            byte[] buffer = new byte[65536];
            for (int n; (n = data.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            out.flush();
        }
    }
}
