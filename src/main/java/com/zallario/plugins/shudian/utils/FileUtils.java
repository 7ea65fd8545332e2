/*
 * Downloads a book file over HTTP into external storage Temp/shudian/<id>/ on the calling thread,
 * reporting progress to JavaScript through a kept callback. When progress reaches 100 percent it
 * saves the cover image and inserts a Novel row. The progress, byte total and size fields live on
 * the instance and are shared by the synchronous path and the DownloadThread inner class, which
 * copies a stream with the same reporting but writes no row. Progress messages need the
 * two-argument constructor, since only it sets callbackContext.
 */
package com.zallario.plugins.shudian.utils;

import android.os.Environment;
import android.widget.Toast;

import com.zallario.ebook.yeeyans.YDSYH131Activity;
import com.zallario.plugins.db.impl.DbOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
    private CordovaPlugin plugin;
    private CallbackContext callbackContext;
    /**
     * Last percentage sent; a new message goes out only when the computed percent differs from it.
     */
    private int progress = 0;
    /**
     * Bytes written so far, held as float so the percent math and size formatting avoid integer
     * division.
     */
    private float totalReaded = 0;
    /**
     * Content-Length of the current download, or -1 when the server gives none, which stops
     * percent updates.
     */
    private float fileSize = 0;
    public FileUtils(CordovaPlugin plugin) {
        this.plugin = plugin;
    }
    public FileUtils(CordovaPlugin plugin,
                     CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }

    /**
     * Expects url, id, type, novelTitle, auther, abstract, cover and year in the JSON. It returns
     * the target file even when the download failed or never started, so callers must check the
     * file themselves.
     */
    public File downLoadFile(JSONObject jsonObject) {
        File file = null;
        try {
            String url = jsonObject.getString("url");
            int spBookId = jsonObject.getInt("id");
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            File folder = new File(Environment.getExternalStorageDirectory() + "/Temp/shudian/" + spBookId + "/");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            file = new File(folder, fileName);
            URL address = new URL(url);
            HttpURLConnection conn;
            try {
                conn = (HttpURLConnection) address.openConnection();
                fileSize = conn.getContentLength();
                // The copy runs on this thread, so downLoadFile returns only after it ends.
                downloadWithoutThread(jsonObject, conn, file, getFileSize(fileSize));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return file;
    }

    private void downloadWithoutThread(JSONObject jsonObject, HttpURLConnection conn, File file, String size) {
        try {
            // getInputStream already opens the connection, so the later connect call does nothing
            // further.
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buf = new byte[256];
            String url = jsonObject.getString("url");
            int spBookId = jsonObject.getInt("id");
            int type = jsonObject.getInt("type");
            String novelTitle = jsonObject.getString("novelTitle");
            String auther = jsonObject.getString("auther");
            String abstracts = jsonObject.getString("abstract");
            String cover = jsonObject.getString("cover");
            String year = jsonObject.getString("year");
            conn.connect();
            double count = 0;
            // Status codes of 400 and above skip the copy and report a network error to
            // JavaScript.
            if (conn.getResponseCode() < 400) {
                // count never changes, so the loop ends only when read returns zero or -1.
                while (count <= 100 && is != null) {
                    int numRead = is.read(buf);

                    if (numRead <= 0) {
                        break;
                    } else {
                        fos.write(buf, 0, numRead);
                        totalReaded += numRead;
                        // Percentage read so far, e.g. 524288 of 2097152 bytes gives 25; a message
                        // is sent only when this whole number changes, and none without a known size.
                        int temp = fileSize > 0 ? (int) (totalReaded * 100 / fileSize) : progress;
                        if (temp != progress) {
                            progress = informProgress(temp, size, getFileSize(totalReaded), file);
                            // The read that completes the file saves the cover and the book once.
                            if (progress == 100) {
                                downloadPic(cover, spBookId);
                                DbOption dbOption = new DbOption(
                                        YDSYH131Activity.activity);
                                String insertString = "insert into Novel('novelTitle','author','year','abstract','url1','cover','spBookId','type') values("
                                        + "'"
                                        + novelTitle.replace("'", "''")
                                        + "','"
                                        + auther.replace("'", "''")
                                        + "','"
                                        + year.replace("'", "''")
                                        + "','"
                                        + abstracts.replace("'", "''")
                                        + "','"
                                        + url.replace("'", "''")
                                        + "','"
                                        + cover.replace("'", "''") + "','" + spBookId + "','" + type
                                        + "')";
                                dbOption.ChangeDataWithSql(insertString);
                            }
                        }
                    }
                }
            } else {
                System.out.println("连接超时");
                callbackContext.error("网络连接超时");
            }
            conn.disconnect();
            fos.close();
            is.close();
        } catch (IOException e) {
            System.out.println("连接超时");
            callbackContext.error("网络连接超时");
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int informProgress(int progress, String size, String currSize, File file) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("progress", progress);
            obj.put("fileSize", size);
            obj.put("currSize", currSize);
            PluginResult res = new PluginResult(PluginResult.Status.OK, obj);
            // Keeping the callback lets the same JavaScript callback receive each later progress
            // message.
            res.setKeepCallback(true);
            this.callbackContext.sendPluginResult(res);
            System.out.println(progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns its input so the caller can store it as the new last-sent percent.
        return progress;
    }

    /**
     * Converts bytes to megabytes with at most two decimals in the default locale, e.g. 1572864
     * gives 1.5M.
     */
    public String getFileSize(float fileSize) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        String format = nf.format(fileSize / (1024 * 1024));
        format = format + "M";
        return format;
    }


    /**
     * Saves the cover as appcarrier/shudian/image/<spBookId>.jpg. Returns true only when the bytes
     * written equal Content-Length.
     */
    private boolean downloadPic(String coverUrl, int spBookId) {
        // mkdir creates only the last folder; the mkdirs below also covers a missing
        // appcarrier/shudian parent.
        File file = new File(Environment.getExternalStorageDirectory()
                + "/appcarrier/shudian/image/");
        if (!file.exists()) {
            file.mkdir();
        }
        try {
            URL url = new URL(coverUrl);
            URLConnection con = url.openConnection();
            // Only the connect step is limited to five seconds; no read timeout is set.
            con.setConnectTimeout(5 * 1000);
            int sourceFileLength = con.getContentLength();
            InputStream is = con.getInputStream();
            byte[] bs = new byte[1024];
            int len;
            File sf = new File(file.getPath());
            if (!sf.exists()) {
                sf.mkdirs();
            }
            OutputStream os = new FileOutputStream(sf.getPath() + "/" + spBookId + ".jpg");

            while ((len = is.read(bs)) != -1) {
                os.write(bs, 0, len);
            }
            File image = new File(sf.getPath() + "/" + spBookId + ".jpg");
            // FileOutputStream writes straight to the file, so its length is already current
            // before close.
            Long targetFileLength = image.length();
            os.close();
            is.close();
            // Without a Content-Length header getContentLength gives -1, so the result is false
            // even when the image was saved.
            return sourceFileLength == targetFileLength;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("图片下载失败~");
            try {
                return false;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return false;

    }

    /**
     * Runs the same copy as downloadWithoutThread on its own thread, showing a toast instead of
     * calling the callback on an error status, and records nothing in the database.
     */
    class DownloadThread extends Thread {

        HttpURLConnection conn;
        File file;
        String size;

        DownloadThread(HttpURLConnection conn, File file, String size) {
            this.conn = conn;
            this.file = file;
            this.size = size;
        }

        @Override
        public void run() {
            try {
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[256];
                conn.connect();
                double count = 0;
                if (conn.getResponseCode() < 400) {
                    while (count <= 100 && is != null) {
                        int numRead = is.read(buf);

                        if (numRead <= 0) {
                            break;
                        } else {
                            fos.write(buf, 0, numRead);
                            totalReaded += numRead;
                            int temp = fileSize > 0 ? (int) (totalReaded * 100 / fileSize) : progress;
                            if (temp != progress) {
                                progress = informProgress(temp, size, getFileSize(totalReaded), file);
                            }
                        }
                    }
                } else {
                    Toast.makeText(plugin.cordova.getActivity(), "连接超时", Toast.LENGTH_SHORT).show();
                }
                conn.disconnect();
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
