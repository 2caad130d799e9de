package com.miui.mitag.pushup;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The reply to a {@link JsonHttpRequest}. Reading the body lets the request go out; a failed
 * status throws an IOException. The connection is closed afterwards.
 */
public class JsonHttpResponse {

    public JsonHttpResponse(HttpURLConnection conn) throws IOException {
        try {
            InputStream in = conn.getInputStream();
            try {
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                    // The body is read to its end and not kept.
                }
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
