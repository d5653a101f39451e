package com.ixsario.laotuwenhua.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixsario.laotuwenhua.command.MyApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class ShareUtils {
    // A 120 px JPEG thumbnail stays well within WeChat's thumbnail size limit.
    private static final int THUMB_SIZE = 120;

    // Sends a web-page message through WeChat: type 0 to a chat, type 1 to Moments.
    public static void wechatShare(int type, Context context, String url, String title, String content, Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        MyApplication.api.sendReq(req);
    }
}
