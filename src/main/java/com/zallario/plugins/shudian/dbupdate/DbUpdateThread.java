/*
 * Runs a one-shot update of the built-in bookstore database on a background thread. run first
 * makes sure the bookVersion setting has a value, seeding it from the first SQL script under the
 * assets version folder when it reads back empty. It then asks the update server for a newer
 * package, sending the device identifier and that version. When the server names a download, the
 * package is unzipped into the initialBook folder and its db.sql is run in one transaction. Only
 * after that is bookVersion overwritten; failures are printed and swallowed, so callers get no
 * result.
 */
package com.zallario.plugins.shudian.dbupdate;

import android.content.Context;

import com.zallario.plugins.appinstall.DownloadProgressListener;
import com.zallario.plugins.appinstall.Downloader;
import com.zallario.plugins.db.impl.DbOption;
import com.zallario.plugins.tool.Util;
import com.zallario.plugins.update.DataService;
import com.zallario.plugins.update.FileOperations;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DbUpdateThread extends Thread {
	/**上下文*/
	private Context context;
	private CallbackContext callbackContext;
	/**资源更新数据库*/		
	private DataService ds;
	/**介质唯一标识*/
	private String uuid;		
	/**书店当前版本*/
	private String bookStoreCurrentVersion;
	/**书店更新版本*/
	private String bookStoreVersion;	
	/**书店更新地址*/
	private String bookStoreUpdateDownloadUrl;	
	
	/**
	 * 构造方法
	 * @param context
	 */
	public DbUpdateThread(Context context){
		this.context = context;
	}
	
	/**
	 * 资源更新
	 */
	@Override
	public void run() {
		try 
		{	
			selectSetting();
			//加载联网数据
			String serversResult = getBookStoreVersion();
			System.out.println(serversResult);
			//判断
			if(serversResult == null || serversResult.equals("null")){
				System.out.println("URL为空,内置数据库为最新版本");
			}else{
				//书店更新
				if(bookStoreDbUpdate()){
					// Single quotes in the server version are doubled to keep it inside the SQL
					// literal, so 1'2 is stored as 1''2.
					String updateSql = "update Setting set value = '"+ String.valueOf(bookStoreVersion).replace("'", "''")+ "' where name = 'bookVersion'";
					// ds is the DataService left by the last getBookStoreCurrentVersion call made
					// during selectSetting.
					ds.updateValue(updateSql);
					System.out.println("内置书店数据库升级完成");
				}
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			System.out.println("内置书店数据库升级失败");
		}
	}

	/**
	 * 读取当前书店版本，为空时执行内置的版本升级语句
	 * @throws Exception 异常
	 */
	private void selectSetting()throws Exception
	{
		try{
			//获得当前版本
			if("".equals(getBookStoreCurrentVersion())){
			FileOperations fileOperations=new FileOperations();
			DbOption dbOption=new DbOption(context);
			// Only the first listed asset is used, and an empty folder throws an index error that
			// run catches.
			String[] versionDir=context.getAssets().list("www/content/version");
			String versionSQLPath="www/content/version/" + versionDir[0];
			//加载assets版本升级语句，并执行
			String localVersionString = fileOperations.getFromAssets(context,versionSQLPath);
			if(dbOption.sqlExecTransaction(localVersionString)){
				//如果升级完成，则获取新版本号
				getBookStoreCurrentVersion();
				System.out.println("原始数据库升级完成！");
			}
			}else{
				//得到当前版本
				bookStoreCurrentVersion = getBookStoreCurrentVersion();
			}
		}
		catch(Exception e){
			throw e;
		}
	}private String getBookStoreVersion() throws Exception

	{
		//得到唯一标识
		uuid = Util.getUUID(context);
		String URI = "https://content-update.example/index.php/ducool/updateversion?uuid="+uuid+"&version="+bookStoreCurrentVersion+"&test=0";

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
			// Any status other than 200 leaves both fields unchanged, so the previous download URL
			// is returned, which is null on a first call.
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
	
	/**
	 * 下载升级包
	 */
	private void downloadFile(String downloadUrl,File bookUpdateFile)throws Exception
	{
		FileOperations fileOperations = new FileOperations();
		try
		{
			
			//下载数据包，使用多线程下载
			final File dir = bookUpdateFile;
			final Downloader loader = new Downloader(context, downloadUrl,
					dir, "downloadFile.zip", 5);
			final int length = loader.getFileSize();
			loader.download(new DownloadProgressListener() {
				@Override
				public void onDownloadSize(int size) {
					// Unzipping starts only when the reported size equals the total from
					// getFileSize, and it extracts into the same folder the archive was saved to.
					if (length == size) {
						//解压下载文件
						File zipFile = new File(dir + "/downloadFile.zip");
						FileOperations.decompress(zipFile, dir);
					}
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 功能描述：内置书店资源切换
	 */
	private boolean bookStoreDbUpdate()
	{boolean dbCount=false;
		DbOption dbOption = new DbOption(context);
		FileOperations fileOperations = new FileOperations();
		try
		{			
			//检查initialBook文件目录是否存在
			String downloadPath = "/sdcard/appcarrier/initialBook/";
			File bookUpdateFile = new File(downloadPath);
			if (!bookUpdateFile.exists()) 
			{
				bookUpdateFile.mkdirs();
			}
			downloadFile(bookStoreUpdateDownloadUrl,bookUpdateFile);
			//读取更新的sql语句
			String sqlCollection = fileOperations.ReadFile(downloadPath+ "db.sql");
			System.out.println("开始Sql集合入库：" + System.currentTimeMillis()/1000);
			//提交事务执行
			dbCount = dbOption.sqlExecTransaction(sqlCollection);
			System.out.println("完成Sql集合入库：" + System.currentTimeMillis()/1000);
			
		} catch (Exception e)
		{
			e.printStackTrace();
			dbCount = false;
		}
		return dbCount;
	}
	
	/**
	 * 功能描述：获得当前数据库版本
	 * @return String  数据库版本
	 */
	private String getBookStoreCurrentVersion()
	{
		ds = new DataService(context);
		String Sql = "select value from Setting where name = 'bookVersion'";
		// Besides returning the value, this caches it in bookStoreCurrentVersion and replaces ds,
		// which run reuses for its update.
		bookStoreCurrentVersion = ds.getParamValue(Sql);
		return bookStoreCurrentVersion;
	}

	public CallbackContext getCallbackContext() {
		return callbackContext;
	}

	public void setCallbackContext(CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
	}
}
