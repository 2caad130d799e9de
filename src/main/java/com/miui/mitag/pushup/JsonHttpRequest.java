/*
 * Builds a one-shot HTTP request with headers, cookies and parameters, and opens it through
 * HttpURLConnection. JsonHttpRequestBuilder collects everything into a RequestParam. create()
 * seals it and moves GET parameters into the query string. request() opens the connection, writes
 * any POST body and wraps the connection in a JsonHttpResponse. The builder and the request share
 * the same RequestParam, and one builder may call create() only once.
 */
package com.miui.mitag.pushup;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class JsonHttpRequest {

    private static final int TIMEOUT_CONNECT = 30 * 1000;

    private static final int TIMEOUT_READ = 30 * 1000;

    private static final String UTF8 = "utf-8";

    /**
     * Mutable request settings. GET requests carry mParams in the URL after create(), while POST
     * requests send them as a form body.
     */
    static class RequestParam {
        boolean mPost;
        String mUrl;
        Map<String, String> mHeaders = new HashMap<String, String>();
        Map<String, String> mCookies = new HashMap<String, String>();
        Map<String, String> mParams = new HashMap<String, String>();

        boolean mAllowRedirect;

    }

    protected RequestParam mRequestParam;

    private JsonHttpRequest(RequestParam requestParam) {
        mRequestParam = requestParam;
    }

    /**
     * The connection is configured, connected and, for POST, written before it is wrapped.
     * Connection or write errors surface as IOException.
     */
    public JsonHttpResponse request() throws IOException {
        HttpURLConnection conn = openConnection();
        return new JsonHttpResponse(conn);
    }

    private HttpURLConnection openConnection() throws IOException {

        final RequestParam p = mRequestParam;

        URL url;
        try {
            // A malformed URL is rethrown as a plain IOException, so callers catching IOException
            // also see this case.
            url = new URL(p.mUrl);
        } catch (MalformedURLException e) {
            throw new IOException("malformed URL: " + p.mUrl);
        }

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setRequestMethod(p.mPost ? "POST" : "GET");
        conn.setConnectTimeout(TIMEOUT_CONNECT);
        conn.setReadTimeout(TIMEOUT_READ);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(p.mAllowRedirect);

        // Headers are copied, so the Cookie entry never lands in mHeaders. A non-empty joined
        // cookie string replaces any Cookie header set via addHeader.
        Map<String, String> headers = new HashMap<String, String>(p.mHeaders);
        String cookies = joinMap(p.mCookies, "; ");
        if (!TextUtils.isEmpty(cookies)) {
            headers.put("Cookie", cookies);
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }

        // A body is written only for a POST with at least one parameter; a POST with no parameters
        // sends none.
        final boolean doOutput = p.mPost && !p.mParams.isEmpty();

        conn.setDoInput(true);
        conn.setDoOutput(doOutput);
        // The connection is opened before the output stream is taken. The body is UTF-8 form
        // encoding, e.g. {a: "x y"} becomes a=x+y.
        conn.connect();
        if (doOutput) {
            String content = URLEncodedUtils.format(mapToPairs(p.mParams),
                    UTF8);
            OutputStream os = conn.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);
            // A write failure propagates as IOException, while a failure in flush or close alone
            // is ignored.
            try {
                bos.write(content.getBytes(UTF8));
            } finally {
                if (bos != null) {
                    try {
                        bos.flush();
                    } catch (IOException e) {
                    }
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return conn;
    }

    /**
     * A null map gives null. Null values become empty strings, giving name= in the encoded text.
     */
    private static List<NameValuePair> mapToPairs(Map<String, String> map) {
        List<NameValuePair> l;
        if (map == null) {
            l = null;
        } else {
            l = new ArrayList<NameValuePair>();
            Set<Map.Entry<String, String>> entries = map.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (value == null) {
                    value = "";
                }
                BasicNameValuePair pair = new BasicNameValuePair(key, value);
                l.add(pair);
            }
        }
        return l;
    }

    /**
     * Joins entries as key=value with sp between them, in HashMap iteration order. An empty map
     * gives an empty string, which leaves out the Cookie header.
     */
    private static String joinMap(Map<String, String> map, String sp) {
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            if (sb.length() > 0) {
                sb.append(sp);
            }
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append("=").append(value);
        }
        return sb.toString();
    }

    public static class JsonHttpRequestBuilder {

        private boolean mCreate;
        private RequestParam mRequestParam = new RequestParam();

        public JsonHttpRequestBuilder(String url, boolean post) {
            mRequestParam.mUrl = url;
            mRequestParam.mPost = post;
        }

        public JsonHttpRequestBuilder addHeader(String name, String value) {
            mRequestParam.mHeaders.put(name, value);
            return this;
        }

        public JsonHttpRequestBuilder addCookie(String name, String value) {
            mRequestParam.mCookies.put(name, value);
            return this;
        }

        public JsonHttpRequestBuilder addParam(String name, String value) {
            mRequestParam.mParams.put(name, value);
            return this;
        }

        public JsonHttpRequestBuilder setAllowRedirect(boolean allowRedirect) {
            mRequestParam.mAllowRedirect = allowRedirect;
            return this;
        }

        /**
         * A second call throws IllegalStateException. For GET with parameters the URL is rewritten
         * only here, so addParam calls made later never reach the URL.
         */
        public JsonHttpRequest create() {
            if (mCreate) {
                throw new IllegalStateException(
                        "each builder can only create one request");
            }
            mCreate = true;
            if (!mRequestParam.mPost && !mRequestParam.mParams.isEmpty()) {
                mRequestParam.mUrl = appendUrl(mRequestParam.mUrl, mRequestParam.mParams);
            }
            return new JsonHttpRequest(mRequestParam);
        }

        protected String appendUrl(String origin, Map<String, String> params) {

            if (origin == null) {
                throw new NullPointerException("origin is not allowed null");
            }

            List<NameValuePair> nameValuePairs = ObjectUtils.mapToPairs(params);

            StringBuilder urlBuilder = new StringBuilder(origin);
            if (params != null) {
                String paramPart = URLEncodedUtils.format(nameValuePairs,
                        UTF8);
                if (paramPart != null && paramPart.length() > 0) {
                    if (origin.contains("?")) {
                        urlBuilder.append("&");
                    } else {
                        urlBuilder.append("?");
                    }
                    urlBuilder.append(paramPart);
                }
            }
            return urlBuilder.toString();
        }
    }
}
