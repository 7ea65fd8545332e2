/*
 * Schedules, or cancels, a one-shot wake-up alarm that broadcasts to NotificationReceiver at 19:00
 * a given number of days ahead. The alarm carries the push text read from the "inforSplit"
 * preferences file. changeInfo writes that text to the same preference key, so a later
 * sendNotification call picks it up. The static information field holds whatever either method
 * stored last.
 */
package com.zallario.plugins.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

/*
 *闹钟控制类 
 */
public class LocNotification {
	Context context;
	 static final int  NOTIFICATION_ID  =  291 ;
	 static String information="\u7b2c\u4e00\u6b21\u63a8\u9001";
	 //初始化context
	 public LocNotification(Context context) {
		this.context=context;
	}
	 @SuppressLint("NewApi")
	public void sendNotification(boolean enable,int number){
		try {
			//从文件中获取需要push的信息
			 SharedPreferences inforSplitString = context.getSharedPreferences("inforSplit", Context.MODE_PRIVATE);
			 information=inforSplitString.getString("inforSplit", "");
			 Calendar c;
			 PendingIntent pi;
			 AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			 //设置传送的Action，实现BroadcastReceiver.onReceiver接收
			 Intent intent=new Intent(String.valueOf(number));
			 //传送提示消息
			 intent.putExtra("inforSplit",information);
			 intent.setClass(context, NotificationReceiver.class);
			 // Request code is 0 and the action string is the day offset, so each offset gets its
			 // own PendingIntent. Sending the same offset again replaces its extras and its alarm,
			 // and cancelling must rebuild the same action to match.
			 pi=PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			 if (enable) {
				//设置定时时间
				c=Calendar.getInstance();
				//推迟number天
				c.set(Calendar.DATE, c.get(Calendar.DATE)+number);
				//晚上19点通知
				c.set(Calendar.HOUR_OF_DAY, 19);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND,0);
				//设定非重复方式
				am.set(AlarmManager.RTC_WAKEUP,c.getTimeInMillis(), pi);
			}
			else {
				//取消闹钟服务
				am.cancel(pi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 //修改推送信息
	 public void changeInfo(String info){
		 LocNotification.information=info;		
		 // commit writes synchronously before returning, so the text is stored before any
		 // following sendNotification reads it.
		 context.getSharedPreferences("inforSplit", Context.MODE_PRIVATE).edit().putString("inforSplit", info).commit();
	}
}
