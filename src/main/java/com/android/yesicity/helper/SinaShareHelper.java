/*
 * Posts text to Sina Weibo through StatusesAPI and manages the OAuth2 token it needs. shareMessage
 * uses the held token or one read from SharedPreferences, and the request reports back through
 * onComplete(String) or onWeiboException. A token error can start SSO authorization, whose
 * activity result must be passed to dealWithActResult. onComplete(Bundle) then parses the new
 * token, stores it if valid and drops the cached StatusesAPI so the next share uses it.
 */
package com.android.yesicity.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.yesicity.helper.parser.StatusesAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪分享
 *
 */
public class SinaShareHelper implements WeiboAuthListener, RequestListener {

	private Activity mActivity;
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mToken;
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";
	private static final String KEY_UID = "uid";
	/**
	 * SharedPreferences file used by writeAccessToken, readAccessToken and clear.
	 */
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private StatusesAPI mStatusesApi;
	
	
	public SinaShareHelper(Activity acti){
		mActivity = acti;
	}
	
	/**
	 * Builds fresh auth objects on each call from the Constants app key, redirect URL and scope,
	 * then starts SSO with this object as listener.
	 */
	private void initAuthorize(){
		mWeiboAuth = new WeiboAuth(mActivity, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE);
		mSsoHandler = new SsoHandler(mActivity,mWeiboAuth);
		mSsoHandler.authorize(this);
	}
	
	/**
	 * mSsoHandler is set only in initAuthorize, so this call depends on an authorization having
	 * been started first.
	 */
	public void dealWithActResult(int requestCode,int resultCode,Intent data){
		mSsoHandler.authorizeCallBack( requestCode, resultCode, data );
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onComplete(Bundle values) {
		mToken = Oauth2AccessToken.parseAccessToken(values);
		mStatusesApi = null;
		if(mToken.isSessionValid()){
			writeAccessToken(mToken);
		}
		Toast.makeText(mActivity, "授权成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWeiboException(WeiboException exception) {
		// The exception message is read as JSON. An error string containing token clears storage
		// and reauthorizes, and error_code 21301 reauthorizes without clearing; a message matching
		// both starts authorization twice. A message that is not JSON only shows the failure
		// toast.
		String str = exception.getMessage();
		Log.d("onWeiboException",""+str);
		JSONObject obj;
		try {
			obj = new JSONObject(str);
			if(obj.has("error")){
				String errorstr = obj.optString("error", "");
				if(errorstr.contains("token")){
					// clear empties storage only; mToken keeps its old value, so shareMessage does
					// not reread storage until onComplete sets a new token.
					clear();
					initAuthorize();
				}
			}
			if(obj.has("error_code")){
				String errorcodestr = obj.optString("error_code","");
				if("21301".equals(errorcodestr)){
					initAuthorize();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 将 Token 存储到 SharedPreferences 中
	 * 
	 * @param token
	 *            Token 信息
	 */
	private void writeAccessToken(Oauth2AccessToken token) {
		if (null == mActivity || null == token) {
			return;
		}
		SharedPreferences pref = mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		Editor editor = pref.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		// Stores getExpiresTime under the expires_in key; readAccessToken passes it back through
		// setExpiresTime, so both sides must agree on what it means.
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		editor.commit();
	}

	/**
	 * 从 SharedPreferences 中读取 Token 信息
	 * 
	 * @return 返回 Token 对象
	 */
	private Oauth2AccessToken readAccessToken() {
		Oauth2AccessToken token = null;
		if (null == mActivity) {
			return null;
		}
		token = new Oauth2AccessToken();
		SharedPreferences pref = mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		// Missing keys fall back to the defaults given here, so a token object is returned even
		// when nothing was stored.
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
		return token;
	}

	/**
	 * 清空 SharedPreferences 中 Token信息
	 */
	private void clear() {
		if (null == mActivity) {
			return;
		}
		SharedPreferences pref = mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Null or empty messages are ignored. The token is read from storage only when none is held.
	 * StatusesAPI is built with whatever token is held at that moment, and again after each
	 * authorization.
	 */
	public void shareMessage(String meg){
		if(meg!=null&&!"".equals(meg)){
			if(mToken==null){
				mToken = readAccessToken();
			}
			if(mStatusesApi==null){
				mStatusesApi = new StatusesAPI(mToken);
			}
			// Coordinates are passed as the strings 0.0 and 0.0, and this object receives the
			// response.
			mStatusesApi.update(meg,"0.0", "0.0", this);
		}
	}

	@Override
	public void onComplete(String response) {
		Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
		Toast.makeText(mActivity, response, Toast.LENGTH_SHORT).show();
	}

}
