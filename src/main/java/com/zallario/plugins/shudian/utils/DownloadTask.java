/*
 * Downloads a file from a URL into a per-id folder under downloadPath, saving the position through
 * the Dao so a later run can resume, and reporting progress to JavaScript through the Cordova
 * callback. execute drives the flow: it checks that the target path stays inside downloadPath,
 * opens a connection to read the content length and checks free space. setInfo then either resumes
 * from the saved record or starts fresh through realDownload. The read loop writes each chunk and
 * stores the new position. It stops when another thread sets state 2 or progress reaches 100.
 */
package com.zallario.plugins.shudian.utils;

import com.zallario.plugins.shudian.db.Dao;
import com.zallario.plugins.tool.Util;
import com.zallario.plugins.update.FileOperations;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask implements Task {

	private String httpUrl;// 下载链接
	private String fileName;// 文件名
	private long fileSize; // 文件总大小
	private long currSize; // 当前下载位置
	private int progress; // 下载百分比
	private String spBookId; // 下载资源ID
	private RandomAccessFile raFile;// 要下载的文件
	private CallbackContext callbackContext;
	private HttpURLConnection conn;
	private int state = 1; // 任务状态，1：开始下载 2：暂停下载 3：继续下载 4：连接、下载中断
	private String filePath;
	private boolean finishFlag = false; // 任务结束标志 false:任务未结束 true:任务自然结束
	private Dao dao;

	/**
	 * Used by realDownload to build the record handed to dao.saveInfo; it carries no callback or
	 * dao.
	 */
	public DownloadTask(String httpUrl, String spBookId, long fileSize, long currSize, String filePath) {
		this.httpUrl = httpUrl;
		this.spBookId = spBookId;
		this.fileSize = fileSize;
		this.currSize = currSize;
		this.filePath = filePath;
	}

	/**
	 * If "url" or "id" is absent, an error goes to the callback but construction still completes
	 * with those fields left null.
	 */
	public DownloadTask(JSONObject jsonObject, CallbackContext callbackContext, Dao dao) {
		this.callbackContext = callbackContext;
		try {
			this.httpUrl = jsonObject.getString("url");
			this.spBookId = jsonObject.getString("id");

		} catch (JSONException e) {
			System.out.println("Json对象获取失败");
			getCallbackContext().error("下载失败");
			e.printStackTrace();
		}
		this.dao = dao;
	}

	/**
	 * Each call replaces conn with a new, not yet connected connection that has 3-second connect
	 * and read timeouts. Failures are reported to the callback rather than rethrown.
	 */
	public synchronized void setConnection() throws Exception {
		try {
			URL url = new URL(httpUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
		} catch (ConnectTimeoutException e) {
			System.out.println("连接超时");
			getCallbackContext().error("连接超时");
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("连接错误");
			getCallbackContext().error("连接超时");
			e.printStackTrace();
		}
	}

	/**
	 * When resuming, conn is replaced again, so the RANGE header is set on the connection whose
	 * stream execute later reads. Example: currSize 1048576 and fileSize 5242880 give
	 * "bytes=1048576-5242880".
	 */
	public void setInfo() throws Exception {
		try {
			if (dao.isHasInfors(this.spBookId)) {
				String fileName = httpUrl.substring(httpUrl.lastIndexOf("/") + 1);
				String filePath = downloadPath + "/" + this.spBookId + "/" + fileName;
				File file = new File(filePath);
				// A saved record whose file is gone is dropped, and the download restarts from
				// scratch.
				if (!file.exists()) {
					dao.delete(this.spBookId);
					realDownload();
				} else {
					DownloadTask task = dao.getInfo(this.spBookId);
					this.setFileSize(task.getFileSize());
					this.setCurrSize(task.getCurrSize());
					this.setFilePath(task.getFilePath());
					state = 3;
					try {
						raFile = new RandomAccessFile(filePath, "rwd");
						this.setConnection();
						conn.setRequestProperty("RANGE", "bytes=" + getCurrSize() + "-" + getFileSize());
						raFile.seek(this.getCurrSize());
					} catch (Exception e) {
						getCallbackContext().error("下载失败");
						e.printStackTrace();
					}
				}

			} else {
				finishFlag = false;
				realDownload();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void execute() {
		int numRead = 0;
		InputStream is = null;
		try {
			fileName = httpUrl.substring(httpUrl.lastIndexOf("/") + 1);
			if (!isInDownloadPath(downloadPath + "/" + this.spBookId + "/" + fileName)) {
				getCallbackContext().error("下载失败");
				return;
			}
			setConnection();
			// getContentLength makes the connection and returns -1 when the length is unknown; the
			// fileSize <= 0 check below catches that.
			this.fileSize = conn.getContentLength();// 根据响应获取文件大小
			// Requires three times the file size in whole megabytes, compared against
			// Util.getSDcardSize(). A 10485760-byte file needs 30; integer division makes files
			// under about 350 KB need 0.
			if ((this.fileSize * 3) / (1024 * 1024) > Util.getSDcardSize()) {
				getCallbackContext().error("SD卡需要" + (this.fileSize * 3) / (1024 * 1024) + "M空间才能下载该本小说!");
				return;
			}

			if (fileSize <= 0) {
				getCallbackContext().error("连接超时");
				return;
			}
			// setInfo must run after fileSize is known, because realDownload preallocates the file
			// to that length.
			setInfo();
			is = getConn().getInputStream();
			/**
			 * 把数据存入路径+文件名
			 */
			byte buf[] = new byte[256 * 1024];
			if (getConn().getResponseCode() < 5000) { // 连接成功、读取数据
				while ((numRead = is.read(buf)) != -1) {
					// State is polled once per chunk, so a pause takes effect only after the
					// current read returns. The saved position lets setInfo resume later.
					if (getState() == 2) {
						System.out.println(getFileName() + "|| id: " + getSpBookId() + "----> 暂停");
						dao.updataInfos(getCurrSize(), getSpBookId());
						PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
						result.setKeepCallback(false);
						getCallbackContext().sendPluginResult(result);
						break;
					}
					if (numRead > 0) {
						this.progress = getProgress();
						this.setCurrSize(getCurrSize() + numRead);
						// Whole-number percentage, e.g. 2621440 of 5242880 bytes gives 50. A
						// message is sent only when this changes, so there are at most about 101
						// updates.
						int progress = (int) (this.getCurrSize() * 100 / fileSize);
						dao.updataInfos(getCurrSize(), getSpBookId());
						raFile.write(buf, 0, numRead);
						if (progress != this.progress) {
							System.out.println(getCurrSize() + "--" + getFileSize() + "--" + progress);
							informProgress(progress);
							this.progress = progress;
						}
					}
					// Uses the stored progress, which is updated only when the percentage changed.
					// On 100 the saved record is removed because nothing is left to resume.
					if (this.getProgress() == 100) {
						getConn().disconnect();
						dao.delete(this.spBookId);
						finishFlag = true;
						PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
						result.setKeepCallback(false);
						getCallbackContext().sendPluginResult(result);
						break;
					}
				}

			} else {
				System.out.println("连接超时");
				getCallbackContext().error("连接超时");
			}

		} catch (FileNotFoundException e) {
			// HttpURLConnection.getInputStream signals an HTTP 404 this way. The saved record and
			// the path at filePath are removed so the next attempt starts clean.
			try {
				dao.delete(this.spBookId);
				FileOperations fileOperations = new FileOperations();
				fileOperations.deleteDirectory(filePath);
				getCallbackContext().error("下载文件不存在，请重新点击下载");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} catch (Exception e) {
			System.out.println("连接超时");
			setState(4);
			System.out.println(getFileName() + "----> 中断或者下载找不到文件");
			getCallbackContext().error("连接超时");
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (getConn() != null) {
					getConn().disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 向javascript通知下载进度
	 * 
	 * @param progress
	 * @throws Exception
	 */
	private int informProgress(int progress) throws Exception {
		try {
			JSONObject obj = new JSONObject();
			obj.put("progress", progress);
			obj.put("fileSize", calcFileSize(this.getFileSize()));
			obj.put("currSize", calcFileSize(this.getCurrSize()));
			PluginResult res = new PluginResult(PluginResult.Status.OK, obj);
			res.setKeepCallback(true);
			this.getCallbackContext().sendPluginResult(res);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return progress;
	}

	/**
	 * @Description: 转化成M
	 * @param b
	 * @return
	 */
	public String calcFileSize(float b) {
		NumberFormat ddf1 = NumberFormat.getNumberInstance();
		ddf1.setMaximumFractionDigits(2);
		String str = ddf1.format(b / (1024 * 1024)) + "M";
		return str;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
	 * as "dl2" from matching a base "dl". The id and file name come from the JSON request.
	 */
	private boolean isInDownloadPath(String path) throws IOException {
		String base = new File(downloadPath + "/").getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return new File(path).getCanonicalPath().startsWith(base);
	}

	/**
	 * Starts a fresh download: it saves the initial record, then opens the file with its pointer
	 * at offset 0.
	 */
	private void realDownload() {
		// 创建下载文件夹
		String tempPath = downloadPath + "/" + this.spBookId;
		File tmpFile = new File(tempPath);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		// getFileName depends on execute having set fileName before calling setInfo.
		this.filePath = tempPath + "/" + getFileName();
		// 创建下载文件
		try {
			dao.saveInfo(new DownloadTask(httpUrl, this.spBookId, fileSize, this.currSize, filePath));
			raFile = new RandomAccessFile(filePath, "rwd");
			// Preallocates the full length so later writes at any offset land inside the file.
			raFile.setLength(fileSize);
		} catch (Exception e) {
			getCallbackContext().error("下载失败");
			e.printStackTrace();
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getCurrSize() {
		return currSize;
	}

	public void setCurrSize(long currSize) {
		this.currSize = currSize;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public HttpURLConnection getConn() {
		return conn;
	}

	public void setConn(HttpURLConnection conn) {
		this.conn = conn;
	}

	public CallbackContext getCallbackContext() {
		return callbackContext;
	}

	public void setCallbackContext(CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public String getSpBookId() {
		return spBookId;
	}

	public void setSpBookId(String spBookId) {
		this.spBookId = spBookId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
