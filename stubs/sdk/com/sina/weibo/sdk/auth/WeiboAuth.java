// Stand-in for Sina Weibo's WeiboAuth: holds nothing and contacts nothing.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
