/*
 * Reads device, package and locale facts. The package version, device id and carrier are cached in
 * static fields so later calls skip the system lookups. Each cached getter swallows any exception
 * and returns whatever is cached, which is null if no lookup has succeeded yet.
 */
package com.miui.mitag.pushup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class BaseInfoUtils {

    private static String sVersionName = null;
    private static String sVersionCode = null;

    /**
     * Retries the lookup while the cached name is null or empty. A failed lookup leaves the cache
     * unchanged.
     */
    public static String getPkgVersionName(Context context) {
        if (TextUtils.isEmpty(sVersionName)) {
            try {
                String pkgName = context.getPackageName();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                if (packageInfo != null) {
                    sVersionName = packageInfo.versionName;
                }
            } catch (Exception e) {
            }
        }
        return sVersionName;
    }

    /**
     * The cache is kept once non-null, whereas the other cached getters retry while their value is
     * empty. The int versionCode is stored as its decimal text.
     */
    public static String getPkgVersionCode(Context context) {
        if (sVersionCode == null) {
            try {
                String pkgName = context.getPackageName();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                if (packageInfo != null) {
                    sVersionCode = String.valueOf(packageInfo.versionCode);
                }
            } catch (Exception e) {
            }
        }
        return sVersionCode;
    }

    private static String sImei = null;

    /**
     * getDeviceId needs the phone-state permission. A SecurityException, or a missing
     * TelephonyManager, leaves the cache null, and the lookup is repeated on the next call.
     */
    public static String getIMEI(Context context) {
        if (TextUtils.isEmpty(sImei)) {
            try {
                sImei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                        .getDeviceId();
            } catch (Exception e) {
            }
        }
        return sImei;

    }

    private static String sCarrier = null;

    /**
     * Returns the registered network operator code (MCC plus MNC). It may be empty when the device
     * is not registered, and an empty result triggers a new lookup next time.
     */
    public static String getCarrier(Context context) {
        if (TextUtils.isEmpty(sCarrier)) {
            try {
                final TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                teleMgr.getSimOperator();
                sCarrier = teleMgr.getNetworkOperator();
            } catch (Exception e) {
            }
        }
        return sCarrier;
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();

    }

    public static String getCountry() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    public static int getSDK() {
        return Build.VERSION.SDK_INT;
    }
}
