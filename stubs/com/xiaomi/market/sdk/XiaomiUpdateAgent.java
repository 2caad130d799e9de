package com.xiaomi.market.sdk;

import android.content.Context;

/**
 * Stand-in for the app store's update service, which is not part of this project: there is no
 * store to ask, so it never finds an update, on any network.
 */
public class XiaomiUpdateAgent {

    public static void setCheckUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }
}
