package com.android.yesicity.helper.parser;

import android.os.Handler;
import android.os.Looper;

import com.android.yesicity.api.YCQuery;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 微博 statuses 接口：用 token 发一条微博。
 */
public class StatusesAPI {
	private static final String UPDATE_URL = "https://api.weibo.com/2/statuses/update.json";
	private Oauth2AccessToken mToken;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public StatusesAPI(Oauth2AccessToken token) {
		mToken = token;
	}

	/**
	 * Posts the status on a new thread, as network I/O may not run on the main thread. The
	 * listener hears back on the main thread: onComplete with the response body on 2xx, else
	 * onWeiboException with the error body (Weibo's JSON error) as the message.
	 */
	public void update(final String content, final String lat, final String lon, final RequestListener listener) {
		new Thread() {
			public void run() {
				String body;
				int res = 0;
				try {
					HttpPost httppost = new HttpPost(YCQuery.host(UPDATE_URL));
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("access_token", mToken.getToken()));
					params.add(new BasicNameValuePair("status", content));
					params.add(new BasicNameValuePair("lat", lat));
					params.add(new BasicNameValuePair("long", lon));
					httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse httpResponse = new DefaultHttpClient().execute(httppost);
					res = httpResponse.getStatusLine().getStatusCode();
					body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				} catch (IOException e) {
					body = e.toString();
				}
				final String response = body;
				final boolean ok = res >= 200 && res < 300;
				mHandler.post(new Runnable() {
					public void run() {
						if (ok) {
							listener.onComplete(response);
						} else {
							listener.onWeiboException(new WeiboException(response));
						}
					}
				});
			}
		}.start();
	}
}
