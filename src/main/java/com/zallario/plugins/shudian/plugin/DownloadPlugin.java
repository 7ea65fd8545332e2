/*
 * Connects JavaScript to a download manager. initialize builds a shared static DownloadManager,
 * starts DownloadService and registers an observer on the all-downloads provider URI. The
 * "download" action parses a JSON string holding id and url on a pool thread. If that URL already
 * has a download record, the record is either reported as complete or resumed; otherwise any old
 * file is deleted and a new request is enqueued. Every provider change then calls onChange, which
 * queries the tracked downloadId and streams progress JSON through the kept callback. "pause" sets
 * downloadId to -1, which stops that reporting.
 */
package com.zallario.plugins.shudian.plugin;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.zallario.ebook.yeeyans.YDSYH131Activity;
import com.zallario.plugins.shudian.downloads.DownloadManager;
import com.zallario.plugins.shudian.downloads.DownloadService;
import com.zallario.plugins.shudian.downloads.Downloads;
import com.zallario.plugins.shudian.utils.Task;
import com.zallario.plugins.tool.Util;
import com.zallario.plugins.update.FileOperations;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadPlugin extends CordovaPlugin {
	public static final String ACTION_DOWNLOAD = "download";
	public static final String ACTION_PAUSE = "pause";
	public static final String ACTION_CONTINUE = "downloadContinue";
	public static final String ACTION_BACK = "back";
	public static final String ACTION_CHECK = "check";
	public static final String ACTION_GETINFO = "getInfo";
	public static final String ACTION_LOGIN = "login";
	public static final String ACTION_INSTALL = "install";
	public static final String ACTION_INIT = "init";
	public static final String ACTION_DOWNLOADALL = "downloadAll";
	public static final String ACTION_RUNAPP = "runApp";
	/**
	 * Last percentage sent to JavaScript; it keeps showDownloadProcess from repeating the same
	 * value on every provider change.
	 */
	int progress = 0;
	public static DownloadManager mDownloadManager;
	/**
	 * Static and shared by all instances; -1 means no download is tracked, and onChange skips its
	 * query then.
	 */
	public static long downloadId;
	private HttpURLConnection conn;
	public static boolean pauseFlag = true;

	/**
	 * Set only by the download action, so the observer's progress and errors go to the most recent
	 * download call.
	 */
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, final JSONArray data,
			final CallbackContext callbackContext) {
		boolean flag = true;
		if (ACTION_DOWNLOAD.equals(action)) {
			this.callbackContext = callbackContext;
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					cordova.getThreadPool().execute(new Runnable() {

						@Override
						public void run() {
							try {
								String strData = data.getString(0);
								JSONObject jsonObject = new JSONObject(strData);
								String spBookId = jsonObject.getString("id");
								String httpUrl = jsonObject.getString("url");
								long currDownloadId = mDownloadManager
										.selectByUri(httpUrl);
								// A positive id from selectByUri means this URL already has a
								// record, which is reused instead of starting a second download.
								if (currDownloadId > 0) {
									downloadId = currDownloadId;
									// A true result means the file is already fully downloaded and
									// completion has been reported, so nothing is resumed.
									boolean errorflag = errorPauseProcess(downloadId);
									if (!errorflag) {
										mDownloadManager
												.resumeDownload(currDownloadId);
									}
								} else {
									isBookFileExists(httpUrl, spBookId);
									startDownload(httpUrl, spBookId);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Pauses whatever id downloadId holds at this moment, which may be
								// the one set just above.
								mDownloadManager.pauseDownload(downloadId);
								callbackContext.error("下载失败");
							}
						}
					});
				} else {
					flag = false;
					callbackContext.error("SD卡不存在，请检查后重试");
				}
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
				callbackContext.error("下载失败");
			}
		} else if (ACTION_PAUSE.equals(action)) {
			try {
				mDownloadManager.pauseDownload(downloadId);
				// Resetting to -1 after the pause stops onChange from pushing more progress for
				// this download.
				downloadId = -1;
				callbackContext.success("paused");
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
				callbackContext.error("暂停失败，或者是URL有相同");
			}
		} else if (ACTION_CONTINUE.equals(action)) {
		}
		return flag;
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		System.out.println("初始化");
		mDownloadManager = new DownloadManager(cordova.getActivity()
				.getApplicationContext().getContentResolver(), cordova
				.getActivity().getApplicationContext().getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
		startDownloadService();
		// With notifyForDescendants set to true, changes to individual download rows under this
		// URI also fire onChange.
		cordova.getActivity()
				.getContentResolver()
				.registerContentObserver(
						Downloads.ALL_DOWNLOADS_CONTENT_URI, true,
						mContentObserver);
		super.initialize(cordova, webView);
	}
	/**
	 * Field initializers run during construction, so the observer exists before initialize
	 * registers it.
	 */
	private MyContentObserver mContentObserver = new MyContentObserver();

	public YDSYH131Activity getActivity() {
		return activity;
	}

	public void setActivity(YDSYH131Activity activity) {
		this.activity = activity;
	}

	private YDSYH131Activity activity;

	private void startDownloadService() {
		Intent intent = new Intent();

		// Needs YDSYH131Activity.activity to be set already; the service is started from that
		// static activity, not from cordova.getActivity().
		intent.setClass(YDSYH131Activity.activity, DownloadService.class);
		YDSYH131Activity.activity.startService(intent);
	}

	private void startDownload(String httpUrl, String spBookId) {
		// 自己设置下载路径
		String fileName = httpUrl.substring(httpUrl.lastIndexOf("/") + 1);
		Uri srcUri = Uri.parse(httpUrl);
		File destFileParent = new File(Environment.getExternalStorageDirectory()
				+ "/temp/" + spBookId);
		if (!destFileParent.exists()) {
			destFileParent.mkdirs();
		}
		DownloadManager.Request request = new DownloadManager.Request(srcUri);
		// The file goes under /temp/<bookId>, and the book id is also stored as the request
		// description.
		request.setDestinationInExternalPublicDir("/temp/" + spBookId, fileName);
		request.setDescription(spBookId);
		// 这步做完之后就会开始下载，然后查询下载进度即可
		downloadId = mDownloadManager.enqueue(request);
	}

	/**
	 * Opens a connection with 3-second connect and read timeouts and keeps it in conn. Failures
	 * are logged and sent to the callback rather than rethrown.
	 */
	public synchronized void setConnection(String httpUrl) throws Exception {
		try {
			URL url = new URL(httpUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
		} catch (ConnectTimeoutException e) {
			System.out.println("连接超时");
			callbackContext.error("连接超时");
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("连接错误");
			callbackContext.error("连接超时");
			e.printStackTrace();
		}
	}

	/**
	 * 实时检查错误中下载的
	 * */
	private boolean errorPauseProcess(long downloadId) throws Exception {
		// Reads bytes_so_far and total_size for the id. Equal sizes mean the download is done: it
		// sends 100, closes the callback with NO_RESULT and keepCallback false, and returns true.
		// A missing row or an unfinished download returns false. Exceptions are rethrown after
		// logging, and the cursor is always closed.
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor cursor = null;
		try {
			cursor = mDownloadManager.query(query);
			if (cursor != null && cursor.moveToFirst()) {
				long currSize = cursor.getLong(cursor
						.getColumnIndexOrThrow("bytes_so_far"));
				// 获取文件总大小
				long fileSize = cursor
						.getLong(cursor
								.getColumnIndex("total_size"));
				// 计算已下载的百分比
				int pro = (int) ((currSize * 100) / fileSize);
				System.out.println("当前下载进度为 " + pro + "%");
				// 查看当前下载状态
				int status = cursor.getInt(cursor
						.getColumnIndex("status"));
				System.out.println("下载状态值：" + status);
				status = cursor.getInt(cursor
						.getColumnIndex("status"));
				// Completion is judged by byte counts alone; the status read above is only
				// printed.
				if (currSize == fileSize) {
					System.out.println("错误下载完成");
					informProgress(100, currSize, fileSize);
					PluginResult result = new PluginResult(
							PluginResult.Status.NO_RESULT);
					result.setKeepCallback(false);
					callbackContext.sendPluginResult(result);
					return true;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	private void showDownloadProcess(long downloadId) throws Exception {
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor cursor = null;
		try {
			cursor = mDownloadManager.query(query);
			if (cursor != null && cursor.moveToFirst()) {
				long currSize = cursor.getLong(cursor
						.getColumnIndexOrThrow("bytes_so_far"));
				// 获取文件总大小
				long fileSize = cursor
						.getLong(cursor
								.getColumnIndex("total_size"));
				// 需要文件大小三倍的SD卡空间(MB)
				long neededSize = 3 * fileSize / (1024 * 1024);
				long sdSize = Util.getSDcardSize();
				if (neededSize <= sdSize) {
					System.out.println("当前已下载 " + currSize + "字节");
					System.out.println("当前文件大小为 " + fileSize + "字节");
					// 计算已下载的百分比
					int pro = (int) ((currSize * 100) / fileSize);
					System.out.println("当前下载进度为 " + pro + "%");
					int status = cursor.getInt(cursor
							.getColumnIndex("status"));
					System.out.println("下载状态值：" + status);
					status = cursor.getInt(cursor
							.getColumnIndex("status"));
					
					// Progress is sent only when the percentage has changed and lies strictly
					// between 0 and 100, e.g. 40 then 41 is sent. A value of 0 or 100 falls to the
					// else branch, where a successful status sends 100 and closes the callback.
					if (progress != pro && (pro < 100 && pro > 0)) {
						informProgress(pro, currSize, fileSize);
						progress = pro;
					} else {
						// 下载成功
						if (status == android.app.DownloadManager.STATUS_SUCCESSFUL) {
							System.out.println("下载完成");
							informProgress(100, currSize, fileSize);
							PluginResult result = new PluginResult(
									PluginResult.Status.NO_RESULT);
							result.setKeepCallback(false);
							callbackContext.sendPluginResult(result);
						}
					}
				} else {
					// With too little space, the download is paused and the error message states
					// the MB needed.
					mDownloadManager.pauseDownload(downloadId);
					callbackContext.error("SD卡需要"
							+ ( 3 * fileSize / (1024 * 1024))
							+ "M空间才能下载该本小说!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Sends {"progress","fileSize","currSize"} as an OK result with keepCallback set to true, so
	 * the JavaScript callback stays open for later updates. It returns pro.
	 */
	private int informProgress(int pro, long currSize, long fileSize)
			throws Exception {
		try {
			JSONObject data = new JSONObject();
			data.put("progress", pro);
			data.put("fileSize", fileSize);
			data.put("currSize", currSize);
			PluginResult res = new PluginResult(PluginResult.Status.OK, data);
			res.setKeepCallback(true);
			callbackContext.sendPluginResult(res);
			return pro;
		} catch (Exception e) {
			callbackContext.error("下载失败");
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 内部类，监听ContentProvider数据源改变
	 * */
	private class MyContentObserver extends ContentObserver {
		public MyContentObserver() {
			// The no-argument Handler binds to the Looper of the constructing thread, and onChange
			// is delivered there.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			try {
				if (downloadId != -1) {
					showDownloadProcess(downloadId);
				}
			} catch (Exception e) {
				e.printStackTrace();
				callbackContext.error("下载失败");
			}
		}
	}

	/**
	 * Calls showDownloadProcess like onChange does, but without the -1 check.
	 */
	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			try {
				showDownloadProcess(downloadId);
			} catch (Exception e) {
				e.printStackTrace();
				callbackContext.error("下载失败");
			}
		}
	}

	private void isBookFileExists(String httpUrl, String spBookId)
			throws Exception {
		try {
			String fileName = httpUrl.substring(httpUrl.lastIndexOf("/") + 1);
			// Builds the path as Task.downloadPath + bookId + "/" + fileName and deletes the file
			// there if one exists, so an enqueued download does not meet an old copy.
			String destFile = Task.downloadPath + spBookId + "/"
					+ fileName;
			File file = new File(destFile);
			if (file.exists()) {
				FileOperations fileOperations = new FileOperations();
				fileOperations.deleteFile(destFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public void onDestroy() {
		// Pauses the tracked download and unregisters the observer before the base class cleanup.
		mDownloadManager.pauseDownload(downloadId);
		cordova.getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
		super.onDestroy();
	}
}
