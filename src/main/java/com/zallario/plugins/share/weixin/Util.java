package com.zallario.plugins.share.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Helpers of the WeChat and Weibo share and pay code.
 */
public class Util {

	/**
	 * The bitmap as PNG bytes, e.g. for a WeChat thumbnail; recycle frees the bitmap afterwards.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (recycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * The body of a GET request, empty when the server does not answer 200.
	 */
	public static byte[] httpGet(String url) throws IOException {
		return com.zallario.plugins.tool.Util.requestHttpRequest(url).getBytes("UTF-8");
	}

	/**
	 * Downloads url into the file at path.
	 */
	public boolean httpDownload(String url, String path) {
		File file = new File(path);
		return com.zallario.plugins.tool.Util.downloadFile(url, file.getName(), file.getParent()) != null;
	}
}
