// Stands in for Sina Weibo's StatusesAPI: Weibo is an outside service with no network here, so every
// call reports a WeiboException to the listener.
package com.android.yesicity.helper.parser;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
	public StatusesAPI(Oauth2AccessToken token) {
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		listener.onWeiboException(new WeiboException("Weibo is not reachable: no network"));
	}
}
