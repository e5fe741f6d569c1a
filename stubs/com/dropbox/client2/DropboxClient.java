/*
 * Stand-in for the Dropbox SDK's client (the API object with its signed-in session), written for
 * this project: it talks to DropboxServer, the account's stand-in, over HTTP. Only the calls the
 * app's Settings makes: sign in with a token pair, folder metadata, media links.
 */
package com.dropbox.client2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call goes to the host given at construction instead of Dropbox's servers. Each call
 * carries the one Authorization value that authenticate sets, so authenticate must run first. Any
 * status other than 200 becomes an IOException.
 */
public class DropboxClient {
    private final String host;
    private String authorization;

    /** host: the account's address, like "http://127.0.0.1:PORT". */
    public DropboxClient(String host) {
        this.host = host;
    }

    /** Signs in; later calls carry the pair. False when the account refuses it. */
    public boolean authenticate(String token, String secret) throws IOException {
        authorization = DropboxServer.authorization(token, secret);
        HttpURLConnection conn = open("/account");
        try {
            return conn.getResponseCode() == 200;
        } finally {
            conn.disconnect();
        }
    }

    /** The entry at path; a folder comes with its children. */
    public DropboxAPI.Entry metadata(String path) throws IOException {
        return new DropboxAPI.Entry(toMap(call("/metadata?path=" + URLEncoder.encode(path, "UTF-8"))));
    }

    /** A link that serves the bytes of the file at path (with Range) without signing in. */
    public String media(String path) throws IOException {
        try {
            return call("/media?path=" + URLEncoder.encode(path, "UTF-8")).getString("url");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private HttpURLConnection open(String target) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(host + target).openConnection();
        conn.setRequestProperty("Authorization", authorization);
        return conn;
    }

    private JSONObject call(String target) throws IOException {
        HttpURLConnection conn = open(target);
        try {
            if (conn.getResponseCode() != 200) {
                throw new IOException("status " + conn.getResponseCode() + " for " + target);
            }
            try (InputStream in = conn.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            conn.disconnect();
        }
    }

    /** The metadata map DropboxAPI.Entry takes: contents become a list of maps. */
    private static Map toMap(JSONObject json) throws IOException {
        Map map = new HashMap();
        try {
            for (Iterator keys = json.keys(); keys.hasNext();) {
                String key = (String) keys.next();
                Object value = json.get(key);
                if (value instanceof JSONArray) {
                    List list = new ArrayList();
                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                        list.add(toMap(((JSONArray) value).getJSONObject(i)));
                    }
                    value = list;
                }
                map.put(key, value);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return map;
    }
}
