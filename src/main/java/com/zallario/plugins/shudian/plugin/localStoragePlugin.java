/*
 * Cordova plugin over the NativeStorage shared preferences. getItem packs the stored appId, app
 * and userid strings (empty when absent) into one JSON object, saves that text under cdk-weixin
 * and sends it back. remove clears those four keys. The preferences and editor are cached in
 * fields, set on every getItem and on the first remove if none exists yet.
 */
package com.zallario.plugins.shudian.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class localStoragePlugin extends CordovaPlugin {

    public static final String PREFS_NAME = "NativeStorage";

    PluginResult pluginResult = null;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    String id = "";

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {

        if ("getItem".equals(action)) {

            this.sharedPref = cordova.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            this.editor = sharedPref.edit();

            String appId = sharedPref.getString("appId", "");
            String app = sharedPref.getString("app", "");
            String userid = sharedPref.getString("userid", "");
            JSONObject JSdata = new JSONObject();
            try {
                JSdata.put("appId", appId);
                JSdata.put("app", app);
                JSdata.put("userid", userid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsString = JSdata.toString();

            // The result is sent only if commit reports the write reached storage; otherwise the
            // callback gets no reply.
            this.editor.putString("cdk-weixin", JSdata.toString());
            boolean success = this.editor.commit();
            if (success) {
                pluginResult = new PluginResult(PluginResult.Status.OK, jsString);
                callbackContext.sendPluginResult(pluginResult);
                callbackContext.success(jsString);
            }
        } else if ("remove".equals(action)) {
            // The editor comes from an earlier getItem when there was one; otherwise it is made
            // here so remove also works first.
            if (this.editor == null) {
                this.sharedPref = cordova.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                this.editor = sharedPref.edit();
            }
            this.editor.remove("cdk-weixin");
            this.editor.remove("appId");
            this.editor.remove("app");
            this.editor.remove("userid");
            this.editor.commit();
            callbackContext.success();
            return true;
        } else {
            pluginResult = new PluginResult(PluginResult.Status.INVALID_ACTION, "无效的Action");
            callbackContext.sendPluginResult(pluginResult);
            callbackContext.error("删除失败");
        }
        // Only remove returns true; getItem and unknown actions end here after their results were
        // already sent.
        return false;
    }

}
