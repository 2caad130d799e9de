/*
 * On every connectivity broadcast where Wi-Fi is not connected, calls stopService with an intent
 * that carries the user-active analytics action and is restricted to this app's package.
 */
package com.miui.mitag.pushup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SystemServiceUtils.isWifiConnected(context)) {
            context.stopService(new Intent(AnalyticsUtils.INTENT_ACTION_ANALYTICS_USER_ACTIVE)
                    .setPackage(context.getPackageName()));
        }
    }
}
