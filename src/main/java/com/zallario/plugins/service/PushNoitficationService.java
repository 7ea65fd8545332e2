/*
 * Reads the saved "jsonString" list and splits it on the marker "tips". For each piece after the
 * first, it schedules a one-shot alarm at 19:00 that broadcasts to NotificationReceiver: piece 1
 * today, piece 2 tomorrow, and so on. Each piece's text goes into the "inforSplit" preference just
 * before its alarm is built, and sendNotification reads it back from there. Every PendingIntent is
 * kept in a static list so cancelALarmService can cancel them all.
 */
package com.zallario.plugins.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 推送服务,用于后台发送推送消息
 */
public class PushNoitficationService extends Service {
	/**每天一个的全部闹钟*/
	private static List<PendingIntent> pis = new ArrayList<PendingIntent>();
	/**
	 * Set by serviceStart. onCreate already calls that, so a later onStartCommand on the same
	 * instance schedules nothing more.
	 */
	private boolean isServiceStart;
	private String information;
	private String jsonString;
	private Calendar c;
	/**
	 * Static and assigned only in sendNotification, so cancelALarmService needs at least one alarm
	 * to have been built first.
	 */
	private static AlarmManager am;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@SuppressLint("NewApi")
	public void onCreate() {
		try {
			//开始推送服务
			serviceStart(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate();
		System.out.println("Service start...");
	}
	
	public void onDestory() {
		System.out.println("Service stop...");
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("service start Command...");
		if (!isServiceStart) {
			//开始推送服务
			serviceStart(true);
		}
		return START_STICKY;
	}
	
	//json数据拆分
	private String[] StringSplit(String jsonString){
		// split takes a regex, and "tips" has no special characters. Text before the first marker
		// becomes element 0, which the caller skips; trailing empty strings are dropped.
		return jsonString.split("tips");
	}
	
	//生成notification闹钟
	public void sendNotification(boolean enable,int number){
		try {
			 c=Calendar.getInstance();
			 // Not wrapped to the month length: today 30 with offset 3 gives 33.
			 // Calendar.set(DATE) rolls that into the next month, while NotificationReceiver
			 // compares the raw 33.
			 int day=c.get(Calendar.DAY_OF_MONTH)+number;
			//从文件中获取需要push的信息
			 SharedPreferences inforSplitString = getSharedPreferences("inforSplit", Context.MODE_PRIVATE);
			 information=inforSplitString.getString("inforSplit", "");
			 //用于设置根据时间调度
			 am=(AlarmManager) getSystemService(Context.ALARM_SERVICE);
			 //设置传送的Action，由BroadcastReceiver接收
			 Intent intent=new Intent(String.valueOf(number));
			 //传送提示消息
			 intent.putExtra("inforSplit",information);
			 //传天数过去
			 intent.putExtra("day",day);
			 //传json过去
			 intent.putExtra("jsonString",jsonString);
			 //添加自定义接收类
			 intent.setClass(this, NotificationReceiver.class);
			 PendingIntent pi=PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			 // Added whether or not enable is true, so the list also holds intents that were never
			 // scheduled.
			 pis.add(pi);
			 if (enable) {
				//设置定时时间
				 //推迟number天
				 c.set(Calendar.DATE,day);
				//晚上19点通知
				 c.set(Calendar.HOUR_OF_DAY, 19);
				 c.set(Calendar.MINUTE, 0);
				 c.set(Calendar.SECOND,0);
				//设定非重复方式
				 am.set(AlarmManager.RTC_WAKEUP,c.getTimeInMillis(), pi);
			}
			System.out.println("\u95f9\u949f\u9884\u5b9a\u65f6\u95f4\u662f\uff1a"+day);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void serviceStart(Boolean enable){
						isServiceStart = true;
					    SharedPreferences info = getSharedPreferences("jsonString", Context.MODE_PRIVATE);  
					    SharedPreferences inforSplitString = getSharedPreferences("inforSplit", Context.MODE_PRIVATE);
					    information=info.getString("jsonString", "");
					    System.out.println("information:"+information);
								
					    if(!information.equals("")){
					    String[] str=StringSplit(information);
					    for(int i=0;i<str.length-1;i++){
					    	jsonString=str[i+1];
					    	// Takes the piece from index 3 up to 3 characters before "is_open". A
					    	// piece without "is_open" gives an end index of -4, and substring
					    	// throws.
					    	String inforSplit=str[i+1].substring(3, str[i+1].indexOf("is_open")-3);
					    	//存储信息到inforSplit里面
					    	SharedPreferences.Editor editor=inforSplitString.edit();
					    	editor.putString("inforSplit", inforSplit);
					    	editor.commit();
					    	//开设提醒
					    	sendNotification(enable,i);
					    			}
						}
						else{
							System.out.println("\u672a\u83b7\u5f97\u672c\u6b21\u63a8\u9001\u6d88\u606f");
						}
					
	}
	//取消定时
	public static void cancelALarmService(){
		  for (PendingIntent each : pis) {
			  am.cancel(each);
		  }
		  // Cancelled alarms are dropped from the list so the next scheduling pass starts empty.
		  pis.clear();
	  }

	
}
