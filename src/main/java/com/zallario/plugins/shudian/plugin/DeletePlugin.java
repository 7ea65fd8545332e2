/*
 * Handles the Cordova "deleteAction" call, whose first argument is an id. It removes the stackroom
 * row with that apkId and, when external storage is mounted, also deletes the folder
 * appcarrier/bookclub/<id> on a Cordova thread-pool worker. When storage is not mounted, only the
 * row is deleted, on the calling thread. The boolean that execute returns covers only the
 * synchronous steps, and the worker reports its result later through the callback.
 * deleteFileThread does the same delete work on a new thread after a 3-second pause.
 */
package com.zallario.plugins.shudian.plugin;

import android.os.Environment;

import com.zallario.plugins.db.impl.DbOption;
import com.zallario.plugins.update.FileOperations;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class DeletePlugin extends CordovaPlugin {
	PluginResult pluginResult = null;
	@Override
	public boolean execute(String action, JSONArray data,CallbackContext callbackContext) throws JSONException {
		boolean flag = true;
		if ("deleteAction".equals(action)) {
			// getString throws JSONException when the argument array is empty, and execute passes
			// that exception on to Cordova.
			final String id=data.getString(0);
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {
					// This try catches only a failure to submit the task; errors inside run() go
					// to the inner catch and reach the callback asynchronously.
					cordova.getThreadPool().execute(new Runnable() {
						
						@Override
						public void run() {
							FileOperations fileOperations = new FileOperations();
							DbOption dbOption = new DbOption(cordova.getActivity());
							try {
								// Single quotes are doubled so the id stays inside the SQL
								// literal, e.g. o'b becomes 'o''b'.
								String sql = "delete from stackroom where apkId ='"+id.replace("'", "''")+"'";
								dbOption.execSQL(sql);
								File file = new File(Environment.getExternalStorageDirectory()+"/appcarrier/bookclub/"+id);
								// Both branches send the same OK result carrying the id, so a
								// folder that is already missing still counts as a successful
								// delete, because the row is gone.
								if(file.exists() ){
									fileOperations.delete(file);
									PluginResult pluginResult = new PluginResult(
											PluginResult.Status.OK,id);
									callbackContext.sendPluginResult(pluginResult);
									callbackContext.success();
								}else {
									PluginResult pluginResult = new PluginResult(
											PluginResult.Status.OK,id);
									callbackContext.sendPluginResult(pluginResult);
									callbackContext.success();
								}
								
							}catch (Exception e) {
								e.printStackTrace();
								callbackContext.error("删除失败");
							}
						}
					});
				}catch (Exception e) {
					flag = false;
					pluginResult = new PluginResult(
							PluginResult.Status.ERROR,id+"删除失败");
					callbackContext.sendPluginResult(pluginResult);
					callbackContext.error("删除失败");
				}	
			}else {
				try {
					DbOption dbOption = new DbOption(cordova.getActivity());
					// The id is quoted the same way as in the worker, but here no files are
					// touched because storage is not mounted.
					String sql = "delete from stackroom where apkId ='"+id.replace("'", "''")+"'";
					dbOption.execSQL(sql);
					callbackContext.success();
				} catch (Exception e) {
					e.printStackTrace();
					flag = false;
					callbackContext.error("删除失败");}
		}	
		}else {
			flag = false;
			pluginResult = new PluginResult(
					PluginResult.Status.INVALID_ACTION, "无效的Action");
			callbackContext.sendPluginResult(pluginResult);
			callbackContext.error("删除失败");
		}

		// On the mounted path this returns true before the background delete has finished.
		return flag;
	}
	
	/**
	 * Sleeps 3000 ms on a new thread, then deletes the row and folder and sends the id as the
	 * success message. An interrupted sleep is only logged, and the delete still runs. The
	 * synchronized modifier covers only starting the thread, not the delayed work.
	 */
	private synchronized void deleteFileThread(CallbackContext callbackContext,String id){
		FileOperations fileOperations = new FileOperations();
		DbOption dbOption = new DbOption(cordova.getActivity());
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					String sql = "delete from stackroom where apkId ='"+id.replace("'", "''")+"'";
					dbOption.execSQL(sql);
					File file = new File(Environment.getExternalStorageDirectory()+"/appcarrier/bookclub/"+id);
					if(file.exists() ){
						fileOperations.delete(file);
						callbackContext.success(id);
					}else {
						callbackContext.success(id);
					}
					
				}catch (Exception e) {
					e.printStackTrace();
					callbackContext.error("删除失败");
				}
			
			}
		}).start();
	}
}
