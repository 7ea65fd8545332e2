/*
 * Runs the downloads recorded by DownloadProvider. On each start command and each change
 * notification it queries the pending records and starts one thread for every id not already in
 * mRunning. Each thread streams its URL into the record's local file and writes status, total size
 * and bytes so far back to the provider. Pausing is done by another caller changing the status;
 * the copy loop checks it before each block it writes. When a thread ends it rescans, so a
 * download resumed while it was stopping is picked up again.
 */
package com.zallario.plugins.shudian.downloads;

import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_PAUSED;
import static android.app.DownloadManager.STATUS_PENDING;
import static android.app.DownloadManager.STATUS_RUNNING;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads every pending record of DownloadProvider, each in a thread of its own. A download
 * that has bytes goes on from them (HTTP Range); a paused one stops at its next block.
 */
public class DownloadService extends Service {
	/**
	 * Ids that have a live thread. add returning false keeps a second thread off the same download
	 * when notifications come close together. It is synchronized because observer callbacks and
	 * download threads both touch it.
	 */
	private final Set<Long> mRunning = Collections.synchronizedSet(new HashSet<Long>());

	private final ContentObserver mObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			startPending();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		getContentResolver().registerContentObserver(Downloads.ALL_DOWNLOADS_CONTENT_URI, true,
				mObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startPending();
		// START_STICKY lets the system recreate the service after it is killed; the next
		// onStartCommand rescans the pending records.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(mObserver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void startPending() {
		Cursor cursor = getContentResolver().query(Downloads.ALL_DOWNLOADS_CONTENT_URI,
				new String[] { Downloads._ID, Downloads.COLUMN_URI, Downloads.COLUMN_LOCAL_FILENAME },
				Downloads.COLUMN_STATUS + " = ?", new String[] { String.valueOf(STATUS_PENDING) }, null);
		try {
			while (cursor.moveToNext()) {
				final long id = cursor.getLong(0);
				final String url = cursor.getString(1);
				final File file = new File(cursor.getString(2));
				if (mRunning.add(id)) {
					new Thread() {
						@Override
						public void run() {
							try {
								download(id, url, file);
							} finally {
								mRunning.remove(id);
								// resumed while this thread was stopping
								startPending();
							}
						}
					}.start();
				}
			}
		} finally {
			cursor.close();
		}
	}

	private void download(long id, String url, File file) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// The bytes already in the file are the resume point sent in the Range header.
			long current = file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (current > 0) {
				conn.setRequestProperty("Range", "bytes=" + current + "-");
			}
			int code = conn.getResponseCode();
			// A 206 response continues the file. A 200 response carries the whole body, so current
			// is reset and the file is rewritten from zero.
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			if (code != HttpURLConnection.HTTP_OK && !append) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			if (!append) {
				current = 0;
			}
			// total_size is the offset plus the remaining length. For example, 1000 bytes on disk
			// and a 206 response with 4000 bytes give 5000; an unknown length stores -1.
			long length = conn.getContentLengthLong();
			update(id, STATUS_RUNNING, length < 0 ? -1 : current + length, current);
			in = conn.getInputStream();
			out = new FileOutputStream(file, append);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				// This costs one provider query per block of up to 8192 bytes. On a pause it
				// returns and leaves the status as the pausing caller set it; the file keeps what
				// was already written.
				if (getStatus(id) == STATUS_PAUSED) {
					return;
				}
				out.write(buffer, 0, len);
				current += len;
				ContentValues values = new ContentValues();
				values.put(Downloads.COLUMN_BYTES_SO_FAR, current);
				updateValues(id, values);
			}
			out.flush();
			update(id, STATUS_SUCCESSFUL, current, current);
		} catch (IOException e) {
			e.printStackTrace();
			// A download already marked paused, or whose record is gone, is left alone rather than
			// marked failed.
			if (getStatus(id) != STATUS_PAUSED) {
				ContentValues values = new ContentValues();
				values.put(Downloads.COLUMN_STATUS, STATUS_FAILED);
				updateValues(id, values);
			}
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void update(long id, int status, long totalSize, long bytesSoFar) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_STATUS, status);
		values.put(Downloads.COLUMN_TOTAL_SIZE, totalSize);
		values.put(Downloads.COLUMN_BYTES_SO_FAR, bytesSoFar);
		updateValues(id, values);
	}

	private void updateValues(long id, ContentValues values) {
		getContentResolver().update(Downloads.ALL_DOWNLOADS_CONTENT_URI, values,
				Downloads._ID + " = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * The download's status; a download whose record is gone counts as paused, so it stops.
	 */
	private int getStatus(long id) {
		Cursor cursor = getContentResolver().query(Downloads.ALL_DOWNLOADS_CONTENT_URI,
				new String[] { Downloads.COLUMN_STATUS }, Downloads._ID + " = ?",
				new String[] { String.valueOf(id) }, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : STATUS_PAUSED;
		} finally {
			cursor.close();
		}
	}
}
