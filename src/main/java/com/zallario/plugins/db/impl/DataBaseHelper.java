package com.zallario.plugins.db.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a bundled SQLite file from assets into the database folder and registers it in
 * Databases.db. Folders and file names differ between SDK 19+ and older levels.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * Shared by all instances. openDataBase overwrites it, and both getVersion and close() close
	 * it.
	 */
	private static SQLiteDatabase myDataBase; 
	public static int sdkVersion;

	private final Context myContext;
	private static String DB_NAME = "xxtebook" ;
	private Cursor cursor;
	String db_path = null;
	String db_name = "xxtebook.db";
	String dbName = "xxtebook.db";
	String db_temp_path = null;
	String db_localpath = "www/content/";
	
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public DataBaseHelper(Context context) {
		// Version 1 with empty onCreate and onUpgrade, so this helper never builds or migrates a
		// schema itself.
		super(context, DB_NAME, null, 1);
		myContext = context;
		
		// db_path is always null at this point, so this block runs on every construction.
		// sdkVersion must be set before setDbName and setStorage read it.
		if (db_path == null){
			String appPackage = context.getPackageName();
			sdkVersion = Build.VERSION.SDK_INT;
			setDbName();
			setStorage(appPackage);
			setTempPath(context);
		}
	}
	

	private void setDbName(){
		if (sdkVersion >= Build.VERSION_CODES.KITKAT){
			// On API 19+ the file is named "2", matching the id that activateDataBase19 writes.
			db_name = "2";
		}
	}
	
	private void setTempPath(Context context){
		File filesDir = context.getCacheDir();
		String thePath = filesDir.getPath();
		// The trailing slash is needed because file names are appended directly to this path.
		db_temp_path = thePath + "/";
	}
	
	/**
	 * Set path for database file base on sdk version
	 * @param appPackage
	 */
	public void setStorage(String appPackage){
		if (sdkVersion >= Build.VERSION_CODES.KITKAT){
			db_path = "/data/data/" + appPackage + "/app_webview/databases/" ;
		}else{
			db_path = "/data/data/" + appPackage + "/app_database/" ;
		}	
	}
	
	
	public void setDatabaseName(String theName){
		db_name = theName;
	}
	
	/**
	 * Set the path for database file get from assets
	 * @param thePath
	 */
	public void setLocalPath(String thePath){
		db_localpath = thePath;
	}
	
	/**
	 * Copies the bundled database from the assets into the app's database directory,
	 * replacing an existing copy when it is older than the bundled one.
	 * */
	public void createDataBase() throws IOException{
		try { 
			boolean dbExist = checkDataBase();	
			
			// The bundled copy goes to the cache folder first because compareVersion reads its
			// version from there.
			copyDataBase(db_localpath+dbName, db_temp_path+dbName);
			if (dbExist){
				//compare version, if not up to date, copy database.
				boolean versionCompare = compareVersion();
				// The installed file is overwritten only when its version is older than the
				// bundled one. An SQLite error during the comparison counts as newer, so the
				// installed file is kept.
				if (!versionCompare){
					copyDataBase(db_localpath+dbName, db_path+"file__0/"+db_name);
				}
				
			}else{
				// First install: the file is copied, then registered. Registration happens only on
				// this path.
				copyDataBase(db_localpath+dbName, db_path+"file__0/"+db_name);
				if (sdkVersion >= Build.VERSION_CODES.KITKAT){
					activateDataBase19();
				}else{
					activateDataBase();
					activateMaganizeDataBase();
				}
			}
			
		}catch (IOException e) {
			// Any copy failure surfaces with this single message, and the original exception is
			// not attached.
			throw new IOException("database copy error");	
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){
		boolean isExist = false;
		
		try {
			// Only checks that the file exists, not that it holds a usable database.
			String myPath = db_path +"file__0/" + db_name;
		    File dbFile = new File(myPath);
		    isExist = dbFile.exists();
		} catch (Exception e) { 
			isExist = false;
		}
 	
		return isExist;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring byte stream.
	 * */
	private void copyDataBase(String inFileName, String outFileName) throws IOException{
		//Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(inFileName);
		//Open the empty db as the output stream
		new File(outFileName).getParentFile().mkdirs();
		OutputStream myOutput = new FileOutputStream(outFileName);
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream. FileOutputStream creates or truncates the target, so
		// an existing copy is replaced.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	
	
	public void activateDataBase() throws SQLException{
		SQLiteDatabase db = null;
		try {
			// If Databases.db is missing or cannot be opened, registration is silently skipped.
			db = SQLiteDatabase.openDatabase(db_path + "Databases.db", null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) { 
		}
		if (db != null){
			cursor = db.rawQuery("SELECT guid FROM Databases WHERE name = 'xxtebook'",null);
			// Update-or-insert keeps a single row for 'xxtebook'. The pre-19 index stores a path
			// column.
			if (cursor.getCount() > 0){
				db.execSQL("UPDATE Databases SET path = 'xxtebook.db' WHERE name = 'xxtebook'");
			}else{
				db.execSQL("INSERT INTO Databases (origin, name, displayName, estimatedSize, path) VALUES ('file__0', 'xxtebook', 'XxtEbook', 1048576, 'xxtebook.db' )");
			}
			if(cursor!=null){cursor.close();}
			db.close();
		}
	}
	public void activateMaganizeDataBase() throws SQLException {
		SQLiteDatabase db = null;

		try {
			db = SQLiteDatabase.openDatabase(db_path + "Databases.db", null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
		}
		if (db != null) {
			cursor = db.rawQuery(
					"SELECT guid FROM Databases WHERE name = 'magazine'", null);
			if (cursor.getCount() > 0) {
				db.execSQL("UPDATE Databases SET path = 'magazine.db' WHERE name = 'magazine'");
			} else {
				db.execSQL("INSERT INTO Databases (origin, name, displayName, estimatedSize, path) VALUES ('file__0', 'magazine', 'Magazine', 1048576, 'magazine.db' )");
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}
	
	public void activateDataBase19() throws SQLException{
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(db_path + "Databases.db", null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) { 
		}
		if (db != null){
			// The API 19+ index uses a numeric id instead of a path, and id 2 matches db_name "2".
			cursor = db.rawQuery("SELECT name FROM Databases WHERE name = 'xxtebook'",null);
			if (cursor.getCount() > 0){
				db.execSQL("UPDATE Databases SET id = 2 WHERE name = 'xxtebook'");
			}else{
				db.execSQL("INSERT INTO Databases (id, origin, name, description, estimated_size) VALUES (2, 'file__0', 'xxtebook', 'Xxtebook Database', 1048576)");
			}
			if(cursor!=null){cursor.close();}
			db.close();
		}
	}
	
	public void activateMaganizeDataBase19() throws SQLException {
		SQLiteDatabase db = null;

		try {
			db = SQLiteDatabase.openDatabase(db_path + "Databases.db", null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
		}
		if (db != null) {
			cursor = db.rawQuery(
					"SELECT name FROM Databases WHERE name = 'maganize'", null);
			if (cursor.getCount() > 0) {
				db.execSQL("UPDATE Databases SET id = 4 WHERE name = 'maganize'");
			} else {
				db.execSQL("INSERT INTO Databases (id, origin, name, description, estimated_size) VALUES (4, 'file__0', 'maganize', 'Xxtebook Database', 1048576)");
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	public synchronized SQLiteDatabase openDataBase(String myPath) throws SQLException{
		//Open the database
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		
		return myDataBase;	
	}
	
	@Override
	public synchronized void close() {
		if(myDataBase != null){
			myDataBase.close();
		}
		super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public SQLiteDatabase openReadDataBase(String myPath) throws SQLException{
		//Open the database
		return  SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	}
	
	public void updateAdsPath() throws SQLException{
		
	}
	
	
	/**
	 * The version cut to its first 8 digits (the date), e.g. 1234567890 gives 12345678; a shorter
	 * value stays whole. Returns 0 when the setting row is missing or unreadable. The shared
	 * handle is closed in every case, so callers must reopen before the next read.
	 */
	private Long getVersion(){
		String sql = "select value from setting where name ='version'";
		Long v = 0L;
		Cursor cursor = null;
		try{
			cursor = myDataBase.rawQuery(sql, null);
			cursor.moveToFirst();
			v = cursor.getLong(0);
		}catch(Exception e){
			v=0L;
		}finally{
			if (cursor != null){
				cursor.close();
			}
			if (myDataBase != null){
				myDataBase.close();
			}
		}
		return Long.valueOf(v.toString().substring(0, Math.min(8, v.toString().length())));
	}
	
	private boolean compareVersion(){
		boolean isNewer = true;
		
		try{
			openDataBase(db_temp_path+dbName);
			Long bundledVersion = getVersion();
			
			if (myDataBase != null){
				myDataBase.close();
			}
			
			openDataBase(db_path + "file__0/" + db_name);
			Long installedVersion = getVersion();
			if (myDataBase != null){
				myDataBase.close();
			}
			// True when the installed version is not older, so only a newer bundled copy replaces
			// it. For example, installed 12345678 against bundled 12345679 is replaced.
			if (installedVersion.compareTo(bundledVersion) >= 0){
				isNewer = true;
			}else{
				isNewer = false;
			}
			
		}catch (SQLiteException e) { 
			isNewer = true;
		}
		
		return isNewer;
	}
}
