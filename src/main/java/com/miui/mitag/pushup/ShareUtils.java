/*
 * Opens the Sina Weibo compose screen with the message through a VIEW intent, and shows a long
 * toast when the intent cannot be started.
 */
package com.miui.mitag.pushup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;

public class ShareUtils {
    public static void shareToSinaWeibo(Context context, String msg) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // The message is URL-encoded so that spaces, '&' or '#' in it cannot cut the content query
        // parameter short.
        Uri uri = Uri.parse("sinaweibo://sendweibo?content=" + URLEncoder.encode(msg));
        intent.setData(uri);
        Logger.d(uri.toString());
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            UiUtils.showLongToast(context, R.string.toast_weibo_unavailable);
        }
    }
}
