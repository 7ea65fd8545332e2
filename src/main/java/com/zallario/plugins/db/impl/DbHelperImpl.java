/*
 * Chooses the default database file from the platform level and passes the actual opening to
 * DataBaseHelper. From KitKat on, the default is app_webview/databases/file__0/2 under the app's
 * data folder; before KitKat it is app_database/file__0/xxtebook.db. A null path given to open or
 * openOnlyRead selects that default, and any other path is opened as given. The nested classes
 * hold the table and column names for the novel, season and chapter tables.
 */
package com.zallario.plugins.db.impl;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.zallario.plugins.db.DbHelper;

public class DbHelperImpl implements DbHelper {
	private DataBaseHelper databaseHelper;
	private Context context;
	private String db_path;
	private int sdkVersion;
	/**
	 * This field is static, so the constructor's switch to "2" on KitKat and later changes the
	 * name for every instance, not only this one.
	 */
	private static String BOOKCASE_DB_NAME = "xxtebook.db";
	
	public DbHelperImpl(Context context){
		this.context = context;
		sdkVersion = Build.VERSION.SDK_INT;
		databaseHelper = new DataBaseHelper(context);
		
		if (sdkVersion >= Build.VERSION_CODES.KITKAT){
			setDb_path("/data/data/" + this.context.getPackageName()
							+ "/app_webview/databases/file__0/");
			BOOKCASE_DB_NAME="2";
		}else{
			setDb_path("/data/data/" + this.context.getPackageName()
					+ "/app_database/file__0/"); 
		}		
	}
	
	
	@Override
	public synchronized SQLiteDatabase open(String database_path) throws SQLException {
		// DataBaseHelper also stores the read-write handle in its shared static field, replacing
		// any handle stored before. Its close closes that stored handle, but the caller still
		// closes the returned one.
		return database_path != null?databaseHelper.openDataBase(database_path):databaseHelper.openDataBase(db_path+BOOKCASE_DB_NAME);
	}

	@Override
	public SQLiteDatabase openOnlyRead(String database_path) throws SQLException {
		// The read-only handle is not stored anywhere, so only the caller can close it.
		return database_path != null?databaseHelper.openReadDataBase(database_path):databaseHelper.openReadDataBase(db_path+BOOKCASE_DB_NAME);
	}

	public String getDb_path() {
		return db_path;
	}

	public void setDb_path(String db_path) {
		this.db_path = db_path;
	}

	/**
	 * 小说表的字段
	 */
	public static final class NovelDBKey {
		/**
		 * Columns of the novel table. The constant URL names column url1 and URL1 names url2, and
		 * the XML_CONTENT constants map in the same way to xml1 through xml3.
		 */
		public static final String NOVEL_TABLE_NAME = "novel";
		public static final String ID = "_id";
		public static final String TITLE = "novelTitle"; //小说名
		public static final String COVER = "cover"; //封面
		public static final String ABSTRACT = "abstract"; //简介
		public static final String TIME = "year"; //时间
		public static final String AUTHOR = "author"; //作者
		public static final String TEMPLATE = "template"; //模板
		public static final String DIR_TYPE = "dirType";
		public static final String SERIALIZE = "serialize";
		public static final String URL = "url1";
		public static final String URL1 = "url2";
		public static final String URL2 = "url3";
		public static final String XML_CONTENT = "xml1"; // 文件内容
		public static final String XML_CONTENT1 = "xml2"; // 文件内容
		public static final String XML_CONTENT2 = "xml3"; // 文件内容
		public static final String FILE_PATH = "filePath";
		public static final String STATUS = "status"; //状态
		public static final String TAGS = "tags";// 标签
		public static final String SP_BOOKID = "spBookId";
		public static final String PERCENT = "percent";
		public static final String BACK_DOWNLOAD_TYPE = "backDownload";
		public static final String UNIQUE_ID = "uniqueId"; 
		public static final String PROGRESS = "progress"; 
	}

	/**
	 * 章节表字段
	 */
	public static final class NovelChapterDBKey {
		/**
		 * Chapter rows link to a season through seasonId, which DbOption joins against season._id.
		 */
		public static final String ID = "_id";
		public static final String CHAPTER_TABLE_NAME = "chapter";
		public static final String TITLE = "chapterTitle"; //章节名
		public static final String URL = "url"; //地址
		public static final String CONTENT = "content"; //文件内容
		public static final String TYPE = "type";
		public static final String SEASON_ID = "seasonId";
		public static final String MD5 = "md5";
		public static final String DOWNLOAD_TYPE = "downloadType";
	}

	public static final class NovelSeasonDBKey{
		/**
		 * Season rows link to a novel through novelId, which is joined against novel._id. A lookup
		 * from chapter to novel therefore passes through season.
		 */
		public static final String ID = "_id";
		public static final String SEASON_TABLE_NAME = "season";
		public static final String TITLE = "seasonTitle";
		public static final String NOVEL_ID = "novelId";
		public static final String URL = "url";
		public static final String CHAPTER_FLAG = "chapterFlag";
	}
}
