/*
 * Cordova plugin that, for the storageAction action, hands work to the thread pool, where a
 * downloaded archive under external storage temp/<id>/ is decompressed into
 * appcarrier/bookclub/<id>. A Stackroom row is then added for that book and user unless one
 * already exists. Outcomes reach JavaScript through the callback context, and on failure the
 * Stackroom rows for the id are deleted. In every case the download record whose _id is
 * DownloadPlugin.downloadId is removed from the downloads provider and the temp folder is deleted.
 * unzip is synchronized, so calls on one plugin instance run one at a time.
 */
package com.zallario.plugins.shudian.plugin;

import android.os.Environment;

import com.zallario.plugins.db.impl.DbOption;
import com.zallario.plugins.shudian.downloads.Downloads;
import com.zallario.plugins.update.FileOperations;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnzipPlugin extends CordovaPlugin {
	private static boolean unzipFlag = false;

	@Override
	public boolean execute(String action, JSONArray data,
			final CallbackContext callbackContext) throws JSONException {
		if ("storageAction".equals(action)) {
			System.out.println("解压开始");
			try {
				// The first argument is a JSON string; a parse error lands in the catch below
				// before any work is queued.
				final JSONObject jsonObject = new JSONObject(data.getString(0));
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						unzip(jsonObject, callbackContext);
					}
				});
				// Returning true tells Cordova the action was accepted; the real result arrives
				// later from the pool thread.
				return true;
			} catch (Exception e) {
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.ERROR));
				return false;
			}
		} else {
			callbackContext.error("无效的Action");
			System.out.println("无效的Action");
			return false;
		}

	}

	private synchronized void unzip(JSONObject jsonObject,
			CallbackContext callbackContext) {
		String url = "", theTitle = "", intro = "", userId = "", apkName = "", audio = "";
		String apkId = null;
		int type = 0;
		FileOperations fileOperations = new FileOperations();
		DbOption dbOption = new DbOption(cordova.getActivity());
		File file = null;
		try {
			url = jsonObject.getString("url");
			apkId = jsonObject.getString("id");
			type = jsonObject.getInt("type");
			theTitle = jsonObject.getString("novelTitle");
			userId = jsonObject.getString("userId");
			audio = jsonObject.getString("audio");
			// Title and intro are quoted here rather than through escapeSql, so they must not pass
			// through escapeSql again or each quote would double twice.
			if (theTitle.contains("'")) {
				theTitle = theTitle.replace("'", "''");
			}
			intro = jsonObject.getString("intro");
			if (intro.contains("'")) {
				intro = intro.replace("'", "''");
			}
			String fileString = "select * from Stackroom where apkId ='"
					+ escapeSql(apkId) + "'" + "and userId = '" + escapeSql(userId) + "'";
			apkName = url.substring(url.lastIndexOf("/") + 1, url.length());
			File tempDir = new File(Environment.getExternalStorageDirectory()
					+ "/temp/");
			File tempFile = new File(Environment.getExternalStorageDirectory()
					+ "/temp/" + apkId + "/" + apkName);
			// Both checks compare canonical paths, so an id or name holding .. or separators that
			// escapes temp/ or the id folder sends the call into the catch branch.
			if (!isInside(tempDir, tempFile.getParentFile())
					|| !isInside(tempFile.getParentFile(), tempFile)) {
				throw new IOException("Invalid path: " + tempFile.getPath());
			}
			File bookclubDir = new File(
					Environment.getExternalStorageDirectory()
							+ "/appcarrier/bookclub/");
			File bookDir = new File(
					Environment.getExternalStorageDirectory()
							+ "/appcarrier/bookclub/" + apkId);
			if (!isInside(bookclubDir, bookDir)) {
				throw new IOException("Invalid path: " + bookDir.getPath());
			}
			file = tempFile;
			if (!file.exists()) {
				file.mkdirs();
			}
			if (!bookDir.exists()) {
				bookDir.mkdirs();
			}
			// 解压
			boolean result = FileOperations.decompress(file, bookDir);
			if (result) {
				// An empty string from the search means no row yet for this apkId and userId pair.
				if (dbOption.searchStackroom(fileString).equals("")) {
					// One timestamp fills both downloadTime and openTime; isDownload and jsVersion
					// are both stored as 1.
					long now = System.currentTimeMillis();
					String insertString = "insert into Stackroom (apkId,theTitle,download,type,intro,downloadTime,openTime,isDownload,jsVersion,userId,audio) values("
							+ "'"
							+ escapeSql(apkId)
							+ "','"
							+ theTitle
							+ "','"
							+ escapeSql(url)
							+ "','"
							+ type
							+ "','"
							+ intro
							+ "','"
							+ now
							+ "','"
							+ now
							+ "','" + 1 + "','" + 1 + "','" + escapeSql(userId) + "','" + escapeSql(audio) + "')";
					dbOption.ChangeDataWithSql(insertString);
					PluginResult pluginResult = new PluginResult(
							PluginResult.Status.OK, apkId);
					callbackContext.sendPluginResult(pluginResult);
					callbackContext.success();
				} else {
					PluginResult pluginResult = new PluginResult(
							PluginResult.Status.OK, apkId
									+ "该小说数据库中已存在！");
					callbackContext.sendPluginResult(pluginResult);
					callbackContext.success();
				}
			} else {
				// This delete matches apkId alone, so it removes the rows of every user for this
				// book.
				String sql = "delete from stackroom where apkId ='"
						+ escapeSql(apkId) + "'";
				dbOption.execSQL(sql);
				PluginResult pluginResult = new PluginResult(
						PluginResult.Status.ERROR, apkId);
				callbackContext.sendPluginResult(pluginResult);
				callbackContext.error("该杂志解压失败！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			String sql = "delete from stackroom where apkId ='" + escapeSql(apkId) + "'";
			dbOption.execSQL(sql);
			System.out.println("数据入库失败");
			PluginResult pluginResult = new PluginResult(
					PluginResult.Status.ERROR, apkId);
			callbackContext.sendPluginResult(pluginResult);
			callbackContext.error("该杂志解压失败！");
		} finally {
			// Runs after success or failure, and relies on DownloadPlugin.downloadId still naming
			// the download that produced this archive.
			String deleteParam = "_id = ?";
			String deleteApkId = String.valueOf(DownloadPlugin.downloadId);
			String[] deleteConditionArray = new String[]{deleteApkId};
			cordova
					.getActivity()
					.getApplicationContext()
					.getContentResolver()
					.delete(Downloads.CONTENT_URI, deleteParam,
							deleteConditionArray);
			// 解压后，删除缓存
			if (file != null) {
				// Removes the temp/<id> folder, the parent of the archive path, with everything
				// inside it.
				fileOperations.deleteDirectory(file.getParentFile().getPath());
			}
		}
	}

	// Doubles single quotes so the value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// Whether target lies below the base folder
	private static boolean isInside(File base, File target) throws IOException {
		if (base == null || target == null) {
			return false;
		}
		// The trailing separator stops a sibling such as /x/bookclub2 from matching base
		// /x/bookclub; a target equal to the base itself returns false.
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}

}
