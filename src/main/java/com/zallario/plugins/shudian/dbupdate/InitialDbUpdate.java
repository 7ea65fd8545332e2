/*
 * Brings the local databases up to date in two separate passes, each returning 0 when the server
 * offers nothing to download, 1 after a successful update and 2 when the package could not be
 * applied. Both passes start with createFolders, which sets the shared download folder that the
 * download steps read. The bookstore pass first runs the bundled assets script when its numeric
 * file name is newer than the stored version. It then queries the server with the stored
 * bookVersion, downloads and unzips the package, runs its db.sql in one transaction and records
 * the new versions in the Setting table. The audio pass does the same against audioVersion,
 * without the bundled script. Each version getter creates a fresh DataService and keeps it in ds,
 * which the final Setting updates reuse.
 */
package com.zallario.plugins.shudian.dbupdate;

import android.content.Context;
import android.os.Environment;

import com.zallario.plugins.db.impl.DbOption;
import com.zallario.plugins.tool.Util;
import com.zallario.plugins.update.DataService;
import com.zallario.plugins.update.FileOperations;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class InitialDbUpdate extends CordovaPlugin 
{
	/**上下文*/
	private Context context;
	/**回调上下文*/
	private CallbackContext callbackContext;

	/**内置sql语句数量*/
	public static int SqlNumBookStore;
	/**音频sql语句数量*/
	public static int SqlNumAudio;
	/**本地版本*/	
	private String localVersion;	
	/**资源更新数据库*/		
	private DataService ds;
	/**本地版本*/
	private String version;	
	/**介质唯一标识*/
	private String uuid;		
	/**音频新版本*/
	private String audioVersion;
	/**音频当前版本*/
	private String audioCurrentVersion;
	/**书店新版本*/
	private String bookStoreVersion;
	/**书店当前版本*/
	private String bookStoreCurrentVersion;
	/**内置下载文件目录*/
	private File bookUpdateFile;
	/**书店更新地址*/
	private String bookStoreUpdateDownloadUrl;
	/**音频更新地址*/
	private String audioUpdateDownloadUrl;
	/**读取当前问题Id*/
	private String currentQid;
	/**
	 * Every database, asset and storage helper below is built from this context.
	 */
	public InitialDbUpdate(Context context)
	{
		this.context=context;
	}
	
	/**
	 * Returns 1 only after db.sql and both version rows are written; it returns 2 when unzipping
	 * or the transaction reports failure. Exceptions are printed and rethrown.
	 */
	public int initialDbUpdateStart()throws Exception
	{
		try
		{  
			//生成文件夹
			createFolders();
			//执行内置版本升级语句
			selectSetting();
			//加载联网数据
			String serversResult=getBookStoreVersion();
			//判断
			if(serversResult == null || serversResult.equals("null"))
			{
				return 0;	//URL为空,内置数据库为最新版本
			}else
			{
			if(bookStoreDbUpdate())
			{
				//更新数据库版本
				String updateVersionSql="update Setting set value = '"+localVersion+"' where name = 'version'";
				ds.updateValue(updateVersionSql);
				
				//更新内置书店数据库版本
				String updateBookVersionSql="update Setting set value = '"+String.valueOf(bookStoreVersion).replace("'", "''")+"' where name = 'bookVersion'";
				ds.updateValue(updateBookVersionSql);
				return 1;
			}
			return 2;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * 完成音频更新。
	 * @return 0-服务器端没有数据 1-更新成功 2-更新失败
	 * @throws Exception
	 */
	public int initialAudioUpdateStart()throws Exception
	{
		try
		{  
			//生成文件夹
			createFolders();
			//判断联网更新资源
			String serversResult=getAudioVersion();
			//判断
			if(serversResult == null || serversResult.equals("null"))
			{
				return 0;	//URL为空,内置数据库为最新版本
			}else
			{
			if(audioDbUpdate())
			{
				//更新音频服务器数据库版本
				String updateAudioVersionSql="update Setting set value = '"+String.valueOf(audioVersion).replace("'", "''")+"' where name = 'audioVersion'";
				ds.updateValue(updateAudioVersionSql);
				return 1;
			}
			return 2;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * 内置版本高于当前版本时执行内置的版本升级语句
	 * @throws Exception 异常
	 */
	private void selectSetting()throws Exception
	{
		try{
			FileOperations fileOperations=new FileOperations();
			DbOption dbOption=new DbOption(context);
			//得到版本文件夹下面的文件名
			String[] versionDir=context.getAssets().list("www/content/version");
			String versionSQLPath="www/content/version/" + versionDir[0];
			//加载新版本
			localVersion=versionDir[0];
			
			String currentVersion=getCurrentVersion();
			// The stored version is cut to its first eight characters, so 1234567899 is compared
			// as 12345678 and a bundled 12345679 counts as newer. A non-numeric name or value
			// throws NumberFormatException, and a null stored value throws before any SQL runs.
			if(Long.parseLong(localVersion) > Long.parseLong(currentVersion.substring(0,Math.min(8,currentVersion.length()))))
			{
				//加载assets版本升级语句，并执行
				String localVersionString = fileOperations.getFromAssets(context,versionSQLPath);
				// This script runs through sqlExec rather than sqlExecTransaction, and a false
				// result aborts the whole bookstore pass with an exception.
				if(!dbOption.sqlExec(localVersionString))
				{
					throw new Exception("Content的SQL出错！");
				}
				//记录已执行的内置版本
				dbOption.execSQL("update Setting set value = ? where name = 'version'", localVersion);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	private String getBookStoreVersion() throws Exception
	{
		//得到唯一标识 
		uuid="pad";
		// bookVersion is read fresh from the database and sent as the version query parameter.
		bookStoreCurrentVersion=getBookStoreCurrentVersion();
		String URI = "https://db-update.example/index.php/databases/updatedb?&version="+bookStoreCurrentVersion+"&test=0";
		HttpGet request = new HttpGet(URI); 
		HttpParams httpParams = new BasicHttpParams(); 
		/**连接超时*/
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000); 
		/**请求超时*/
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		DefaultHttpClient dClient = new DefaultHttpClient(httpParams); 
		try
		{
			HttpResponse response = dClient.execute(request);
			// A reply other than 200 leaves both fields unchanged, so the earlier URL is returned,
			// which is null on a first call.
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{ 
				//响应成功读取数据
				String json = EntityUtils.toString(response.getEntity()); 
				JSONObject jsonObject = new JSONObject(json);				
				bookStoreUpdateDownloadUrl = jsonObject.getString("download");
				bookStoreVersion = jsonObject.getString("version");
			} 
		}
		catch (Exception e)
		{
			//异常向上抛出
			throw e; 
		}
		finally
		{
			//关闭连接
			dClient.getConnectionManager().shutdown(); 
		} 
		return bookStoreUpdateDownloadUrl;
	}
	private String getAudioVersion() throws Exception
	{			
		// The audio query carries only the stored audioVersion.
		audioCurrentVersion=getAudioCurrentVersion();
		String URI = "https://db-update.example/index.php/ducool/audiosUpdatedbversions?version="+audioCurrentVersion;
		HttpGet request = new HttpGet(URI); 
		HttpParams httpParams = new BasicHttpParams(); 
		/**连接超时*/
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000); 
		/**请求超时*/
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		DefaultHttpClient dClient = new DefaultHttpClient(httpParams); 
		try
		{
			HttpResponse response = dClient.execute(request);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{ 
				//响应成功读取数据
				String json = EntityUtils.toString(response.getEntity()); 
				JSONObject jsonObject = new JSONObject(json);				
				audioUpdateDownloadUrl = jsonObject.getString("download");
				audioVersion = jsonObject.getString("version");
			} 
		}
		catch (Exception e)
		{
			//异常向上抛出
			throw e; 
		}
		finally
		{
			//关闭连接
			dClient.getConnectionManager().shutdown(); 
		} 
		return audioUpdateDownloadUrl;
	}
	/**
	 * 功能描述：内置书店资源切换
	 */
	private boolean bookStoreDbUpdate()throws Exception
	{
		DbOption dbOption=new DbOption(context);
		FileOperations fileOperations=new FileOperations();
		try
		{
			//下载数据包
			Util util=new Util();
			// bookUpdateFile is set only by createFolders, so createFolders must run earlier on
			// the same object.
			File zipFile = new File(bookUpdateFile.getAbsolutePath()+"/bookStoreDownloadFile.zip");
			util.downloadFile(bookStoreUpdateDownloadUrl,zipFile.getName(),bookUpdateFile.getAbsolutePath());
			// When unzipping fails, the archive stays in place and false is returned.
			if(FileOperations.decompress(zipFile, bookUpdateFile))
			{
				fileOperations.deleteFile(zipFile.getAbsolutePath());
				//读取更新的sql语句
				String sqlCollection = fileOperations.ReadFile(bookUpdateFile.getAbsolutePath()+"/db.sql");
				boolean flag;
				//提交事务执行
				if(dbOption.sqlExecTransaction(sqlCollection)){
					flag = true;
				}else
				{
					flag = false;
				}
				// db.sql is deleted whether or not the transaction succeeded, so the next package
				// starts without a leftover script.
				fileOperations.deleteFile(bookUpdateFile.getAbsolutePath()+"/db.sql");
				return flag;
			}else 
			{
				return false;
			}
		} catch (Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * 完成音频更新入口。
	 * @return 是否更新成功
	 * @throws Exception
	 */
	private boolean audioDbUpdate()throws Exception
	{
		DbOption dbOption=new DbOption(context);
		FileOperations fileOperations=new FileOperations();
		try
		{
			//下载数据包
			Util util=new Util();
			// Audio packages share the initialBook folder and the db.sql name with bookstore
			// packages; only the archive name differs.
			File zipFile = new File(bookUpdateFile.getAbsolutePath()+"/audioDownloadFile.zip");
			util.downloadFile(audioUpdateDownloadUrl,zipFile.getName(),bookUpdateFile.getAbsolutePath());
			if(FileOperations.decompress(zipFile, bookUpdateFile))
			{
				fileOperations.deleteFile(zipFile.getAbsolutePath());
				//读取更新的sql语句
				String sqlCollection = fileOperations.ReadFile(bookUpdateFile.getAbsolutePath()+"/db.sql");
				boolean flag;
				//提交事务执行
				if(dbOption.sqlExecTransaction(sqlCollection)){
					flag = true;
				}else
				{
					flag = false;
				}
				fileOperations.deleteFile(bookUpdateFile.getAbsolutePath()+"/db.sql");
				return flag;
			}else 
			{
				return false;
			}
		} catch (Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * 功能描述：获得当前资源升级导引版本
	 * @return String  版本
	 */
	private String getCurrentVersion()
	{
		ds = new DataService(context);
		String Sql = "select value from Setting where name = 'version'";
		version = ds.getParamValue(Sql);
		return version;
	}
	/**
	 * 功能描述：获得当前数据库版本
	 * @return String  数据库版本
	 */
	private String getBookStoreCurrentVersion()
	{
		ds = new DataService(context);
		String Sql = "select value from Setting where name = 'bookVersion'";
		bookStoreCurrentVersion = ds.getParamValue(Sql);
		return bookStoreCurrentVersion;
	}
	/**
	 * 功能描述：获得当前音频版本
	 * @return String  音频版本
	 */
	public String getAudioCurrentVersion()
	{
		ds = new DataService(context);
		String Sql = "select value from Setting where name = 'audioVersion'";
		audioCurrentVersion = ds.getParamValue(Sql);
		return audioCurrentVersion;
	}
	
	/**
	 * 功能描述：获得当前问题Id
	 * @return String  Qid
	 */
	private String getCurrentQid()
	{
		ds = new DataService(context);
		String Sql = "select value from Setting where name = 'questionsId'";
		currentQid = ds.getParamValue(Sql);
		return currentQid;
	}
	/**
	 * 生成相应的文件夹
	 * @throws Exception
	 */
	private void createFolders()throws Exception{
		try
		{
	        //检查initialBook文件目录是否存在
			bookUpdateFile=new File(Environment.getExternalStorageDirectory()+"/appcarrier/initialBook/");
			if (!bookUpdateFile.exists()) 
			{
				bookUpdateFile.mkdirs();
			}
			//检查bookclub文件夹是否存在
			File bookclubPathFile=new File(Environment.getExternalStorageDirectory()+"/appcarrier/bookclub/");
			if (!bookclubPathFile.exists()) 
			{
				bookclubPathFile.mkdirs();
			}
			//检查是否存在.nomedia文件夹
			File nomediaFile=new File(Environment.getExternalStorageDirectory()+"/appcarrier/.nomedia/");
				if (!nomediaFile.exists() && !nomediaFile.isDirectory()) 
				{
					nomediaFile.mkdirs();
				}
			
			//在bookclub下创建.nomedia文件
			File nomedia=new File(Environment.getExternalStorageDirectory()+"/appcarrier/bookclub/",".nomedia");
			// The file is created only when it is absent, so repeated starts leave an existing one
			// untouched.
			if(!nomedia.exists()){
				nomedia.createNewFile();
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	
	}
	public CallbackContext getCallbackContext() {
		return callbackContext;
	}

	public void setCallbackContext(CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
	}
}
