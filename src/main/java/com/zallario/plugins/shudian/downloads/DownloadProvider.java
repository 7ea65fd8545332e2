/*
 * Stores download records in one SQLite table in downloads.db and serves them through the
 * ContentProvider calls. Query, insert, update and delete ignore the URI they get, so both
 * download URIs reach the same table. Each insert, and each update or delete that changes a row,
 * notifies observers on both URIs. That notification is how DownloadService learns that a record
 * was added or its status changed.
 */
package com.zallario.plugins.shudian.downloads;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the download records; every change is notified on CONTENT_URI and
 * ALL_DOWNLOADS_CONTENT_URI. Both URIs reach the same records.
 */
public class DownloadProvider extends ContentProvider {
	/**
	 * Built in onCreate; SQLiteOpenHelper only opens or creates the database file on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs only when downloads.db does not exist yet. total_size starts at -1, meaning
				// unknown, and bytes_so_far at 0, until DownloadService writes real values.
				db.execSQL("CREATE TABLE " + Downloads.TABLE + " (" + Downloads._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + Downloads.COLUMN_URI + " TEXT, "
						+ Downloads.COLUMN_LOCAL_FILENAME + " TEXT, " + Downloads.COLUMN_DESCRIPTION
						+ " TEXT, " + Downloads.COLUMN_STATUS + " INTEGER, " + Downloads.COLUMN_TOTAL_SIZE
						+ " INTEGER DEFAULT -1, " + Downloads.COLUMN_BYTES_SO_FAR + " INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return mOpenHelper.getReadableDatabase().query(Downloads.TABLE, projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(Downloads.TABLE, null, values);
		notifyChange();
		// The returned URI always uses CONTENT_URI, whatever URI was passed;
		// DownloadManager.enqueue parses the id back out of it.
		return ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(Downloads.TABLE, values, selection,
				selectionArgs);
		// A pause or resume whose status condition matched no row returns 0 and wakes no observer.
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(Downloads.TABLE, selection,
				selectionArgs);
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Both URIs are notified because observers may register on either one; DownloadService listens
	 * on ALL_DOWNLOADS_CONTENT_URI.
	 */
	private void notifyChange() {
		ContentResolver resolver = getContext().getContentResolver();
		resolver.notifyChange(Downloads.CONTENT_URI, null);
		resolver.notifyChange(Downloads.ALL_DOWNLOADS_CONTENT_URI, null);
	}
}
