/*
 * Robolectric tests for the analytics upload and the JSON HTTP request it uses, run against a
 * local com.sun HttpServer. setUp resets the host, starts the server on a free loopback port and
 * records each request into mReceived. The server answers 500 for paths starting with /fail, a 302
 * to /moved for /redirect, and 200 otherwise. A static block routes https requests for the
 * tracking host to that server through a system property, which setUp and individual tests
 * rewrite. The tests cover the signed active event, network gating, intent filtering, stopping on
 * lost wifi, and the builder's params, headers, cookies, bodies, redirects and single create.
 */
package com.miui.mitag.pushup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.miui.mitag.pushup.ui.PushUpActivity;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** The loopback server that https://tracking.example is handed to, as the JVM-wide setting. */
    private static final String TRACKING_SERVER = "pushup.tracking.server";

    static {
        // The tracking host is not on this machine: its https URLs go to the loopback server, and
        // every other https URL goes on as before.
        try {
            // Built before the factory is installed, so it carries the JVM's built-in https
            // handler; URLs made with it as context reuse that handler and never come back into
            // the factory.
            final URL direct = new URL("https://localhost/");
            // A factory can be set only once per JVM; returning null for non-https protocols
            // leaves them on their default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // The property is read on every connection, so a test can repoint it between
                    // requests, as the /fail case does; u.getFile() keeps path and query, so
                    // /tracks?t=... lands on the same path of the server.
                    return "tracking.example".equals(u.getHost())
                            ? new URL(System.getProperty(TRACKING_SERVER) + u.getFile()).openConnection()
                            : new URL(direct, u.toExternalForm()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // An earlier sandbox of this run set the same handler.
        } catch (IOException e) {
            // Only the fixed URL above can throw here, and a failure stops the class from loading.
            throw new AssertionError(e);
        }
    }

    /** What the server received: method, path and query, headers and body. */
    private static final class Received {
        String method;
        /**
         * Path plus raw query as received, for example /get?a=1&b=x+y.
         */
        String uri;
        com.sun.net.httpserver.Headers headers;
        String body;
    }

    /**
     * Copy-on-write because the server's handler thread adds while the test thread reads.
     */
    private final List<Received> mReceived = new CopyOnWriteArrayList<>();
    private HttpServer mServer;
    private String mBase;
    private Application mApp;

    @Before
    public void setUp() throws IOException {
        Host.setUp();
        mApp = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            Received r = new Received();
            r.method = exchange.getRequestMethod();
            r.uri = exchange.getRequestURI().toString();
            r.headers = exchange.getRequestHeaders();
            r.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            mReceived.add(r);
            // The status comes from the path prefix, so a test picks success, failure or redirect
            // by the URL it calls.
            int status = r.uri.startsWith("/fail") ? 500 : r.uri.startsWith("/redirect") ? 302 : 200;
            if (status == 302) {
                exchange.getResponseHeaders().add("Location", "/moved");
            }
            // Every reply has the same two-byte body sent with its exact length, so the client can
            // read it to the end.
            byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        // Reset for each test, since an earlier test may have pointed the target at /fail.
        System.setProperty(TRACKING_SERVER, mBase);
    }

    @After
    public void tearDown() {
        // Delay 0 closes the server without waiting for open exchanges.
        mServer.stop(0);
    }

    private void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null leaves no active network; otherwise the active network is a connected one of the
        // given ConnectivityManager type.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String param(Uri uri, String name) {
        return uri.getQueryParameter(name);
    }

    @Test
    public void launchOnWifiUploadsOneSignedActiveEvent() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // Its Base64 holds '+' and '/', which must reach the server as they were signed.
        ShadowBuild.setModel(">>>>>>??????");
        // Launching the activity is what queues the analytics service; the started intent is then
        // run through the service by hand.
        Robolectric.setupActivity(PushUpActivity.class);
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(AnalyticsUtils.INTENT_ACTION_ANALYTICS_USER_ACTIVE, started.getAction());
        Robolectric.buildService(AnalyticsService.class, started).create().startCommand(0, 1);
        // The upload may finish on another thread, so the main looper is pumped until the server
        // has a request.
        Host.waitFor(() -> !mReceived.isEmpty());

        assertEquals(1, mReceived.size());
        Received get = mReceived.get(0);
        assertEquals("GET", get.method);
        Uri uri = Uri.parse(get.uri);
        assertEquals("/tracks", uri.getPath());
        // Order is checked as well: t, then value, then the signature s last.
        assertEquals(Arrays.asList("t", "value", "s"), new ArrayList<>(uri.getQueryParameterNames()));
        assertEquals(AnalyticsUtils.T_VALUE, param(uri, "t"));

        JSONObject event = new JSONObject(new String(Base64.decode(param(uri, "value"), Base64.DEFAULT),
                StandardCharsets.UTF_8));
        assertEquals("active", event.getString("_event_id_"));
        assertEquals("PushUp", event.getString("_app_package_"));
        assertEquals(2, event.getInt("_event_type_"));
        assertEquals(Build.MODEL, event.getString("device"));
        assertEquals(Build.VERSION.SDK_INT, event.getInt("v_android"));
        assertEquals("1", event.getString("v_app"));

        // The private signing method gets value then t; its result must equal the sent s, showing
        // the server got exactly the Base64 text that was signed.
        List<NameValuePair> signed = new ArrayList<>(Arrays.asList(
                new BasicNameValuePair("value", param(uri, "value")),
                new BasicNameValuePair("t", param(uri, "t"))));
        // Reflection because getKeyFromParams is not public; it is static, hence the null
        // receiver.
        Method sign = AnalyticsUtils.class.getDeclaredMethod("getKeyFromParams", List.class);
        sign.setAccessible(true);
        assertEquals(sign.invoke(null, signed), param(uri, "s"));
    }

    @Test
    public void launchWithoutNetworkOrOnAMeteredOneStartsNoUpload() {
        // One launch with no network and one on mobile data, and neither queues a service.
        network(null);
        Robolectric.setupActivity(PushUpActivity.class);
        network(ConnectivityManager.TYPE_MOBILE);
        Robolectric.setupActivity(PushUpActivity.class);
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void serviceSendsNothingForOtherIntentsAndLosesAFailedUploadQuietly() {
        AnalyticsService service = Robolectric.buildService(AnalyticsService.class).create().get();
        // A null intent and an unknown action must both be ignored without any request.
        service.onHandleIntent(null);
        service.onHandleIntent(new Intent("other"));
        assertTrue(mReceived.isEmpty());

        // The tracking target now answers 500; the call must return without throwing, and the one
        // received request shows it was attempted once.
        System.setProperty(TRACKING_SERVER, mBase + "/fail");
        service.onHandleIntent(new Intent(AnalyticsUtils.INTENT_ACTION_ANALYTICS_USER_ACTIVE));
        assertEquals(1, mReceived.size());
    }

    @Test
    public void losingWifiStopsTheUpload() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // A connectivity broadcast while wifi is up stops nothing.
        network(ConnectivityManager.TYPE_WIFI);
        mApp.sendBroadcast(change);
        Host.idle();
        assertNull(shadowOf(mApp).getNextStoppedService());

        // With no network the broadcast makes the app stop the service whose intent carries the
        // user-active action.
        network(null);
        mApp.sendBroadcast(change);
        Host.idle();
        assertEquals(AnalyticsUtils.INTENT_ACTION_ANALYTICS_USER_ACTIVE,
                shadowOf(mApp).getNextStoppedService().getAction());
    }

    /**
     * Sends the built request synchronously and returns what the server received last.
     */
    private Received request(JsonHttpRequest.JsonHttpRequestBuilder builder) throws IOException {
        builder.create().request();
        return mReceived.get(mReceived.size() - 1);
    }

    @Test
    public void getParamsHeadersAndCookiesGoOut() throws IOException {
        Received get = request(new JsonHttpRequest.JsonHttpRequestBuilder(mBase + "/get?a=1", false)
                .addParam("b", "x y").addHeader("X-Test", "yes").addCookie("c", "3").addCookie("d", "4"));
        assertEquals("GET", get.method);
        // The added param joins the URL's own query after &, with the space form-encoded as +.
        assertEquals("/get?a=1&b=x+y", get.uri);
        assertEquals("yes", get.headers.getFirst("X-Test"));
        // Both cookies travel in a single Cookie header joined by "; "; sorting makes the check
        // independent of their order.
        assertEquals(1, get.headers.get("Cookie").size());
        assertEquals(Arrays.asList("c=3", "d=4"),
                Arrays.asList(get.headers.getFirst("Cookie").split("; ")).stream().sorted().toList());

        get = request(new JsonHttpRequest.JsonHttpRequestBuilder(mBase + "/get", false).addParam("b", "2"));
        assertEquals("/get?b=2", get.uri);
        // With no cookie added, no Cookie header is sent at all.
        assertFalse(get.headers.containsKey("Cookie"));
    }

    @Test
    public void postParamsGoIntoAUtf8FormBody() throws IOException {
        Received post = request(new JsonHttpRequest.JsonHttpRequestBuilder(mBase + "/post", true)
                .addParam("name", "张 三"));
        assertEquals("POST", post.method);
        assertEquals("/post", post.uri);
        // For POST the params go in the body, not the URL: non-ASCII text is percent-encoded byte
        // by byte from UTF-8 and the space becomes +.
        assertEquals("name=%E5%BC%A0+%E4%B8%89", post.body);
    }

    @Test
    public void redirectsFollowTheSettingAndFailuresThrow() throws IOException {
        // Without setAllowRedirect the 302 is neither followed nor thrown, so only one request
        // arrives.
        request(new JsonHttpRequest.JsonHttpRequestBuilder(mBase + "/redirect", false));
        assertEquals(1, mReceived.size());
        // Allowing redirects adds a second request, to /moved, making three in all.
        assertEquals("/moved", request(new JsonHttpRequest.JsonHttpRequestBuilder(mBase + "/redirect", false)
                .setAllowRedirect(true)).uri);
        assertEquals(3, mReceived.size());

        try {
            // The 500 reply makes reading the response throw IOException.
            request(new JsonHttpRequest.JsonHttpRequestBuilder(mBase + "/fail", false));
            fail("a failed status throws");
        } catch (IOException expected) {
        }
    }

    @Test(expected = IllegalStateException.class)
    public void aBuilderCreatesOnce() {
        // A second create on the same builder must throw IllegalStateException.
        JsonHttpRequest.JsonHttpRequestBuilder builder = new JsonHttpRequest.JsonHttpRequestBuilder(mBase, false);
        builder.create();
        builder.create();
    }
}
