/*
 * Static helpers for the rest of the app. They cover HTTP GET and POST through Apache HttpClient
 * and through HttpURLConnection, and file and image downloads to external storage. They also cover
 * charset detection for fetched HTML, MD5 hex strings, string checks, and device queries for
 * network, storage space, installed apps and running services. Most methods print exceptions and
 * return null, false, an empty string or 0; requestHttpRequest, readInputStream and sendData throw
 * instead. Connections use 5-second connect and read timeouts, except sendData, which sets none.
 */
package com.zallario.plugins.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class Util {

	/**
	 * Computed once when the class loads, from the external storage directory at that moment.
	 */
	public static final String IMAGE_PATH = Environment
			.getExternalStorageDirectory() + "/appcarrier/image";

	public static String downloadImage(String imageUrl, String novelId) {
		String tempImageName = null;
		String tempImageType = null;
		String imageName = null;
		try {
			// The file name is the MD5 of the URL's UTF-8 bytes, so the same URL always maps to
			// the same file and a repeat download overwrites it.
			tempImageName = getMD5(imageUrl.getBytes("utf-8"));
			String tempUrl = imageUrl.toLowerCase();
			// The extension is matched anywhere in the lower-cased URL. For example, a URL
			// containing .png?x=1 gets .png; anything without .jpg or .png defaults to .jpg.
			if (tempUrl.contains(".jpg")) {
				tempImageType = ".jpg";
			} else if (tempUrl.contains(".png")) {
				tempImageType = ".png";
			} else {
				tempImageType = ".jpg";
			}
			tempImageName = downloadFile(imageUrl, tempImageName + tempImageType, IMAGE_PATH);
			if (tempImageName != null) {
				// Returns only the bare file name, not the full path that downloadFile returned;
				// it stays null when the download failed.
				imageName = getMD5(imageUrl.getBytes("utf-8")) + tempImageType;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return imageName;
	}

	/**
	 * 从输入流中获取字节数组
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	public static byte[] readInputStream(InputStream inputStream)
			throws IOException {
		// Copies in chunks of up to 32 KB until read returns 0 or -1. Closing a
		// ByteArrayOutputStream has no effect, so toByteArray still works afterwards.
		byte[] buffer = new byte[1024 * 32];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len = 0;
		while ((len = inputStream.read(buffer)) > 0) {
			bos.write(buffer, 0, len);
		}
		bos.flush();
		bos.close();
		return bos.toByteArray();
	}

	/**
	 * 读取当前字节数组判断其编码
	 * 
	 * @param b
	 * @return
	 */
	public static String getEncoding(byte[] b) {
		String code;
		// The UTF-16 and UTF-8 byte-order marks are checked first. Without one, the bytes are
		// tested as UTF-8, and anything that fails is taken as GBK.
		if ((b.length >= 2) && (b[0] == (byte) 0xFF) && (b[1] == (byte) 0xFE)) {
			code = "utf-16";
		} else if ((b.length >= 2) && (b[0] == (byte) 0xFE) && (b[1] == (byte) 0xFF)) {
			code = "Unicode";
		} else if ((b.length >= 3) && (b[0] == (byte) 0xEF) && (b[1] == (byte) 0xBB)
				&& (b[2] == (byte) 0xBF)) {
			code = "utf-8";
		} else {
			boolean isUtf8 = isValidUtf8(b);
			if (isUtf8) {
				code = "utf-8";
			} else {
				code = "gbk";
			}
		}

		return code;
	}

	/**
	 * 判断当前字节数组是否为utf-8
	 * 
	 * @param b
	 * @return
	 */
	public static boolean isValidUtf8(byte[] b) {
		int lLen = b.length, lCharCount = 0;

		for (int i = 0; i < lLen;) {
			byte lByte = b[i++];
			// A negative byte is 0x80 or above and must be a lead byte in C0..FD. The range it
			// falls in fixes how many continuation bytes follow; for example, E4 needs 2 and F0
			// needs 3.
			if (lByte < 0) {
				if ((lByte < (byte) 0xc0) || (lByte > (byte) 0xfd))
					return false;

				int lCount = 0;
				if (lByte >= (byte) 0xfc)
					lCount = 5;
				else if (lByte >= (byte) 0xf8)
					lCount = 4;
				else if (lByte >= (byte) 0xf0)
					lCount = 3;
				else if (lByte >= (byte) 0xe0)
					lCount = 2;
				else
					lCount = 1;

				// 后续字节不足时视为无效
				if (i + lCount > lLen)
					return false;
				for (int j = 0; j < lCount; j++, i++) {
					// Comparing signed bytes, any continuation byte of C0 or above rejects the
					// input.
					if (b[i] >= (byte) 0xc0) {
						return false;
					}
				}
			}

			lCharCount++;
		}

		return true;
	}

	/**
	 * 读取类字段信息
	 * 
	 * @param packageName
	 *            包名+类名
	 * @return
	 */
	public static Map<String, String> getConfig(String packageName) {
		Map<String, String> map = new HashMap<String, String>();
		Class<?> tempClass;
		try {
			// Maps each public field name of the named class to its value read as a String. Any of
			// the caught exceptions turns the whole result into null rather than a partial map.
			tempClass = Class.forName(packageName);
			Field[] fields = tempClass.getFields();
			for (Field field : fields) {
				String name = field.getName();
				String value = (String) field.get(name);
				map.put(name, value);
			}
		} catch (ClassNotFoundException e) {
			map = null;
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			map = null;
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			map = null;
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * 获取字符串的MD5值
	 * 
	 * @param bytes
	 * @return
	 */
	public static String getMD5(byte[] bytes) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		String result = null;
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(bytes);
			// The 16-byte digest becomes 32 lower-case hex characters, high nibble first; for
			// example, byte 0x3A gives '3' then 'a'. result stays null if MD5 is unavailable.
			byte[] md = mdTemp.digest();
			char[] str = new char[32];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			result = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 请求http地址
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String requestHttpRequest(String url)
			throws ClientProtocolException, IOException {
		long begin = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);

		// 设置连接超时和 Socket 超时
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);

		HttpResponse response = httpclient.execute(httpGet);
		long end = System.currentTimeMillis();
		System.out.println("链接消耗时间-->" + (end - begin));
		// A non-200 status returns an empty string. null comes only from a 200 response without an
		// entity. The body is always decoded as UTF-8, whatever charset the server declares.
		if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			char[] buffer = new char[1024 * 32];
			InputStreamReader inputReader = new InputStreamReader(
					entity.getContent(), "UTF-8");
			int intLine;
			while ((intLine = inputReader.read(buffer)) != -1) {
				sb.append(buffer, 0, intLine);
			}
			inputReader.close();
		}
		return sb.toString();
	}

	/**
	 * 下载文件
	 * 
	 * @param urlStr
	 *            需要下载的文件路径
	 * @param fileName
	 *            保存文件的名称
	 * @param filePath
	 *            保存文件的路径
	 */
	public static String downloadFile(String urlStr, String fileName,
			String filePath) {
		String resultName = null;
		InputStream input = null;
		OutputStream output = null;
		// The directory is created when missing; a failure there surfaces when the output file is
		// opened.
		File dir = new File(filePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// This absolute path is returned on success, and any exception sets it to null.
		// getInputStream throws for HTTP error codes, so error responses also end as null.
		resultName = dir.getAbsolutePath() + "/" + fileName;
		try {
			// 建立链接
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置连接超时和 Socket 超时
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// 构建输入流
			input = conn.getInputStream();
			// 保存文件
			int len;
			byte[] data = new byte[1024 * 16];
			// Opening with FileOutputStream truncates any existing file of the same name.
			output = new FileOutputStream(resultName);

			while ((len = input.read(data)) != -1) {
				output.write(data, 0, len);

			}
			output.flush();

		} catch (MalformedURLException e) {
			resultName = null;
			e.printStackTrace();

		} catch (IOException e) {
			resultName = null;
			e.printStackTrace();

		} catch (Exception e) {
			resultName = null;
			e.printStackTrace();

		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();

			}
		}
		return resultName;

	}

	/**
	 * Reads the whole file into memory; returns null if it cannot be opened or read.
	 */
	public static byte[] getBytesFromFile(String fileName) {
		byte[] ret = null;
		try {
			FileInputStream in = new FileInputStream(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
			ret = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 
	 * 判断字符串是否有效
	 * 
	 * @param str
	 * 
	 * @return
	 */
	public static boolean checkIsNull(String str) {
		boolean isNull = false;
		// Counts as empty: null, the literal text null, and any string made only of spaces,
		// ideographic spaces (U+3000) or '|'. For example, two spaces count as empty, and "a "
		// does not.
		if (str == null
				|| "".equals(str.replaceAll("(^[ |\u3000]*|[ |\u3000]*$)", ""))
				|| "null".equals(str)) {
			isNull = true;
		}
		return isNull;
	}

	/**
	 * 将字符串中的<、>转成&lt;、&gt;
	 * 
	 * @param srcStr
	 * @return
	 */
	public static String removeLtAndGt(String srcStr) {
		// Only angle brackets are escaped; ampersands and quotes pass through unchanged.
		return srcStr.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	/**
	 * @param rootUrl
	 *            当前正在读取的网页页面的url，作为一相对路径参考
	 * @param srcUrl
	 *            可能含有相对路径的url，例如 "../reg.jsp"，"welcome.jsp"
	 * @return
	 */
	public static String getAbsoluteUrl(String rootUrl, String srcUrl) {
		String path_absolute = null;
		// Anything starting with http or www is returned unchanged, so a www address keeps no
		// scheme. Empty, blank or "#" gives null. Anything else is resolved against rootUrl; for
		// example, with a root path /b/c.jsp, ../reg.jsp resolves to /reg.jsp on the same host.
		if (srcUrl != null && (srcUrl.startsWith("http") || srcUrl.startsWith("www"))) {
			path_absolute = srcUrl;
		} else {
			if (srcUrl == null || "".equals(srcUrl.trim()) || "#".equals(srcUrl)) {
				path_absolute = null;
			} else {
				try {
					URL myURL = new URL(rootUrl);
					URL resultURL = new URL(myURL, srcUrl);
					path_absolute = resultURL.toString();

				} catch (MalformedURLException e) {
					path_absolute = null;
					e.printStackTrace();
				}
			}
		}

		return path_absolute;
	}

	/**
	 * 获取HTML内容
	 * 
	 * @param url
	 * @return
	 */
	public static String getHtmlContent(String url) {
		String htmlContent = null;
		try {
			URL connect_url = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) connect_url
					.openConnection();
			// 设置连接超时和 Socket 超时
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			InputStream input = connection.getInputStream();
			// The charset is guessed from the bytes through getEncoding, not taken from the
			// Content-Type header.
			byte[] data = readInputStream(input);
			String charset = getEncoding(data);
			htmlContent = new String(data, charset);
			connection.disconnect();
			input.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			htmlContent = null;
		} catch (IOException e) {
			e.printStackTrace();
			htmlContent = null;
		}

		return htmlContent;
	}
	
	
	public static  String requestDataByPost(String httpUrl, List<NameValuePair> param) {
		String data = null;
		try{
			// Parameters are sent form-encoded in UTF-8. The UTF-8 body is returned only for a 200
			// response; any other status or exception gives null.
			HttpEntity httpentity = new UrlEncodedFormEntity(param, "utf-8");         
			HttpPost httppost = new HttpPost(httpUrl);         
			httppost.setEntity(httpentity);         
			//调用httpclient的api          
			DefaultHttpClient httpclient = new DefaultHttpClient();    
			 // 设置连接超时和 Socket 超时
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			HttpResponse httpresp = httpclient.execute(httppost);
			if(httpresp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				data = EntityUtils.toString(httpresp.getEntity(), "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (Exception ex) {
			ex.printStackTrace();
		}
		return data;
   }
	
	/**
	 * 以POST方式提交数据，不读取响应
	 * @param param
	 * @param httpUrl
	 * @throws Exception
	 */
	public static void sendData(List<NameValuePair> param, String  httpUrl) throws Exception{
		 // Unlike requestDataByPost, exceptions are printed and then rethrown to the caller.
		 try{
	         HttpEntity httpentity = new UrlEncodedFormEntity(param, "utf-8");         
	         HttpPost httpRequest = new HttpPost(httpUrl);         
	         httpRequest.setEntity(httpentity);         
	         //调用httpclient的api          
	         DefaultHttpClient httpclient = new DefaultHttpClient();          
	          //在这里send出数据           
	         httpclient.execute(httpRequest);  
		} catch (Exception e) {
	    	 e.printStackTrace();
	    	 throw  e;
	    }
	}
	
	 /**
     * 访问服务器获取远程数据
     * @param url
     * @param seasonUrl
     */
    public static JSONArray requestDataFromServer(String url, String seasonUrl) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		NameValuePair seasonUrlParam = new BasicNameValuePair("curl", seasonUrl);
		param.add(seasonUrlParam);

		// The season URL is posted as the single form field curl. A response that does not parse
		// as a JSON array leaves result null, and the exception is printed.
		String responseText = Util.requestDataByPost(url, param);
		JSONArray result = null;
		try {
			result = new JSONArray(responseText);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
    
    /**
     * 检测网络连接
     * @param context
     * @return 网络是否存在
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) { 
             ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE); 
             // Returns true as soon as any network reports CONNECTED; a null context gives false.
             NetworkInfo[] info = mConnectivityManager.getAllNetworkInfo();
             if (info != null) { 
                 for (int i = 0; i < info.length; i++) { 
                     if (info[i].getState() == NetworkInfo.State.CONNECTED) { 
                         return true; 
                     } 
                 } 
             } 
         } 
         return false; 
    }
    
    /**
     * 获取SD卡可用空间(MB)
     * @return
     */
    public static long getSDcardSize() {
		long sdCardSize = 0;
		// 判断sd卡是否存在
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long bSize = sf.getBlockSize();
			long bCount = sf.getAvailableBlocks();
			// Available blocks times block size, in whole megabytes rounded down; for example,
			// 25600 blocks of 4096 bytes give 100. Returns 0 when external storage is not mounted.
			sdCardSize = (bCount * bSize) / (1024 * 1024);
		} 
		return sdCardSize;

	}
    
    /**
	 * 判断内存空间是否足够
	 * 
	 * @param fileSize
	 *            文件大小
	 * @param fileLength
	 *            文件数量
	 * @return
	 */
	public static boolean hasEnoughSDCardMemory(long fileSize, int fileLength) {
		boolean isEnough = false;
		long sdCardMemory = Util.getSDcardSize();
		// Dividing by 1024 and comparing with megabytes treats fileSize as kilobytes, and 50 MB
		// must stay free on top. For example, with 300 MB free, 100 files of 2048 KB need 200 MB,
		// and 300 - 50 > 200 gives true.
		long fileNeedMemory = (fileSize * fileLength) / 1024;
		long min_memory = 50;
		if ((sdCardMemory - min_memory) > fileNeedMemory) {
			isEnough = true;
		}
		return isEnough;
	}
	
	/**
     * 对固定地址做可达性测试并打印结果，始终返回false
     * @param url 未使用
     * @return
     */
	public static boolean isNetworkOk(String url) {
	       InetAddress pingAddress = null;
	       int timeOut = 3000;
	       int i = 0;
	       int retry = 4;
		try {
			// Each of the four probes waits up to 3000 ms, so the call can block for about 12
			// seconds; results are only printed.
			pingAddress = InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 100, (byte) 151});
			for (i = 0; i < retry; i++) {
			        if (pingAddress.isReachable(timeOut)) {
					System.out.println((i) + " OK");
			        } else {
					  System.out.println((i) + " LOSS");
			        }
			  }
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
    }
	
	/**
	 * ping命令判断
	 * @param url 需要ping的url
	 * @return
	 */
    public static String ping(String url)
    {
        String line = "";
        BufferedReader reader = null;
         
        try 
        {
            // 地址作为单独参数传入，避免被拆分成额外的命令参数
            Process process = Runtime.getRuntime().exec(new String[] {
                    "/system/bin/ping", "-c", "3", "-w", "15", String.valueOf(url) });
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            char[] bytes = new char[4096];
            StringBuffer output = new StringBuffer();
            for (int n; (n = reader.read(bytes)) > 0;)
            {
                output.append(bytes, 0, n);
            }
            reader.close();
             
            line = output.toString();
        }
        catch (IOException e) 
        {
            e.printStackTrace();
        } 
        return line;
    }

	/**
	 * 是否安装了新浪微博客户端
	 */
	public static boolean isWeiboAppInstalled(Context context) {
		return isAppInstalled(context, "com.sina.weibo");
	}

	/**
	 * 是否安装了QQ客户端
	 */
	public static boolean isQQClientAvailable(Context context) {
		return isAppInstalled(context, "com.tencent.mobileqq");
	}

	private static boolean isAppInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException when no package of that name is
			// installed; that is the only case mapped to false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 判断服务是否正在运行
	 * @param className 服务的完整类名
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares class names only, across every running service the system reports.
		for (ActivityManager.RunningServiceInfo info : activityManager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
