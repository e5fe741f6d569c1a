/*
 * Stand-in for the Dropbox SDK's API class, written for this project: only its metadata entry (a
 * file or a folder of the account), with the members the app uses. Built from the account
 * stand-in's metadata map (keys bytes, icon, is_dir, path, size, contents).
 */
package com.dropbox.client2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DropboxAPI {
    public static class Entry {
        /** Size in bytes. */
        public long bytes;
        /** Icon name. */
        public String icon;
        /** Is a folder. */
        public boolean isDir;
        /** Full path, "/" for the root, no trailing slash. */
        public String path;
        /** Readable size. */
        public String size;
        /** Children: a mutable list, never null. */
        public List contents = new ArrayList();
        private String displayName;

        public Entry(Map map) {
            // A null map gives an empty entry here, whereas the SDK's constructor reads the map
            // without such a check.
            if (map == null) {
                return;
            }
            Object bytes = map.get("bytes");
            this.bytes = bytes instanceof Number ? ((Number) bytes).longValue() : 0L;
            icon = (String) map.get("icon");
            isDir = Boolean.TRUE.equals(map.get("is_dir"));
            path = (String) map.get("path");
            size = (String) map.get("size");
            Object contents = map.get("contents");
            // The SDK sets contents to null when the map has none; here it stays an empty list.
            if (contents instanceof List) {
                for (Object child : (List) contents) {
                    this.contents.add(new Entry((Map) child));
                }
            }
        }

        /** The file name: the part of the path after the last slash. */
        public String fileName() {
            if (path == null) {
                return "";
            }
            return path.substring(path.lastIndexOf('/') + 1);
        }

        /** The parent path in the form of path: "" for the root, "/" for a top-level item. */
        public String parentPath() {
            if (path == null || path.equals("/") || path.isEmpty()) {
                return "";
            }
            int slash = path.lastIndexOf('/');
            return slash <= 0 ? "/" : path.substring(0, slash);
        }

        /** Sets the name shown for this entry. */
        public void setDisplayName(String name) {
            displayName = name;
        }

        @Override
        public String toString() {
            return displayName != null ? displayName : fileName();
        }
    }
}
