/*
 * Parses cdvfile URIs into a filesystem name and a path within that filesystem. It keeps the
 * original Uri, which toString returns unchanged.
 */
package com.zallario.plugins.cordovaPlugins.file;

import android.net.Uri;

public class LocalFilesystemURL {
    public static final String FILESYSTEM_PROTOCOL = "cdvfile";

    public final Uri uri;
    public final String fsName;
    public final String path;
    public final boolean isDirectory;

    private LocalFilesystemURL(Uri uri, String fsName, String fsPath, boolean isDirectory) {
        this.uri = uri;
        this.fsName = fsName;
        this.path = fsPath;
        this.isDirectory = isDirectory;
    }

    public static LocalFilesystemURL parse(Uri uri) {
        LocalFilesystemURL ret = null;
        if (FILESYSTEM_PROTOCOL.equals(uri.getScheme())) {
            String path = uri.getPath();
            if (path.length() < 1) return null;
            // Searching from index 1 skips the leading slash. A path with no second slash, such as
            // /persistent, has no filesystem-relative part and yields null.
            int firstSlashIdx = path.indexOf('/', 1);
            if (firstSlashIdx < 0) {
                return null;
            }
            String fsName = path.substring(1, firstSlashIdx);
            path = path.substring(firstSlashIdx);
            char lastChar = path.charAt(path.length() - 1);
            boolean isDir = lastChar == '/';
            ret = new LocalFilesystemURL(uri, fsName, path, isDir);
        }
        return ret;
    }

    public static LocalFilesystemURL parse(String uri) {
        return parse(Uri.parse(uri));
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
