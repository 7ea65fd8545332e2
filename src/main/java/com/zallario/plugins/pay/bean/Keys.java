/*
 * Holds the pay server base address and the notify and return addresses built from it.
 */
package com.zallario.plugins.pay.bean;

public final class Keys {

	public static final String SERVER_DOMAIN_NAME="http://pay.appserver.example/";
	
	public static final String NOTIFY_URL=SERVER_DOMAIN_NAME+"malipay/notify.php";
	public static final String RETURN_URL=SERVER_DOMAIN_NAME+"malipay/return.php";
}
