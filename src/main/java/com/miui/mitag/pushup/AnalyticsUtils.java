/*
 * Builds and sends one tracking event. Device and locale fields are gathered and laid over fixed
 * event fields, then the result is serialized to JSON and Base64-encoded into a single value
 * parameter. That parameter is signed and sent as a GET query. uploadActivities feeds
 * uploadUserInfo, which merges the fields and hands the map to sendToServer. getKeyFromParams and
 * formatUrlParams compute the signature. Nothing is returned and network failures are dropped, so
 * callers get no success signal.
 */
package com.miui.mitag.pushup;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AnalyticsUtils {
    public static final String MIUI_TRACKING_URL = "https://tracking.example/tracks";

    public static final String INTENT_ACTION_ANALYTICS_USER_ACTIVE = "com.mitag.pushup.analytics.user.active";

    public static final String T_VALUE = "miui_apps";
    public static final String APP_ID = "PushUp";

    private static final String EVENT_TRACK_TIME = "_event_track_time_";
    private static final String APP_PACKAGE = "_app_package_";
    private static final String EVENT_TYPE = "_event_type_";
    private static final String EVENT_VALUE = "_event_value_";
    private static final String EVENT_ID = "_event_id_";

    public static final int TYPE_EVENT = 2;

    public static void uploadActivities(Context context) {
        uploadUserInfo(context, "active", null);
    }

    /**
     * Later puts win, so an addValues entry with a key such as device replaces the collected
     * value. With addValues null, only the eight collected fields are sent.
     */
    private static void uploadUserInfo(Context context, String eventId, Map<String, String> addValues) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("imei", BaseInfoUtils.getIMEI(context));
        params.put("device", Build.MODEL);
        params.put("v_android", BaseInfoUtils.getSDK());
        params.put("v_miui", Build.VERSION.INCREMENTAL);
        params.put("v_app", BaseInfoUtils.getPkgVersionCode(context));
        params.put("sim", BaseInfoUtils.getCarrier(context));
        params.put("country", BaseInfoUtils.getCountry());
        params.put("language", BaseInfoUtils.getLanguage());
        if (addValues != null) {
            Set<Map.Entry<String, String>> entrySet = addValues.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        sendToServer(buildXiaomiRequiredParams(eventId, params));
    }

    private static final String SALT_P1 = "<salt-part-1>";
    private static final String SALT_P2 = "<salt-part-2>";
    private static final String SALT_P3 = "<salt-part-3>";

    /**
     * Sorts the pairs by name in place, which reorders the caller's list too. It joins them as
     * name=value and appends '&' and the three salt parts. It Base64-encodes that text and returns
     * the MD5 of the encoded text.
     */
    private static String getKeyFromParams(List<NameValuePair> eventParams) {
        Collections.sort(eventParams, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair nameValuePair, NameValuePair nameValuePair2) {
                return nameValuePair.getName().compareTo(nameValuePair2.getName());
            }
        });

        // Values are joined without URL-encoding, so the signed text is the query as the server
        // decodes it.
        final String fmtString = formatUrlParams(eventParams);
        StringBuilder builder = new StringBuilder(fmtString);
        builder.append("&").append(SALT_P1);
        builder.append(SALT_P2);
        builder.append(SALT_P3);
        String mainBody = new String(Base64Coder.encode(StringUtils.getBytes(builder.toString())));

        return ObjectUtils.md5(StringUtils.getBytes(mainBody));
    }

    /**
     * Pairs are separated by '&', with none at the start. An empty list gives an empty string, and
     * a null value appears as the text null.
     */
    private static String formatUrlParams(List<? extends NameValuePair> params) {
        StringBuilder result = new StringBuilder();
        for (NameValuePair param : params) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(param.getName());
            result.append("=");
            result.append(param.getValue());
        }
        return result.toString();
    }

    /**
     * Returns null only when params is null. The fixed fields go in first and params are copied
     * over them, so a params key equal to one of the underscore keys overrides it. Otherwise
     * _event_value_ is 0 and _event_type_ is TYPE_EVENT.
     */
    private static Map<String, Object> buildXiaomiRequiredParams(String id, Map<String, Object> params) {
        Map<String, Object> valueMap = null;
        if (params != null) {
            valueMap = new HashMap<String, Object>();
            valueMap.put(APP_PACKAGE, APP_ID);
            valueMap.put(EVENT_ID, id);
            valueMap.put(EVENT_TYPE, TYPE_EVENT);
            valueMap.put(EVENT_TRACK_TIME, System.currentTimeMillis());// this is utc time
            valueMap.put(EVENT_VALUE, 0);

            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                valueMap.put(key, params.get(key));
            }
        }
        return valueMap;
    }

    private static void sendToServer(Map<String, Object> valueMap) {
        if (valueMap != null) {
            JSONObject paramJson = new JSONObject(valueMap);
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();

            // The whole event map travels inside this one parameter, as Base64 of its JSON text.
            byte[] value = StringUtils.getBytes(paramJson.toString());
            paramList.add(new BasicNameValuePair("t", T_VALUE));
            paramList.add(new BasicNameValuePair("value", new String(Base64Coder.encode(value))));

            // Signs only t and value, which are the list's full contents at this point. s must be
            // added after signing so that it is not part of its own input.
            paramList.add(new BasicNameValuePair("s", getKeyFromParams(paramList)));

            // The query comes out as t=miui_apps&value=...&s=..., with s last because it was
            // appended after the sort, and URL-encoded so that '+', '/' and '=' arrive as signed.
            final String url = String.format("%s?%s", MIUI_TRACKING_URL, URLEncodedUtils.format(paramList, "UTF-8"));

            // Sends a GET with no body and does not read the response. An IOException from opening
            // the connection is swallowed, so a failed upload leaves no trace.
            try {
                JsonHttpRequest.JsonHttpRequestBuilder builder = new JsonHttpRequest.JsonHttpRequestBuilder(url, false);
                JsonHttpRequest request = builder.create();
                request.request();
            } catch (IOException e) {
            }
        }

    }

}
