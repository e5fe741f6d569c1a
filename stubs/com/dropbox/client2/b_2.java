/*
 * Stand-in for the Dropbox SDK's metadata entry (a file or a folder of the account), written for
 * this project: only the members the app uses. Built from the account stand-in's metadata map
 * (keys bytes, icon, is_dir, path, size, contents).
 */
package com.dropbox.client2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class b_2 {
    /** Size in bytes. */
    public long a;
    /** Icon name. */
    public String b;
    /** Is a folder. */
    public boolean c;
    /** Full path, "/" for the root, no trailing slash. */
    public String d;
    /** Readable size. */
    public String e;
    /** Children: a mutable list, never null. */
    public List f = new ArrayList();
    private String displayName;

    public b_2(Map map) {
        if (map == null) {
            return;
        }
        Object bytes = map.get("bytes");
        a = bytes instanceof Number ? ((Number) bytes).longValue() : 0L;
        b = (String) map.get("icon");
        c = Boolean.TRUE.equals(map.get("is_dir"));
        d = (String) map.get("path");
        e = (String) map.get("size");
        Object contents = map.get("contents");
        if (contents instanceof List) {
            for (Object child : (List) contents) {
                f.add(new b_2((Map) child));
            }
        }
    }

    /** The file name: the part of the path after the last slash. */
    public String a() {
        if (d == null) {
            return "";
        }
        return d.substring(d.lastIndexOf('/') + 1);
    }

    /** The parent path in the form of d: "" for the root, "/" for a top-level item. */
    public String b() {
        if (d == null || d.equals("/") || d.isEmpty()) {
            return "";
        }
        int slash = d.lastIndexOf('/');
        return slash <= 0 ? "/" : d.substring(0, slash);
    }

    /** Sets the name shown for this entry. */
    public void a(String name) {
        displayName = name;
    }

    @Override
    public String toString() {
        return displayName != null ? displayName : a();
    }
}
