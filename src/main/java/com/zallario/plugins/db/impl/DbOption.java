/*
 * Runs queries and statements against DbHelperImpl's default database. Each call opens a fresh
 * handle and closes it before returning, so every method stands alone and no call order is needed.
 * Reads use a read-only handle and writes use a read-write one. Input with several statements is
 * split on the literal "$$". Failures are printed rather than thrown and come back as null, -1 or
 * false, or not at all in ChangeDataWithSql. The exception is sqlExec, where errors from opening
 * escape to the caller.
 */
package com.zallario.plugins.db.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zallario.ebook.yeeyans.YDSYH131Activity;
import com.zallario.plugins.shudian.dbupdate.InitialDbUpdate;

public class DbOption {
	private DbHelperImpl dbHelper;
	private Context context;
	
	public DbOption(Context context) {
		this.context = context;
		dbHelper = new DbHelperImpl(this.context);
	}
	/**
	 * 根据章节id获取小说id
	 * @param chapterId
	 * @return
	 */
	public String searchNovelIdByChapterId(String chapterId){
		String novelId = null;
		SQLiteDatabase database = null;
		try{
			database=dbHelper.openOnlyRead(null);
			// Walks from chapter to season to novel; the result is null when the chapter id
			// matches nothing or the query fails.
			Cursor cursor = database.rawQuery("select n._id from novel n,season s,chapter c where n._id = s.novelId and s._id = c.seasonId and c._id = ?", new String[] { chapterId });
			if(cursor != null && cursor.moveToNext()){
				novelId = cursor.getString(0);
			}
			closeCursor(cursor);
		}catch(SQLException sqlException){
			novelId = null;
			sqlException.printStackTrace();
		}finally{
			closeDatabase(database);
		}
		return novelId;
	}
	
	
	
	/**
	 * 根据查找指定书本的总的章节数
	 * @param novelId
	 * @return
	 */
	public int searchChapterCount(String novelId){
		// Stays -1 only on failure. Because count(*) always returns one row, a novel with no
		// chapters gives 0.
		int chapterCount = -1;
		SQLiteDatabase database = null;
		String sql_searchChapterCount = "select count(*) from chapter c,novel n,season s where c.seasonId = s._id and s.novelId = n._id and n._id = ?";
		
		try{
			database = dbHelper.openOnlyRead(null);
			Cursor cursor = database.rawQuery(sql_searchChapterCount, new String[]{novelId});
			if(cursor != null){
				while(cursor.moveToNext()){
					chapterCount = cursor.getInt(0);
				}
				cursor.close();
			}
		}catch(SQLException e){
			chapterCount = -1;
			e.printStackTrace();
		}catch(Exception e){
			chapterCount = -1;
			e.printStackTrace();
		}finally{
			if(database != null){
				database.close();
			}
		}
		return chapterCount;
	}
	
	
	/**
	 * 关闭数据库连接
	 */
	private void closeDatabase(SQLiteDatabase database){
		if(database != null){
			database.close();
		}
	}
	/**
	 * 关闭游标
	 */
	private void closeCursor(Cursor cursor){
		if(cursor != null){
			cursor.close();
		}
	}
	
	/**
	 * 查询表内指定内容
	 * 
	 * @param sql
	 * @return
	 */
	public String searchStackroom(String sql){
		SQLiteDatabase database = null;
		String result = null;
		try {
			database = dbHelper.openOnlyRead(null);
			Cursor  cursor = database.rawQuery(sql, null);
			if(cursor != null){
				// Returns column 0 of the first row, "" when there are no rows, and null on an
				// exception, so callers can tell an empty result from a failed one.
				if(cursor.moveToNext()){
					result = cursor.getString(0);
				}else{
					result = "";
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			closeDatabase(database);
		}
		return result;
	}

	/**
	 * 执行单条sql语句
	 * 
	 * @param sql
	 * @return
	 */
	public boolean execSQL(String sql, Object... bindArgs) {
		SQLiteDatabase database = null;
		try {
			database = dbHelper.open(null);
			// Any exception, including one raised while opening, yields false; true means the
			// single statement ran.
			database.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			closeDatabase(database);
		}
		return true;
	}

	private void isSQLiteDatabaseLocked(SQLiteDatabase database) {
		while (database.isDbLockedByOtherThreads() || database.isDbLockedByCurrentThread()) {
			System.out.println("db is locked by other or current threads!");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 执行多条sql语句，利用$$符分开
	 * 
	 * @param sqlCollection
	 * @return
	 */
	public boolean sqlExecTransaction(String sqlCollection) {
		SQLiteDatabase database = null;
		try {
			database = dbHelper.open(null);
			database.beginTransaction();
			// The pattern escapes the dollar signs, so "A$$B" splits into "A" and "B"; a lone $
			// does not split.
			String[] sql = sqlCollection.split("\\$\\$");
			for (int i = 0; i < sql.length; i++) {
				// A failing statement jumps to the catch, which ends the transaction without
				// marking it successful. All earlier statements in the batch then roll back.
				database.execSQL(sql[i]);
				if (YDSYH131Activity.OPEN_WAY == 0){
					// The counters grow as each matching statement runs, before the commit, so a
					// later rollback still leaves them counted.
					if (sql[i].contains("INSERT INTO `app`")) {
						InitialDbUpdate.SqlNumBookStore += 1;
					}
					
					if (sql[i].contains("INSERT INTO `audios`")) {
						InitialDbUpdate.SqlNumAudio += 1;
					}
				}else {
					// Any other OPEN_WAY value, 88 included, changes nothing.
					switch (YDSYH131Activity.OPEN_WAY) {
						case 88:
							break;
	
						default:
							break;
					}
				}
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			if (database != null) {
				database.endTransaction();
			}
			e.printStackTrace();
			return false;
		}finally{
			closeDatabase(database);
		}
		return true;
	}
	
	/**
	 * 执行传递过来的sql语句
	 * 
	 * @param sql
	 */
	public void ChangeDataWithSql(String sql){
		SQLiteDatabase database = null;
		try {
			database = dbHelper.open(null);
			// Errors are only printed; with no return value, the caller cannot tell whether the
			// statement ran.
			database.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase(database);
		}
	}

	/**
	 * 执行多条sql语句，利用$$符分开
	 * 
	 * @param sqlCollection
	 * @return
	 */
	public boolean sqlExec(String sqlCollection) {
		// No transaction here: a failing statement is skipped and earlier ones stay applied, but
		// false is returned. Errors from open are not caught.
		String[] sql = sqlCollection.split("\\$\\$");
		SQLiteDatabase database = dbHelper.open(null);
		boolean allRan = true;
		for (int i = 0; i < sql.length; i++) {
			// Each statement is printed to standard output before it runs.
			System.out.println(sql[i]);
			try {
				database.execSQL(sql[i]);// 执行
			} catch (Exception e) {
				allRan = false;
				e.printStackTrace();
			}
		}
		closeDatabase(database);
		return allRan;
	}
}
