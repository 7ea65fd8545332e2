/* Stand-in for the Weibo SDK (not served by any registry): only what this app calls. */
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String identify;
    public String actionUrl;
    public String defaultText;
}
