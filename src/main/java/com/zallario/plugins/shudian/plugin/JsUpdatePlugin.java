/*
 * Handles "updateAction" with the arguments id, url and jsVersion, but only while Wi-Fi is on. It
 * downloads the file through FileOperations.httpDownload(url, id) and, when that returns true,
 * writes jsVersion into that id's stackroom row. A failed download or no Wi-Fi sends an error and
 * returns false.
 */
package com.zallario.plugins.shudian.plugin;

import com.zallario.plugins.db.impl.DbOption;
import com.zallario.plugins.shudian.login.weibo.util;
import com.zallario.plugins.update.FileOperations;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class JsUpdatePlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		boolean flag = true;
		if ("updateAction".equals(action)) {
			if (util.isWifiOpen(cordova.getActivity())) {
				String id = data.getString(0);
				String url = data.getString(1);
				String jsversion = data.getString(2);
				try {
					FileOperations fileOperations = new FileOperations();
					DbOption dbOption = new DbOption(cordova.getActivity());
					if (fileOperations.httpDownload(url, id)) {
						// Single quotes in both values are doubled so each stays inside its SQL
						// literal.
						String sql = "update stackroom set jsVersion = '"
								+ jsversion.replace("'", "''") + "' where apkid = '"
								+ id.replace("'", "''") + "'";
						dbOption.ChangeDataWithSql(sql);
						callbackContext.success();
					} else {
						flag = false;
						callbackContext.error("js文件升级失败");
					}
				} catch (Exception e) {
					// A thrown exception is only logged, and execute returns false.
					e.printStackTrace();
					flag = false;
				}
			} else {
				flag = false;
				callbackContext.error("请检查Wifi");
				System.out.println("请检查Wifi");
			}
		} else {
			// Any other action builds an INVALID_ACTION result and returns false.
			PluginResult pluginResult = new PluginResult(
					PluginResult.Status.INVALID_ACTION);
			flag = false;
			System.out.println("无效的Action");
		}
		return flag;
	}

}
