/*
 * Polls a push server once an hour from a background Timer and shows each returned recommendation
 * as a custom-layout notification with a downloaded cover image. Each poll first makes sure a
 * device id exists. It uses the in-memory value first, then the Setting table; failing both, it
 * requests a new id, registers it with an encrypted request, and keeps it only when registration
 * answers "true". The id then keys the push request, and a "{}" reply means there is nothing to
 * show. The Timer lives from the first start command until onDestroy.
 */
package com.zallario.plugins.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.google.gson.JsonObject;
import com.zallario.ebook.yeeyans.R;
import com.zallario.ebook.yeeyans.YDSYH131Activity;
import com.zallario.plugins.db.impl.DbHelperImpl;
import com.zallario.plugins.tool.DeviceTypeTool;
import com.zallario.plugins.tool.Encrypt;
import com.zallario.plugins.tool.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/*
 * 通知service类
 * 功能描述：该插件针对酷推荐应用，获得后台推送的消息后会进行message构造和notification构造，同时发送notification给用户
 */
public class NotificationService extends Service{
	//get a deviceId and push url for the http to request
	private String deviceIdUrl="http://push.example/index.php/ducool/equipmentcode";
	private String registeUrl="http://push.example/index.php/ducool/entryinfo";
	private String pushUrl="http://push.example/index.php/ducool/push";
	//sqlite database
	private DbHelperImpl dbHelper=null;
	/**
	 * Counts notifications posted by this service instance; it is only printed.
	 */
	private int count = 0;
	/**
	 * "0", null and empty all mean no id yet, and requestDeviceId treats the three alike.
	 */
	private String deviceId="0";
	//每小时请求推送的定时器，每个服务只有一个
	private Timer timer;
	
	//////////////////////////////////////////////////////////////////////////////
	//SERVICE START
	//////////////////////////////////////////////////////////////////////////////
	static final int  NOTIFICATION_ID  =  291 ;//通知ID
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		System.out.println("Service start...");
	}

	public void onDestroy() {
		System.out.println("Service stop...");
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("service start Command...");
		// The guard keeps one Timer per service, although onStartCommand runs on every start
		// request.
		if (timer == null) {
			timer = new Timer();
			TimerTask task = createTask();
			//每小时请求一次推送
			timer.schedule(task, 0, 1000*60*60);
		}
		// START_STICKY asks the system to recreate the service after it is killed. The new
		// instance has a null timer, so polling starts again.
		return START_STICKY;
	}
	
	public TimerTask createTask(){
		TimerTask task= new TimerTask(){
			@Override
			public void run() {
				// Runs on the Timer's background thread, so the blocking HTTP calls here and in
				// returnBitMap stay off the main thread. Exceptions are caught, so a failed run
				// does not stop the next hourly one.
				try {
					if(requestDeviceId()){
						//request a http; response a string
						String result=Util.requestHttpRequest(pushUrl+"?uuid="+deviceId);
				    	System.out.println(pushUrl+"?uuid="+deviceId);
				    	System.out.println("push:"+result);
				    	// Any other reply must be a JSON object with appName, cover and type
				    	// strings. A missing key throws JSONException, which the catch below
				    	// prints, and nothing is shown.
				    	if(!result.equals("{}")){
				    		JSONObject pushObject=new JSONObject(result);
				    		String appName=pushObject.getString("appName");
				    		System.out.println(appName);
				    		String iconUrl=pushObject.getString("cover");
				    		System.out.println(iconUrl);
			            	String type=pushObject.getString("type");
			            	System.out.println(type);
			            	// Stored in a static field that this service itself never reads.
			            	NotificationService.setType(type);
				    		count++;
				            sendNotification("\u597d\u4e66\u63a8\u8350",appName,iconUrl);
				            System.out.println(count);
				    	}
				    }else{
				    	System.out.println("\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6deviceId");
				    }
				} catch (Exception e) {
					System.out.println("\u65e0\u6cd5\u53d1\u9001\u597d\u4e66\u63a8\u9001\u8bf7\u6c42");
					e.printStackTrace();
				} 
			}
		};
		return task;
	}
		
      	
   //发送通知     
  	public void sendNotification(String title,String text,String picUrl){  
	   NotificationManager manager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);   
	   // plugin_service_notification must contain the ids appicon, titleNo, textNo and bookicon
	   // set below.
	   RemoteViews contentViews = new RemoteViews(getPackageName(), R.layout.plugin_service_notification);
       contentViews.setImageViewResource(R.id.appicon, R.drawable.icon);
       contentViews.setTextViewText(R.id.titleNo, title);
       contentViews.setTextViewText(R.id.textNo, text);
       // Downloads the cover synchronously on the calling thread before the notification is built.
       contentViews.setImageViewBitmap(R.id.bookicon,returnBitMap(picUrl));
       
	   //创建一个NotificationCompat.Builder对象 
       NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this) 
	   .setSmallIcon(R.drawable.icon) 
	   .setContentTitle("") 
	   .setContentText("") 
	   .setTicker("\u597d\u4e66\u63a8\u8350") 
	   .setAutoCancel(true) 
	   .setContent(contentViews);
	   //点击跳转到主Activity
	   Intent resultIntent = new Intent(this,YDSYH131Activity.class);    
	  // 要显示活动的任务队列  
	   TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);  
	   // 向队列中加入返回历史  
	   stackBuilder.addParentStack(YDSYH131Activity.class);  
	   // 向队列中加入新的意图，可以在返回堆栈中导航到该意图  
	   stackBuilder.addNextIntent(resultIntent);  
	   PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(  
	                  0, PendingIntent.FLAG_UPDATE_CURRENT); 
	   mBuilder.setContentIntent(resultPendingIntent);
	   // 发出通知  
	   manager.notify(NOTIFICATION_ID, mBuilder.build()); 
   	}
  	
  	//请求deviceId
	public boolean requestDeviceId(){
  		boolean flag = false;
  		// A cached id from an earlier run, or one stored by setDeviceId, skips both the database
  		// and the network.
  		if(deviceId!=null && !deviceId.equals("0") && !deviceId.equals("")){
	    	flag = true;
	    }else{
	    	try {
	    		// If the read throws (for example, when no deviceId row exists), deviceId keeps
	    		// its previous no-id value and the server path below runs.
	    		deviceId=getDeviceId();
	    	} catch (Exception e) {
	    		System.out.println("\u4ece\u6570\u636e\u5e93\u8bfb\u53d6 deviceId \u9519\u8bef");
	    		e.printStackTrace();
	    	}
	    	if( deviceId==null || deviceId.equals("0") || deviceId.equals("")){
	    		// Depends on the static YDSYH131Activity.activity field for the device type.
	    		String deviceType=DeviceTypeTool.getDeviceString(YDSYH131Activity.activity);
	    		try{
	    			//request a http; response a string
		        	String newDeviceId=Util.requestHttpRequest(deviceIdUrl+"?type="+deviceType);
		        	System.out.println("deviceId:"+newDeviceId);
		        	if(newDeviceId!=null && !newDeviceId.equals("")){
		        	//encrypt
		        	Encrypt encrypt=new Encrypt();
		        	JsonObject jObject=new JsonObject();
		        	jObject.addProperty("Uuid", newDeviceId);
		        	String json=jObject.toString();
		        	// The JSON {"Uuid": id} plus ";" is URL-encoded, encrypted, then hex-encoded
		        	// so it can travel as a query parameter.
		        	String data=encrypt.bytesToHex(encrypt.encrypt(URLEncoder.encode(json+";","utf-8")));
		        	
		        	//request a http; response a string
		        	String reg=Util.requestHttpRequest(registeUrl+"?data="+data);
		        	System.out.println(registeUrl+"?data="+data);
		        	System.out.println("registe:"+reg);
		        	// Only the exact reply "true" keeps the id. Any other reply leaves flag false,
		        	// and the next hourly run asks for a fresh id.
		        	if(reg.equals("true")){
		        		// setDeviceId sets the in-memory id before the database write. If that
		        		// write throws, flag stays false here, but the next run takes the cached
		        		// branch.
		        		setDeviceId(newDeviceId);
		        		flag = true;
		        	}
		        	}
	    		}catch(Exception e){System.out.println("\u4ece\u670d\u52a1\u5668\u83b7\u53d6 deviceId \u9519\u8bef");}
	    	}else{
	    		flag = true;
	    	}
	    }
		return flag;
  	}
  	
	  
    /**
     * Returns null when the URL is malformed or the download fails; BitmapFactory.decodeStream
     * also gives null for data it cannot decode.
     */
    public Bitmap returnBitMap(String url){
		URL myFileUrl = null;
	    Bitmap bitmap = null;
	 
	    try {
	    	myFileUrl = new URL(url);
         }catch (MalformedURLException e) {
              e.printStackTrace();
              return bitmap;
         }
	    try {
	    	HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
             
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    
        return bitmap;
	}
	//从数据库中读取 deviceId
	public String getDeviceId() throws Exception{
		// setDeviceId uses dbHelper without this check. In requestDeviceId this method always runs
		// first, so the helper exists by then.
		if(dbHelper==null){
			dbHelper=new DbHelperImpl(this);
		}
		SQLiteDatabase database=null;
		Cursor cursor=null;
		try{
			database=dbHelper.open(null);
            String sql="select value from Setting where name='deviceId'";
            cursor = database.rawQuery(sql, new String[]{});
            // With no matching row, moveToFirst returns false and getString throws. The exception
            // reaches the caller after the cursor and database are closed.
            cursor.moveToFirst();
            return cursor.getString(0);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(database!=null){
				database.close();
			}
		}
	}
	//将 deviceId 保存到数据库
	public void setDeviceId(String deviceId) throws Exception{
		this.deviceId=deviceId;
		SQLiteDatabase database=null;
		try{
			database=dbHelper.open(null);
            // If no deviceId row exists, the update changes nothing and raises no error, so the id
            // then lives only in memory.
            String sql="update Setting set value=? where name='deviceId'";
            Object bindArgs[]=new Object[1];
            bindArgs[0]=deviceId;
            
            database.execSQL(sql, bindArgs);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			if(database!=null){
				database.close();
			}
		}
	}
	//设置推送类型
	public static String type="";
	public static void setType(String atype){
		type=atype;
	}
   }
