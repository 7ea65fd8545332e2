package com.zallario.plugins.shudian.downloads;

import android.net.Uri;

/**
 * The records of the app's own downloads, kept by DownloadProvider. The column names and status
 * values are those of android.app.DownloadManager.
 */
public final class Downloads {
	public static final String AUTHORITY = "com.zallario.plugins.shudian.downloads";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");
	public static final Uri ALL_DOWNLOADS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/all_downloads");

	static final String TABLE = "downloads";
	static final String _ID = "_id";
	static final String COLUMN_URI = "uri";
	static final String COLUMN_LOCAL_FILENAME = "local_filename";
	static final String COLUMN_DESCRIPTION = "description";
	static final String COLUMN_STATUS = "status";
	static final String COLUMN_TOTAL_SIZE = "total_size";
	static final String COLUMN_BYTES_SO_FAR = "bytes_so_far";

	private Downloads() {
	}
}
