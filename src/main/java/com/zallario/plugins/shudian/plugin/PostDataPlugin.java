/*
 * Posts caller-supplied JSON fields as a plain, unencrypted form to a caller-supplied URL and
 * returns the response text to JavaScript. execute accepts only post_data, reads the URL and JSON
 * text from args and runs the request on Cordova's thread pool; makeParam turns each top-level
 * JSON key into one form field, and Util.requestDataByPost performs the post.
 */
package com.zallario.plugins.shudian.plugin;

import com.zallario.plugins.tool.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDataPlugin extends CordovaPlugin {

    private static final String ACTION_POSTDATA="post_data";
    private static final boolean enFlag = false;


    @Override
    public boolean execute(String action, JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {
        System.out.println(action);
        if (action.equals(ACTION_POSTDATA)) {
            System.out.println("Post发送数据");
            final String url=args.getString(0);
            final String data=args.getString(1);

            // execute returns true before the request finishes; success or error is delivered
            // later from the worker thread.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        List<NameValuePair> param;
                        // An empty data string skips JSON parsing and posts an empty form.
                        if(!data.equals("")&&data!=null){
                            param=makeParam(data,enFlag);
                        }else{
                            param=new ArrayList<NameValuePair>();
                        }
                        System.out.println(url);
                        String result = Util.requestDataByPost(url, param);
                        // A null result, like any exception from parsing or posting, reaches
                        // JavaScript as "error".
                        if (result != null) {
                            callbackContext.success(result);
                        } else {

                            callbackContext.error("error");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error("error");
                    }

                }
            });
            return true;
        }
        // Unknown actions return false, which Cordova reports as an invalid action.
        return false;
    }


    /**
     * 把json数据组装成表单参数
     */
    public List<NameValuePair> makeParam(String dataStr,boolean enFLag)
            throws Exception{
        // Values are read through getString, so numbers and booleans become text; malformed JSON
        // is printed and rethrown, ending in "error" for the caller.
        try{
            System.out.println("data:"+dataStr);
            JSONObject jsonObject = new JSONObject(dataStr);
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            Iterator<String> iter = jsonObject.keys();
            while(iter.hasNext()) {
                String key = iter.next();
                String value = jsonObject.getString(key);
                NameValuePair dataPair = new BasicNameValuePair(
                        key, value);
                param.add(dataPair);
            }
            return param;
        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }
    }

}
