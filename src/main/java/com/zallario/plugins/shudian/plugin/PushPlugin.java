/*
 * Takes a notification payload from JavaScript for the scheduleLocalNotification action, keeps it
 * in a static field and in private SharedPreferences, then restarts PushNoitficationService after
 * the payload is stored. Any other action returns false.
 */
package com.zallario.plugins.shudian.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zallario.ebook.yeeyans.YDSYH131Activity;
import com.zallario.plugins.service.PushNoitficationService;
import com.zallario.plugins.tool.Util;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class PushPlugin extends CordovaPlugin {

    static String Push_action="scheduleLocalNotification";

    /**
     * Last payload received, overwritten on each call and shared process-wide through the static
     * field.
     */
    public static String jsonString;

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        boolean isValidAction = false;
        if(Push_action.equals(action)){
            isValidAction = true;
            jsonString = args.getString(0);
            System.out.println("jsonString:"+jsonString);
           /*定义一个SharedPreferences对象*/
            SharedPreferences sharedPreferences= cordova.getActivity().getSharedPreferences("jsonString",
                Activity.MODE_PRIVATE); //实例化SharedPreferences对象
            SharedPreferences.Editor editor = sharedPreferences.edit(); //实例化SharedPreferences.Editor对象
            editor.putString("jsonString", jsonString); //用putString的方法保存数据

            // commit writes synchronously, so the stored payload is in place before the service is
            // started below.
            editor.commit(); //提交当前数据
            Intent intent = new Intent();
            intent.setClass(YDSYH131Activity.activity, PushNoitficationService.class);
            // A running service is stopped first so startService creates a new instance; the
            // intent and both service calls use the static YDSYH131Activity.activity, which must
            // already be set.
            if(Util.isServiceRunning(cordova.getActivity().getApplicationContext(), "com.zallario.plugins.service.PushNoitficationService")){
                YDSYH131Activity.activity.stopService(intent);
            }
            YDSYH131Activity.activity.startService(intent);
		    callbackContext.success();
			return true;
        }
        return isValidAction;
    }

}
