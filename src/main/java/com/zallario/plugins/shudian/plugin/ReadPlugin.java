/*
 * Prepares a magazine database for the reader: loadAction decrypts a book's magazine.db from the
 * APK assets or external storage into a WebView database file, checks its size, records the open
 * time in the stackroom table and signals JavaScript; deleteAction removes that decrypted file.
 * The target path depends on the Android version, and isInsideFolder rejects book ids whose path
 * would leave the expected folders.
 */
package com.zallario.plugins.shudian.plugin;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import com.zallario.ebook.yeeyans.YDSYH131Activity;
import com.zallario.plugins.db.impl.DbOption;
import com.zallario.plugins.shudian.utils.AESUtils;
import com.zallario.plugins.update.FileOperations;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ReadPlugin extends CordovaPlugin{
	String key;
	/**
	 * SDK level captured when the plugin is created; KitKat and later use the app_webview database
	 * path, older versions the app_database path.
	 */
	int Sdkversion=Build.VERSION.SDK_INT;
	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		Activity activity = YDSYH131Activity.activity;
		if("loadAction".equals(action)){
			//首先判断 SD卡是否存在，如果不存在，就提示用户，然后直接返回false
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				//sd 卡不存在
				PluginResult result = new PluginResult(PluginResult.Status.ERROR, "sd卡不存在");
				//提示用户
		        callbackContext.error("SD卡不存在，请检查后重试");
		        return false;
			}
			AESUtils asUtils = new AESUtils();
			File copyTargetFile;
			if(Sdkversion>=Build.VERSION_CODES.KITKAT){
				copyTargetFile = new File("/data/data/"+activity.getPackageName()+"/app_webview/databases/file__0/3");
			}else{
				copyTargetFile = new File("/data/data/"+activity.getPackageName()+"/app_database/file__0/magazine.db");
			}
			//apkId
			String appId = data.getString(0);
			//路径标志,0表示文件存放在assets目录下，1表示文件存放在sd卡目录下
			String pathType = data.getString(1);
			// Both checks must pass: the resolved path must stay inside /book and inside
			// readerapp/bookclub on external storage; for example appId "../x" resolves outside
			// /book/ and is rejected.
			if(!isInsideFolder(new File("/book"), appId)
					|| !isInsideFolder(new File(Environment.getExternalStorageDirectory()+"/readerapp/bookclub"), appId)){
				callbackContext.error("打开失败");
				return false;
			}
			// An empty target file is created when absent; a creation failure is only printed.
			if(!copyTargetFile.exists()){
				try {
					copyTargetFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// pathType "0" reads the encrypted database from the APK assets under book/<appId>;
			// any other value reads it from external storage.
			if("0".equals(pathType)){
				try {
					InputStream copySourceInput = cordova.getActivity().getAssets().open("book/"+appId+"/assets/www/content/magazine.db");
					asUtils.dencrypt(copySourceInput, copyTargetFile.getPath());
				} catch (IOException e) {
					e.printStackTrace();
				}  
			}else{
				File copySourceFile = new File(Environment.getExternalStorageDirectory()+"/readerapp/bookclub/" +appId+ "/assets/www/content/magazine.db");
				//source 文件存在的情况下
				if(copySourceFile.exists()){
						asUtils.dencrypt(copySourceFile.getPath(), copyTargetFile.getPath());
				}
				//如果source文件不存在，删除上一次的记录
				if(!copySourceFile.exists()){
					//1.删除数据库记录
					try {
						DbOption dbOption = new DbOption(cordova.getActivity());
						String execSql = "delete from stackroom where apkId ='"+appId.replace("'", "''")+"'";
						dbOption.execSQL(execSql);
					} catch (Exception e) {
						PluginResult result = new PluginResult(PluginResult.Status.ERROR, "delete fail");
						//提示用户
				        callbackContext.sendPluginResult(result);
				        callbackContext.error("删除失败，请去书库中手动删除！");
						return false;
					}
					PluginResult result = new PluginResult(PluginResult.Status.ERROR, "fileMissing");
					//提示用户
			        callbackContext.sendPluginResult(result);
			        callbackContext.error("文件不存在，请重新下载！");
					return false;
				}
			}
			try {
				//检验文件完整性
				if(copyTargetFile.length() != AESUtils.encryptedSize){
					//返回执行失败，检验文件完整性未通过
				}else{
					DbOption dbOption = new DbOption(cordova.getActivity());
					//记录上一次阅读期刊的时间
					String execSql = "update stackroom set openTime = "+ System.currentTimeMillis() +" where apkId = '"+appId.replace("'", "''")+"'";
					dbOption.ChangeDataWithSql(execSql);
					PluginResult result = new PluginResult(PluginResult.Status.OK);
					//提示用户
			        callbackContext.sendPluginResult(result);
					//文件解密成功，通知js端打开文件
			        callbackContext.success();
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				PluginResult result = new PluginResult(PluginResult.Status.ERROR, appId);
				//提示用户
		        callbackContext.sendPluginResult(result);
		        callbackContext.error("打开失败");
				return false;
			}
			
		}else if("deleteAction".equals(action)){//删除手机上的db文件
			// Deletes the same version-dependent file that loadAction writes.
			File deleteDbFile = Sdkversion>=Build.VERSION_CODES.KITKAT ? new File("/data/data/"+activity.getPackageName()+"/app_webview/databases/file__0/3")
					: new File("/data/data/"+activity.getPackageName()+"/app_database/file__0/magazine.db");
			//删除目标文件
			FileOperations fo = new FileOperations();
			fo.delete(deleteDbFile);
			callbackContext.success();
			return true;
		}else{
			// Unknown actions return false without calling the callback.
			PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION);
			System.out.println("无效的Action");
			return false;
		}
		
		return false;
	}

	/**
	 * Resolves baseDir/appId/assets/www/content/magazine.db canonically, following ".." and
	 * symbolic links, and accepts it only when it starts with the base's canonical path plus a
	 * separator; the separator keeps a sibling such as /bookx from matching /book. An I/O error
	 * during resolution counts as outside.
	 */
	private static boolean isInsideFolder(File baseDir, String appId) {
		try {
			String basePath = baseDir.getCanonicalPath() + File.separator;
			File target = new File(baseDir, appId + "/assets/www/content/magazine.db");
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

}
