package com.zallario.plugins.shudian.downloads;

import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_PAUSED;
import static android.app.DownloadManager.STATUS_PENDING;
import static android.app.DownloadManager.STATUS_RUNNING;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * The app's own download manager: like android.app.DownloadManager, but a download can be paused
 * and resumed. DownloadService does the downloads.
 */
public class DownloadManager {
	private ContentResolver mResolver;
	private Uri mBaseUri = Downloads.CONTENT_URI;

	/**
	 * @param packageName the app whose downloads these are; the records are the app's own
	 */
	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
	}

	public void setAccessAllDownloads(boolean accessAllDownloads) {
		mBaseUri = accessAllDownloads ? Downloads.ALL_DOWNLOADS_CONTENT_URI : Downloads.CONTENT_URI;
	}

	public long enqueue(Request request) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_URI, request.mUri.toString());
		values.put(Downloads.COLUMN_LOCAL_FILENAME, request.mDestination);
		values.put(Downloads.COLUMN_DESCRIPTION, request.mDescription);
		values.put(Downloads.COLUMN_STATUS, STATUS_PENDING);
		return ContentUris.parseId(mResolver.insert(mBaseUri, values));
	}

	/**
	 * The record of the query's download, with the columns bytes_so_far, total_size and status.
	 */
	public Cursor query(Query query) {
		return mResolver.query(mBaseUri, null, Downloads._ID + " = ?",
				new String[] { String.valueOf(query.mId) }, null);
	}

	/**
	 * Stops a pending or running download; the bytes it has stay.
	 */
	public void pauseDownload(long id) {
		setStatus(id, STATUS_PAUSED, STATUS_PENDING, STATUS_RUNNING);
	}

	/**
	 * Goes on with a paused or failed download from the bytes it has.
	 */
	public void resumeDownload(long id) {
		setStatus(id, STATUS_PENDING, STATUS_PAUSED, STATUS_FAILED);
	}

	/**
	 * The id of the download of that URL, or -1 when there is none.
	 */
	public long selectByUri(String url) {
		Cursor cursor = mResolver.query(mBaseUri, new String[] { Downloads._ID },
				Downloads.COLUMN_URI + " = ?", new String[] { url }, null);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}

	private void setStatus(long id, int status, int fromStatus, int orFromStatus) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_STATUS, status);
		mResolver.update(mBaseUri, values, Downloads._ID + " = ? AND " + Downloads.COLUMN_STATUS
				+ " IN (?, ?)", new String[] { String.valueOf(id), String.valueOf(fromStatus),
				String.valueOf(orFromStatus) });
	}

	public static class Request {
		private Uri mUri;
		private String mDestination;
		private String mDescription;

		public Request(Uri uri) {
			mUri = uri;
		}

		/**
		 * Saves the download as subPath in the folder dirType of external storage.
		 */
		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			mDestination = new File(new File(Environment.getExternalStorageDirectory(), dirType),
					subPath).getPath();
			return this;
		}

		public Request setDescription(String description) {
			mDescription = description;
			return this;
		}
	}

	public static class Query {
		private long mId;

		public Query setFilterById(long id) {
			mId = id;
			return this;
		}
	}
}
