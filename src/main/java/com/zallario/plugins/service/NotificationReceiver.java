/*
 * Handles the day alarms set by LocNotification and PushNoitficationService. It checks that the
 * "day" extra is not earlier than today's day-of-month and that the current minute is 0 at or
 * before 19:00. If both hold, it removes the delivered entry from the saved "jsonString" list,
 * posts a notification with the pushed text that opens YDSYH131Activity, and briefly turns the
 * screen on. Exceptions are caught and printed, so a failing step means no notification.
 */
package com.zallario.plugins.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.zallario.ebook.yeeyans.R;
import com.zallario.ebook.yeeyans.YDSYH131Activity;

import java.util.Calendar;

public class NotificationReceiver extends BroadcastReceiver {
	String information;
	String jsonString;
	 /**
	  * Same value as in NotificationService, so a notification posted by either class replaces the
	  * other's.
	  */
	 static final int  NOTIFICATION_ID  =  291 ;
	 
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	try {
	    		 c=Calendar.getInstance();
	 	    	 // Alarms from LocNotification carry no "day" extra, so the default of today's day
	 	    	 // always passes the check below.
	 	    	 int day=intent.getIntExtra("day", c.get(Calendar.DAY_OF_MONTH));
	 	    	 
	 	    	 // Compares raw day-of-month numbers only. A stored day of 33 (today 30 plus
	 	    	 // offset 3) is never earlier than any real day, so it never counts as expired.
	 	    	 if(day < c.get(Calendar.DAY_OF_MONTH)){
	 	    		System.out.println("\u95f9\u949f\u5df2\u8fc7\u671f");
	 	    	 }
			    	 else if(c.get(Calendar.HOUR_OF_DAY)<=19&&c.get(Calendar.MINUTE)==0){
			    		//获取闹钟传来的消息
			    		 information=intent.getStringExtra("inforSplit");
			    		 jsonString=intent.getStringExtra("jsonString");
			    		 // Runs before the notification is built, so the stored entry is removed
			    		 // even if building or posting fails afterwards.
			    		 clearInformationList(context);
			    		//生成notification  
			    		 NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
			        	//创建一个NotificationCompat.Builder对象  
			        	NotificationCompat.Builder mBuilder =  
			                    new NotificationCompat.Builder(context) 
			        	.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)		                    
			        	.setSmallIcon(R.drawable.icon)
			                    .setContentTitle("\u9177\u63a8\u8350")  
			                    .setContentText(information)  
			                    .setTicker(information)  
			                    .setAutoCancel(true);  
			        	Notification notification = mBuilder.build(); 
			        	//默认闪光，振动 
			        	notification.flags = Notification.FLAG_ONGOING_EVENT;
			        	notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
			        	notification.defaults |= Notification.DEFAULT_LIGHTS;
			        	notification.defaults |= Notification.DEFAULT_VIBRATE;
			        	// 创建一个打开新活动的PendingIntent  
			            Intent resultIntent = new Intent(context,YDSYH131Activity.class);  
			            
			            // 要显示活动的任务队列  
			            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);  
			            // 向队列中加入返回历史  
			            stackBuilder.addParentStack(YDSYH131Activity.class);  
			            // 向队列中加入新的意图，可以在返回堆栈中导航到该意图  
			            stackBuilder.addNextIntent(resultIntent);  
			            // The back stack follows YDSYH131Activity's declared parent, so back
			            // navigation from it goes to that parent. Request code 0 with
			            // FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
			            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(  
			                    0, PendingIntent.FLAG_UPDATE_CURRENT);  
			            
			            // notify below posts a fresh build from mBuilder, which includes this
			            // content intent; the Notification object changed above is a separate
			            // object.
			            mBuilder.setContentIntent(resultPendingIntent);  
			        	  
			            // 发出通知  
			            manager.notify(NOTIFICATION_ID, mBuilder.build());  
			        	
			            //屏幕突亮   		           
			            wakeUpAndUnlock(context);
	  	    	 }else{
	  	    		System.out.println("\u95f9\u949f\u5df2\u8fc7\u671f");
			    	 }    	 
			} catch (Exception e) {
				 e.printStackTrace();
			}
	    }  
            private Calendar c;  
            //点亮屏幕  
            public void wakeUpAndUnlock(Context context) {  
            //屏锁管理器  
            PowerManager pm = (PowerManager) context  
                        .getSystemService(Context.POWER_SERVICE);  
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. Releasing
                // it straight away lets the screen time out as usual.
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP  
                            | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");  
  // 点亮屏幕  
                 wl.acquire();   
  // 释放  
                 wl.release();  
        }
            //从保存的json中移除本条消息并保存
            private void clearInformationList(Context context){
                // Alarms from LocNotification carry no jsonString extra, so nothing is removed for
                // them.
                if (jsonString == null) {
                    return;
                }
            	//读取jsonString
                SharedPreferences info = context.getSharedPreferences("jsonString", Context.MODE_PRIVATE);  
                String infoList=info.getString("jsonString", "");
                //修改并存储jsonString
                infoList=infoList.replace(jsonString, "");
                SharedPreferences.Editor editor=info.edit();
                editor.putString("jsonString", infoList);
                editor.commit();
        }
 }
