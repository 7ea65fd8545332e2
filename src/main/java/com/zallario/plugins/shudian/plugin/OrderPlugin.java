/*
 * Bridges JavaScript calls to a book-ordering web service: execute matches the action name, reads
 * positional string arguments from args and turns them into a form-parameter list in which every
 * value is encrypted. The register, book, search and check actions post synchronously through
 * Util.requestDataByPost to fixed endpoints, then pass its non-null text to success or report
 * error. The post_data action instead encrypts every field of a JSON object and posts it on
 * Cordova's thread pool through this class's own requestDataByPost, which completes the callback
 * itself. Every value uses the same encoding: value plus ';', URL-encoded as UTF-8, encrypted with
 * Encrypt and converted with bytesToHex.
 */
package com.zallario.plugins.shudian.plugin;

import com.zallario.plugins.tool.Encrypt;
import com.zallario.plugins.tool.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPlugin extends CordovaPlugin {

	/**
	 * Endpoints for the check, register, book and search actions in that order; post_data takes
	 * its URL from the caller instead.
	 */
	private static final String url_checkmobile = "http://api.bookstore.example/index.php/etunes/check";
	private static final String url_register = "http://api.bookstore.example/index.php/etunes/register";
	private static final String url_submitorders = "http://api.bookstore.example/index.php/trade/submitorders";
	private static final String url_searchorders = "http://api.bookstore.example/index.php/trade/searchorders";
	/**
	 * Action names sent from JavaScript; each selects one branch of execute.
	 */
	private static final String ACTION_REGISTER = "register";
	private static final String ACTION_BOOK = "book";
	private static final String ACTION_SEARCH = "search";
	private static final String ACTION_CHECK="check";
    private static final String ACTION_POSTDATA="post_data";

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {

		System.out.println(action);
		// Each branch reads arguments by index, so the JavaScript side must pass them in exactly
		// this order; a missing index makes getString throw JSONException out of execute before
		// any request is made.
		if (action.equals(ACTION_REGISTER)) {

			// args: 0 mobile number, 1 esb.
			String mobileNo = args.getString(0);
			String esb = args.getString(1);

			try {
				List<NameValuePair> param = encryptParamRegist(mobileNo, esb);

				// A null from Util.requestDataByPost is reported to JavaScript as the plain string
				// "error".
				String result = Util.requestDataByPost(url_register, param);
				if (result != null) {
					callbackContext.success(result);
				} else {

					callbackContext.error("error");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (action.equals(ACTION_BOOK)) {

			// args: 0 mobile number, 1 esb, 2 order number, 3 book id; all four are encoded the
			// same way and sent as mobileNo, esb, orderNum and bookId.
			String mobileNo = args.getString(0);
			String esb = args.getString(1);
            String orderNum = args.getString(2);
            String bookId = args.getString(3);
			try {
				List<NameValuePair> param = encryptParamBook(mobileNo, esb,orderNum,bookId);

				String result = Util.requestDataByPost(url_submitorders, param);
				if (result != null) {
					callbackContext.success(result);
				} else {

					callbackContext.error("error");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (action.equals(ACTION_SEARCH)) {
			// args: 0 mobile number, 1 esb, 2 book id.
			String mobileNo = args.getString(0);
			String esb = args.getString(1);
			String bookId = args.getString(2);
			try {
				List<NameValuePair> param = encryptParamSearch(mobileNo, esb,bookId);
				String result = Util
						.requestDataByPost(url_searchorders, param);
				if (result != null) {
					callbackContext.success(result);
				} else {

					callbackContext.error("error");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if (action.equals(ACTION_CHECK)){
			// check sends only the encoded mobile number, under the field name userId rather than
			// the mobileNo used by the other actions.
			String mobileNo = args.getString(0);
			try {
				Encrypt encrypt = new Encrypt();
				// Worked example of the shared encoding: mobile number "138" becomes "138;",
				// URLEncoder turns that into "138%3B", and those characters are encrypted and
				// passed through bytesToHex before posting.
				String encryptMobileNo = encrypt.bytesToHex(encrypt.encrypt(
						URLEncoder.encode(mobileNo + ";", "utf-8")));
				NameValuePair mobilePair = new BasicNameValuePair("userId", encryptMobileNo);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(mobilePair);
				String result = Util
						.requestDataByPost(url_checkmobile, param);
				if (result != null) {
					callbackContext.success(result);
				} else {

					callbackContext.error("error");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (action.equals(ACTION_POSTDATA)) {
            System.out.println("Post发送数据");
            // args: 0 target URL, 1 JSON object text whose top-level fields all become encoded
            // form fields.
            final String url=args.getString(0);
            final String data=args.getString(1);

            // The request runs on Cordova's thread pool so execute can return at once; the
            // callback is completed later from that worker thread, either by requestDataByPost or
            // by the catch below.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        List<NameValuePair> param = encryptParam(data);
                        requestDataByPost(url, param, callbackContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error("error");
                    }

                }
            });
        }
		// Returned for every action name, whether or not a branch matched it.
		return true;
	}

    /**
     * 把json中的每个值加密后组装成表单参数
     */
    public List<NameValuePair> encryptParam(String dataStr)
            throws Exception{
        // One form field per top-level key, keeping the key and encoding the value; getString
        // renders numbers and booleans as text before encoding. Field order follows the JSONObject
        // key iterator, and an empty object yields an empty list. Malformed JSON or an encryption
        // failure is printed and rethrown to the worker's catch.
        try{
            System.out.println("加密前:"+dataStr);
            JSONObject jsonObject = new JSONObject(dataStr);
            Encrypt encrypt = new Encrypt();
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            Iterator<String> iter = jsonObject.keys();
            while(iter.hasNext()) {
                String key = iter.next();
                String value = jsonObject.getString(key);
                value = encrypt.bytesToHex(encrypt.encrypt(
                        URLEncoder.encode(value + ";", "utf-8")));
                System.out.println("加密后:"+key+"-"+value);
                NameValuePair dataPair = new BasicNameValuePair(
                        key, value);
                param.add(dataPair);
            }
            return param;
        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }
    }

	/**
	 * Builds the register form with mobileNo then esb, each encoded as value plus ';', UTF-8
	 * URL-encoded, encrypted and hex-converted; plain and encoded values are printed. Any failure
	 * is printed and rethrown to execute's catch.
	 */
	public List<NameValuePair> encryptParamRegist(String mobileNo, String esb)
			throws Exception {
		try {
			String encryptMobileNo;
			String encryptEsb;
			System.out.println("加密前数据:" + mobileNo + " : " + esb);
			Encrypt encrypt = new Encrypt();
			encryptMobileNo = encrypt.bytesToHex(encrypt.encrypt(URLEncoder
					.encode(mobileNo + ";", "utf-8")));
			encryptEsb = encrypt.bytesToHex(encrypt.encrypt(URLEncoder.encode(
					esb + ";", "utf-8")));
			System.out.println("加密后数据:" + encryptMobileNo + " : " + encryptEsb);
			NameValuePair mobilePair = new BasicNameValuePair("mobileNo",
					encryptMobileNo);
			NameValuePair esbPair = new BasicNameValuePair("esb", encryptEsb);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(mobilePair);
			param.add(esbPair);
			return param;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Same encoding for four values; the list order mobileNo, esb, orderNum, bookId is the order
	 * the form fields are posted in.
	 */
	public List<NameValuePair> encryptParamBook(String mobileNo, String esb, String orderNum,String bookId)
			throws Exception {
		try {
			String encryptMobileNo;
			String encryptEsb;
			String encryptOrderNum;
			String encryptBookId;
			System.out.println("加密前数据:" + mobileNo + " : " + esb+" : "+orderNum+" : "+bookId);
			Encrypt encrypt = new Encrypt();
			encryptMobileNo = encrypt.bytesToHex(encrypt.encrypt(URLEncoder
					.encode(mobileNo + ";", "utf-8")));
			encryptEsb = encrypt.bytesToHex(encrypt.encrypt(URLEncoder.encode(
					esb + ";", "utf-8")));
			encryptOrderNum = encrypt.bytesToHex(encrypt.encrypt(URLEncoder.encode(
					orderNum + ";", "utf-8")));
			encryptBookId = encrypt.bytesToHex(encrypt.encrypt(URLEncoder.encode(
					bookId + ";", "utf-8")));

			System.out.println("加密后数据:" + encryptMobileNo + " : " + encryptEsb+" : "+encryptOrderNum+" : "+encryptBookId);
			NameValuePair mobilePair = new BasicNameValuePair("mobileNo",
					encryptMobileNo);
			NameValuePair esbPair = new BasicNameValuePair("esb", encryptEsb);
			NameValuePair orderNumPair = new BasicNameValuePair("orderNum",
					encryptOrderNum);
			NameValuePair bookIdPair = new BasicNameValuePair("bookId",
					encryptBookId);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(mobilePair);
			param.add(esbPair);
			param.add(orderNumPair);
			param.add(bookIdPair);
			return param;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Search variant: three encoded fields, mobileNo, esb and bookId, with no order number.
	 */
	public List<NameValuePair> encryptParamSearch(String mobileNo, String esb, String bookId)
			throws Exception {
		try {
			String encryptMobileNo;
			String encryptEsb;
			String encryptBookId;
			System.out.println("加密前数据:" + mobileNo + " : " + esb+" : "+bookId);
			Encrypt encrypt = new Encrypt();
			encryptMobileNo = encrypt.bytesToHex(encrypt.encrypt(URLEncoder
					.encode(mobileNo + ";", "utf-8")));
			encryptEsb = encrypt.bytesToHex(encrypt.encrypt(URLEncoder.encode(
					esb + ";", "utf-8")));
			encryptBookId = encrypt.bytesToHex(encrypt.encrypt(URLEncoder.encode(
					bookId + ";", "utf-8")));

			System.out.println("加密后数据:" + encryptMobileNo + " : " + encryptEsb+" : "+encryptBookId);
			NameValuePair mobilePair = new BasicNameValuePair("mobileNo",
					encryptMobileNo);
			NameValuePair esbPair = new BasicNameValuePair("esb", encryptEsb);
			NameValuePair bookIdPair = new BasicNameValuePair("bookId",
					encryptBookId);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(mobilePair);
			param.add(esbPair);
			param.add(bookIdPair);
			return param;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

    /**
     * 请求数据，结果通过callbackContext返回
     */
    public  void requestDataByPost(
            String url, List<NameValuePair> param,CallbackContext callbackContext)
            throws Exception {
        // Posts param as a UTF-8 form body to url with a new DefaultHttpClient and completes
        // callbackContext itself: status 200 sends the body, decoded as UTF-8, to success, and any
        // other status sends "error". Timeouts and network failures are printed and rethrown, so
        // the post_data worker's catch reports "error" instead.
        try {
            HttpEntity httpEntity = new UrlEncodedFormEntity(
                    param, "utf-8");
            HttpPost post = new HttpPost(url);
            post.setEntity(httpEntity);
            HttpClient client = new DefaultHttpClient();
            //设置连接超时为5秒
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            //设置读取超时为5秒
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            // With both timeouts at 5000 ms, a server that accepts the connection but stays silent
            // fails after five seconds rather than holding the thread-pool worker.
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(response.getEntity(),
                        "utf-8");

                callbackContext.success(result);
            } else {

                callbackContext.error("error");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

}
