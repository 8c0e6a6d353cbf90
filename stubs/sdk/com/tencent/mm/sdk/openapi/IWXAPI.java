// Stand-in for WeChat's IWXAPI: the app-to-WeChat API.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();
}
