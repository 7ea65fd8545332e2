/*
 * Cordova plugin that sends JavaScript payment actions to an Alipay flow or a UnionPay flow and
 * reports outcomes through callback contexts. For "alipay", execute checks that one of two Alipay
 * packages is installed and fetches an order string from the pay server with getServiceInfo. It
 * then runs PayTask on Cordova's thread pool, and a main-looper handler parses the raw result with
 * getStatus and answers "0", "-1" or "-2". For "unionpay", a worker thread converts the price to
 * cents, fetches order XML over HTTP and launches LoadingActivity with it. Each execute call
 * overwrites alipayCallbackContext, so the handler always answers the most recent call.
 */
package com.zallario.plugins.pay.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.argorse.android.network.HttpServer;
import cn.com.argorse.plugin.unionpay.activity.LoadingActivity;

import com.alipay.sdk.app.PayTask;
import com.zallario.plugins.pay.tool.UnionPayTool;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayPlugin extends CordovaPlugin {
	
	//支付宝的接口名称为alipay
	public static String ALIPAY = "alipay";
	//QQ钱的接口名称为qqpay
	public static String QQPAY = "qqpay";
	//银联的接口名称为unionpay
	public static String UNIONPAY = "unionpay";
	//银联退货接口名
	public static String UNION_CANCEL_ORDERS = "unionCancelOrders";
	
	/**
	 * Public and static, so it outlives this plugin instance. It is replaced on every unionpay
	 * action, and this class uses it only to report argument parse errors from the worker thread.
	 */
	public static CallbackContext unionCallback = null;
	
	private static int count = 0;
	
	/**
	 * Values of Message.what that tell handleMessage which payment flow posted the message.
	 */
	private static final int HANDLER_ALIPAY = 1;
	private static final int HANDLER_UNIONPAY = 2;
	
	
	/**
	 * The status that getStatus must extract for the handler to report success.
	 */
	public static String ALIPAY_SUCCESS = "9000";
	
	private Activity activity ;
	
	private String price;  
	private String esb;
	private CallbackContext alipayCallbackContext;
	private String intro;//商品详情
	private String name;//商品名称
	
	private UnionPayTool unionTool;
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the plugin; worker threads post here instead of touching callbacks directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case HANDLER_ALIPAY:
				String strRet = (String) msg.obj;
				  // getStatus returns null when parsing fails, and null matches neither comparison
				  // below, so it ends up as "-2".
				  String result =  getStatus(strRet);
				  
				  if (ALIPAY_SUCCESS.equals(result)) {
					  //支付成功返回0
					  alipayCallbackContext.success("0");
				  }else if ("6001".equals(result)) {
					  //用户中途取消返回-1
					  alipayCallbackContext.error("-1");
				  }else {
					  //失败返回-2
					  alipayCallbackContext.error("-2");
				  }
				break;
			case HANDLER_UNIONPAY:
				System.out.println("银联handler");
			default:
				break;
			}
			
		};
	};
	
	@Override
	public boolean execute(final String action, final JSONArray args, CallbackContext callbackContext) {
		
		// Stored before dispatch because the handler replies later; a second execute before the
		// payment finishes redirects the reply to the newer context.
		alipayCallbackContext = callbackContext;
		
		try {
			if (ALIPAY.equals(action)) {
				
				// Either package name counts as installed. When neither is present the call
				// reports "-3" and falls through to return false.
				if(isUpdateAlipayApp(cordova.getActivity(), "com.alipay.android.app")|isUpdateAlipayApp(cordova.getActivity(), "com.eg.android.AlipayGphone")){
					// Blocking HTTP request made on execute's own thread. Any exception from the
					// arguments, the network or the JSON is caught below, and execute then returns
					// false without answering the callback.
					String info = getServiceInfo(args);
					// 完整的符合支付宝参数规范的订单信息
					
					payByAlipayNew(info);
					return true;
				}else{
					alipayCallbackContext.error("-3");
					System.out.println("没有安装快捷支付");
				}

			}else if(UNIONPAY.equals(action)){
				
				unionCallback = callbackContext;
				
				final JSONArray tempArgs = args;
				
				// The UnionPay request does network I/O, so it runs on Cordova's thread pool and
				// execute returns true at once; the outcome arrives later.
				cordova.getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						try {
							payByUnionPay(tempArgs);
						} catch (JSONException e) {
							e.printStackTrace();
							//参数解析出错
							unionCallback.error("参数出错");
						}
					}
				});
				return true;
			}else if (UNION_CANCEL_ORDERS.equals(action)) {
				System.out.println("退货");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	
	/**
	 * Removes every brace, then returns the text between the first "memo=" and the first
	 * ";result". For example, "resultStatus={9000};memo={};result={x}" becomes
	 * "resultStatus=9000;memo=;result=x" and yields "".
	 */
	public static String getResult(String resultContent) {
		resultContent = resultContent.replace("{", "");
		resultContent = resultContent.replace("}", "");
		String resultValue = getContent(resultContent, "memo=", ";result");
		return resultValue;
	}
	
	/**
	 * For example, out_trade_no="123"&subject=x yields 123 once the surrounding quotes are
	 * stripped.
	 */
	public static String getPayCount(String resultContent) {
		resultContent = resultContent.replace("{", "");
		resultContent = resultContent.replace("}", "");
		
		//此时resultContent形如out_trade_no=...&subject=...
		String resultValue = getContent(resultContent, "out_trade_no=", "&subject=");
		resultValue = resultValue.replace("\"", "");
		return resultValue;
		
	}

	/**
	 * If startLabel is absent, indexOf gives -1 and extraction starts at startLabel.length() - 1.
	 * If endLabel is absent or comes before the start, substring throws, the exception is printed,
	 * and the input is returned unchanged.
	 */
	private static String getContent(String resultContent, String startLabel,
			String endLabel) {
		String resultValue = resultContent;
		int startIndex = resultContent.indexOf(startLabel) + startLabel.length();
        try {
        	if (endLabel != null) {
				int endIndex = resultContent.indexOf(endLabel);
				resultValue = resultContent.substring(startIndex, endIndex);
			}else {
				resultValue = resultContent.substring(startIndex);
			}
        } catch (Exception e) {
        	e.printStackTrace();
		}
		return resultValue;
	}
	
	//银联支付
	private void payByUnionPay(JSONArray args) throws JSONException{
		
		price = args.getString(0);		
		float unionPrice = Float.valueOf(price);
		// Float multiply, then cast, which drops any fraction: "12.50" becomes 1250 cents.
		int cents = (int) (unionPrice*100);
		String orderAmount = String.valueOf(cents);
		String id = args.getString(1);
		String type = args.getString(2);
		
		// The URL comes from UnionPayTool, built from the amount in cents, the order id and the
		// type. The response body is fetched synchronously on this worker thread and passed on as
		// order XML.
		String URI = UnionPayTool.getPayUrl(orderAmount, id,type);
		String result = HttpServer.requestByGet(URI, "");
		System.out.println("result-->"+result);
		Intent intent = createUnionData(result);
		cordova.getActivity().startActivity(intent);
		
		// Posted after the activity is started; the handler only logs it.
		Message message = new Message();
		message.what = HANDLER_UNIONPAY;
		handler.sendMessage(message);
	}
	
	//创建数据传送给银联
    private Intent createUnionData(String result) {
		// The activity reads everything from one Bundle nested under the key "bundler": ServerType
		// 1, the server response under "xml", and the result activity's class name under
		// "packageName".
		Intent intent = new Intent(cordova.getActivity(),LoadingActivity.class);
		Bundle bundler = new Bundle();
		bundler.putInt( "ServerType", 1 );
		bundler.putString("xml", result);
		
		//插件结果页必须为String
		bundler.putString("packageName","com.zallario.plugins.pay.UnionPayResultActivity");
		intent.putExtra("bundler", bundler);
		intent.setAction(Intent.ACTION_VIEW);
		return intent;
	}

	public void pay()
	{
	}
	
	/**
	 * Checks only whether packageName is installed, not its version. It copies every installed
	 * package name into a list and searches it linearly, and returns false when the package list
	 * is null.
	 */
	private boolean isUpdateAlipayApp(Context context, String packageName){
        //获得PackageManager对象
        PackageManager pm = context.getPackageManager();  
        //通过getInstalledPackages()获得所有应用对象的信息(这些信息被封装到一个PackageInfo类中)
        List<PackageInfo> packinfos = pm.getInstalledPackages(0);
        
        //将得到的所有应用的包名信息放到一个List集合中
        List<String> pName = new ArrayList<String>();
        if (packinfos != null) {
            for (int i = 0; i < packinfos.size(); i++) {
                String pn = packinfos.get(i).packageName;
                pName.add(pn);
            }
        }
        
        if (pName.contains(packageName)) {
            //pName集合中包含需要查询的包名时，表示已经安装
            return true;
        } else {
            //pName集合中不包含需要查询的包名时，表示未安装
            return false;
        }
    }
	
	/**
	 * PayTask.pay blocks until the payment finishes, so it runs on the thread pool, and the raw
	 * result string is handed to the handler for parsing and replying.
	 */
	private void payByAlipayNew(final String orderInfo) {
		
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(cordova.getActivity());
				String result = alipay.pay(orderInfo, true);
				
				Message msg = new Message();
				msg.what = HANDLER_ALIPAY;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
	
	}
	
	/**
	 * Expects the content to begin with "resultStatus=". After the braces are removed, it takes
	 * the characters from that prefix's length up to ";memo", so "resultStatus={9000};memo={}"
	 * gives "9000". Any exception, such as a missing ";memo", yields null.
	 */
	public static String getStatus(String serverContent){
		
	       String status = null;
        try {
            String content = serverContent.replace("{","");
            content = content.replace("}", "");
            int startIndex = "resultStatus=".length();
                int endIndex = content.indexOf(";memo");
            status = content.substring(startIndex,endIndex);
                
        } catch (Exception e) {
        	e.printStackTrace();
		}
		return status;
	}

	
	/**
	 * Sends the product name as both subject and body and returns the JSON "url" field, which
	 * execute passes to PayTask as the order string. A non-200 status returns null, and every
	 * other failure propagates to execute.
	 */
	private String getServiceInfo(JSONArray args) throws Exception{
		String destinationURI = "http://pay.appserver.example/index.php/alipay/index?";
		String result = null;
		//1 订单id
		String orderid = args.getString(0);
		//2 客户号
		String userid = args.getString(1);
		//3 ESB号
		String esb = args.getString(2);
		//4 金额
		String total_fee = args.getString(3);
		//5 商品名称
		String subject = args.getString(4);
		//6 支付途径：支付宝
		String pay = "and-alipay";
		String ducoolurl = destinationURI+"attachs=1&esb="+
		URLEncoder.encode(esb, "UTF-8")+"&userid="+URLEncoder.encode(userid, "UTF-8")+"&uuid="+URLEncoder.encode(orderid, "UTF-8")+
		"&subject="+URLEncoder.encode(subject, "UTF-8")+"&body="+URLEncoder.encode(subject, "UTF-8")+"&fee="+URLEncoder.encode(total_fee, "UTF-8")+
		"&device="+pay;
		
		//建立请求
        HttpGet   request = new HttpGet(ducoolurl);

        //设置超时参数
        HttpParams httpParams = new BasicHttpParams();
        // Limits both connecting and each read to 5000 ms, since this call blocks the thread
        // running execute.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
       

        DefaultHttpClient dClient = new DefaultHttpClient(httpParams);

        try
        {
            HttpResponse response = dClient.execute( request );
            if ( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
            {
                HttpEntity entity = response.getEntity();
                String str = EntityUtils.toString( entity );


                JSONObject json = new JSONObject(str);
                result=json.getString("url");
                
                System.out.println("服务器最终回调："+result);
            }
        }
        catch ( Exception e )
        {
            throw e;
        }
        finally
        {
            // Runs whether or not the request succeeded, so the client's connections are released
            // either way.
            dClient.getConnectionManager().shutdown();
        }
        
		return result;
	}
}
