package com.android.yesicity.helper;

/**
 * These values go together to WeiboAuth. The redirect URL must match the callback registered for
 * APP_KEY, as OAuth 2.0 requires.
 */
public class Constants {
	/**
	 * 新浪微博开放平台应用的 APP_KEY
	 */
	public static final String APP_KEY = "YOUR_APP_KEY";
	/**
	 * 授权回调页
	 */
	public static final String REDIRECT_URL = "http://www.app.example/";
	/**
	 * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数。通过 Scope，平台将开放更多的微博
	 * 核心功能给开发者，同时也加强用户隐私保护，提升了用户体验，用户在新 OAuth2.0 授权页中有权利
	 * 选择赋予应用的功能。我们通过新浪微博开放的开发平台，申请应用时选择所需要的功能。如果不在
	 * Scope 中选择某项功能，而又调用了该功能，则微博后台会拒绝相应的请求。
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,"
			+ "invitation_write";
}
