/*
 * Contract for download work: state codes from INIT through RESUME, a shared temp download folder
 * on external storage, and one execute entry point.
 */
package com.zallario.plugins.shudian.utils;

import android.os.Environment;

/**
 * 任务接口
 * 
 *
 */
public interface Task {
	// 任务状态描述
	public static final int INIT = 1;				// 初始化
	public static final int PAUSE = 2;						// 暂停
	public static final int DOWNLOADING = 3;				// 下载中
	public static final int INTERRUPT = 4;					// 中断
	public static final int RESUME= 5; 						// 恢复下载
	public static final String downloadPath = Environment.getExternalStorageDirectory()
			+ "/temp/";
	
	// 任务执行方法
	public void execute();
	

}
