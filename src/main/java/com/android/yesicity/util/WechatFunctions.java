/*
 * Shares a web page link to WeChat through the Tencent SDK, to a chat or to the timeline.
 * newInstance's constructor creates and registers the SDK API object. share then builds a webpage
 * message with a shortened title and description and an optional PNG thumbnail, and sends it for
 * the chosen scene. Callers can test a scene with isSupport first; the timeline check defers to
 * isSupportTimeline.
 */
package com.android.yesicity.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WechatFunctions {
    private static final String KEY = "YOUR_WECHAT_APP_ID";

    //与微信SDK通信所使用的api
    private IWXAPI api;

    /**
     * Each constant carries the integer scene value copied into the request, plus its own
     * availability check.
     */
    public enum WX_SCENE_TYPE {
        /**聊天界面*/
        SESSION(0) {
            @Override
            public boolean isSupport(WechatFunctions wechat) {
                return true;
            }
        },
        /**朋友圈*/
        TIMELINE(1) {
            @Override
            public boolean isSupport(WechatFunctions wechat) {
                return wechat.isSupportTimeline();
            }
        };

        final int sceneType;

        WX_SCENE_TYPE(int val) {
            sceneType = val;
        }

        public abstract boolean isSupport(WechatFunctions wechat);
    }

    private WechatFunctions(Activity act) {
        // A failed registration is only logged, so the instance is still returned and later calls
        // use the unregistered API.
        api = WXAPIFactory.createWXAPI(act, KEY, true);
        if (!api.registerApp(KEY)) {
            Log.e(WechatFunctions.class.getSimpleName(), "weixin register failed!");
        }
    }

    public static WechatFunctions newInstance(Activity act) {
        return new WechatFunctions(act);
    }

    public void share(WX_SCENE_TYPE scene, String title, String desc,
                      String url, Bitmap thumb) {
        WXMediaMessage msg = new WXMediaMessage();
        WXWebpageObject webpage = new WXWebpageObject(url);
        msg.mediaObject = webpage;
        msg.title = title;
        // The title keeps its first 170 characters and the description its first 340, so a
        // 200-character title becomes 170.
        if (!TextUtils.isEmpty(title) && title.length() > 170) {
            msg.title = title.substring(0, 170);
        }
        msg.description = desc;
        if (!TextUtils.isEmpty(desc) && desc.length() > 340) {
            msg.description = desc.substring(0, 340);
        }
        // A recycled bitmap cannot be compressed, so it is skipped and the message is sent without
        // a thumbnail.
        if (null != thumb && !thumb.isRecycled()) {
            msg.thumbData = bmpToByteArray(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = this.buildTransaction("img");
        req.message = msg;
        req.scene = scene.sceneType;
        api.sendReq(req);
    }

    private String buildTransaction(String type) {
        // Produces the type followed by the current milliseconds, or just the milliseconds when
        // type is null.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public byte[] bmpToByteArray(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    public boolean isSupportTimeline() {
		int supportApi = api.getWXAppSupportAPI();
		return supportApi >= 0x21020001;
    }
}
