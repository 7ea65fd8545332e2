package com.zallario.plugins.update;

import android.content.Context;
import android.os.Environment;

import com.zallario.plugins.tool.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File work of the plug-ins: unpacking, deleting, downloading and reading text.
 */
public class FileOperations {

	/**
	 * Unpacks a zip archive into dir. False when the file is no readable archive, or an entry
	 * would land outside dir.
	 */
	public static boolean decompress(File zip, File dir) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zip);
			String dirPath = dir.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dir, entry.getName());
				if (!target.getCanonicalPath().startsWith(dirPath)) {
					return false;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
					in.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public void deleteDirectory(String path) {
		delete(new File(path));
	}

	public void deleteFile(String path) {
		new File(path).delete();
	}

	/**
	 * Downloads a book's script update into appcarrier/bookclub/<id>/, under the file name of the
	 * URL.
	 */
	public boolean httpDownload(String url, String id) {
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		return Util.downloadFile(url, fileName, Environment.getExternalStorageDirectory()
				+ "/appcarrier/bookclub/" + id) != null;
	}

	/**
	 * The text of an asset.
	 */
	public String getFromAssets(Context context, String fileName) throws IOException {
		return readText(context.getAssets().open(fileName));
	}

	/**
	 * The text of a file.
	 */
	public String ReadFile(String path) throws IOException {
		return readText(new FileInputStream(path));
	}

	private String readText(InputStream in) throws IOException {
		try {
			return new String(Util.readInputStream(in), "UTF-8");
		} finally {
			in.close();
		}
	}
}
