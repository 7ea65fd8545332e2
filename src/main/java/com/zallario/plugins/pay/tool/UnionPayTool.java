/*
 * Holds the parameter names and endpoint addresses for a payment service, builds the payment
 * request URL from an amount, user id and user type, and pulls single values out of key=value
 * response text. The static helpers share no state beyond the constant URLs.
 */
package com.zallario.plugins.pay.tool;

public class UnionPayTool {
	
	/**
	 * 商户订单号(不同订单不允许重复)
	 */
	public static final String MERCHANT_ORDERID_TAG = "merchantOrderId";
	
	/**
	 * 商户订单金额(金额以整数单位为单位（分）)
	 */
	public static final String MERCHANT_ORDERPRICE_TAG = "merchantOrderAmt";
	
	/**
	 * 商户订单时间 (格式yyyyMMddHHmmss)
	 */
	public static final String MERCHANT_ORDERTIME_TAG = "merchantOrderTime";
	
	/**
	 * 商户代码（由中国银联分配）
	 */
	public static final String MERCHANTID_TAG = "merchantId";
	
	/**
	 * 银联交易流水号（唯一值）
	 */
	public static final String CUPSID_TAG = "cupsQid";
	
	/**
	 * 银联返回的交易结果代码
	 */
	public static final String CUPSRESPCODE_TAG = "cupsRespCode";
	
	/**
	 * 银联返回的交易描述结果
	 */
	public static final String CUPRESPDESC_TAG = "cupsRespDesc";
	
	/**
	 * 商户返回的响应代码
	 */
	public static final String RESPCODE_TAG = "respCode";
	
	/**
	 * 商户响应描述信息
	 */
	public static final String RESPDESC_TAG = "respDesc";
	
	/**
	 * 移动电话号码
	 */
	public static final String MOBILE_NUM_TAG = "mobileNumber";
	
	/**
	 * 支付接口url
	 */
	public static final String URL_UNIONPAY = "http://pay.example/index.php/unionpay/submitorder";
	
	/**
	 * 查询接口url
	 */
	public static String QUERY_URL = "http://pay.example/index.php/unionpay/queryorder";
	
	/**
	 * 取消订单URL
	 */
	public static String CANCEL_URL = "http://pay.example/index.php/unionpay/cancel";
	
	/**
	 * 退款url
	 */
	public static String RETURN_URL = "http://pay.example/index.php/unionpay/refund";
	
	/**
	 * 获得支付url
	 * @return
	 */
	public static String getPayUrl(String orderAmount, String userId, String userType) {
		// Appends the three values in fixed order oa, ud, ut. For example, amount "100", user "7"
		// and type "1" give URL_UNIONPAY followed by ?oa=100&ud=7&ut=1.
		StringBuffer sb = new StringBuffer();
		sb.append(UnionPayTool.URL_UNIONPAY);
		sb.append("?oa="+orderAmount);
		sb.append("&ud="+userId);
		sb.append("&ut="+userType);
		return sb.toString();
	}
	
	/**
	 * 获得查询接口URL
	 * @return
	 */
	public static String getQueryUrl() {
		StringBuffer sb = new StringBuffer();
		
		return sb.toString();
	}
	
	/**
	 * 支付订单
	 */
	public void payOrder() {
		
	}
	
	/**
	 * 订单取消
	 */
	public void cancelOrder() {
		
	}
	
	/**
	 * 退货接口
	 */
	public void returnOrder() {
		
	}
	
	/**
	 * 获取返回的文本中的相关信息
	 * 
	 * @param srcStr
	 * 
	 * @param startStr
	 *            ,需要的信息的开始标记 如：name=XXX name:XXX 则开始标记
	 *            为name=、name: 根据key=value返回对应的value值 如：name=XXX&pwd=XXX
	 *            则根据name=返回XXX
	 * @param endStr
	 *            ,需要信息的结束标记： 如 name=XXX&pwd=XXX 则结束标记为&
	 * @return
	 */
	public static String getReturnInfo(String srcStr, String startStr, String endStr) {
		String result = null;
		int startStrLength;

		// A null argument or an out-of-range substring is caught here, which leaves result null,
		// so callers get null instead of an exception.
		try {
			startStrLength = startStr.length();
			// Start is the first occurrence of startStr plus its length. For "name=abc&pwd=x" with
			// "name=", start is 5, and the search for "&" from there gives end 8, so the result is
			// "abc".
			int start = srcStr.indexOf(startStr) + startStrLength;
			int end = srcStr.indexOf(endStr, start);
			// When endStr is not found after start, the value runs to the end of srcStr, so "pwd="
			// yields "x".
			result = srcStr.substring(start, end < 0 ? srcStr.length() : end);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
