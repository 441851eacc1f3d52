/*
 * Tests the analytics SDK end to end against a local HTTP server. GET requests get the event list
 * CONF, and POSTs are recorded in got with their status and body. setUp does its work only while
 * mgr is null, so the server, the https redirection and initSdk run once and are shared by every
 * test. The tests report events through mgr, then poll got with sent and await until the matching
 * upload appears.
 */
package com.ld.analytics.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.ld.analytics.sdk.core.SAContextManager;
import com.ld.analytics.sdk.plugin.property.impl.SAPresetPropertyPlugin;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Server event list: "pad" lets await's filler events through, "" lets an empty name pass the
     * list, y allows only the attributes m and channel_id, and z is absent.
     */
    static final String CONF = "{\"data\":[{\"eventKey\":\"app_active\"},{\"eventKey\":\"x\"},{\"eventKey\":\"pad\"},{\"eventKey\":\"\"},"
            + "{\"eventKey\":\"y\",\"eventAttributes\":[\"m\",\"channel_id\"]}]}";
    /**
     * Each entry is {status code sent, request body}; the server thread adds while test threads
     * read, hence a copy-on-write list.
     */
    static final List<Object[]> got = new CopyOnWriteArrayList<>();
    /**
     * When true, every POST is answered with 500 instead of 200.
     */
    static volatile boolean down;
    static LdAnalyticsSdkMgr mgr;

    @Before
    public void setUp() throws Exception {
        if (mgr != null) return;
        // Port 0 lets the system pick a free port.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            String in = new String(x.getRequestBody().readAllBytes(), "UTF-8");
            byte[] out = CONF.getBytes();
            int code = 200;
            if (x.getRequestMethod().equals("POST")) {
                // The status is assigned inside the expression, so the recorded code is the one
                // actually sent back.
                got.add(new Object[]{code = down ? 500 : 200, in});
                out = new byte[0];
            }
            // A length of -1 tells HttpServer there is no response body.
            x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        s.start();
        System.setProperty("ld.test.port", "" + s.getAddress().getPort());
        try {
            // A stream handler factory can be set only once per JVM, and a second call throws an
            // Error, which is swallowed. It rewrites every https URL to http on the local server,
            // keeping path and query through getFile; other protocols return null and keep their
            // default handlers.
            URL.setURLStreamHandlerFactory(p -> !p.equals("https") ? null : new URLStreamHandler() {
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http://127.0.0.1:" + System.getProperty("ld.test.port") + u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
        }
        AnalyticsInitInfo info = new AnalyticsInitInfo();
        info.gameId = "5001";
        info.channelId = "leidian";
        info.sunChannelId = "0";
        mgr = LdAnalyticsSdkMgr.getInstance();
        mgr.initSdk(RuntimeEnvironment.getApplication(), info);
        // Polls for up to 100 × 50 ms = 5 s while isReportData("z") is still true; since CONF does
        // not list z, false means the server list has been applied.
        for (int i = 0; i < 100 && LdApiManager.getInstance().isReportData("z"); i++) Thread.sleep(50);
    }

    /**
     * Parses every recorded body as a JSON array of events and returns the properties of those
     * with the given event name and marker m; code 0 matches any status. For example, sent("x",
     * "f1", 200) finds only the successful uploads of f1.
     */
    static List<JSONObject> sent(String name, String m, int code) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (Object[] b : got) {
            JSONArray a = new JSONArray((String) b[1]);
            for (int i = 0; i < a.length(); i++) {
                JSONObject e = a.getJSONObject(i), p = e.getJSONObject("properties");
                if ((code == 0 || code == (int) b[0]) && e.getString("event").equals(name) && p.optString("m").equals(m)) r.add(p);
            }
        }
        return r;
    }

    // Pads with events until one matching is uploaded with the given status.
    static JSONObject await(String name, String m, int code) throws Exception {
        // Tries up to 100 times, about 5 s in all. Each miss reports a listed "pad" event so the
        // queue keeps growing while waiting.
        for (int i = 0; i < 100; i++) {
            List<JSONObject> r = sent(name, m, code);
            if (!r.isEmpty()) return r.get(0);
            mgr.onReportedData("pad");
            Thread.sleep(50);
        }
        throw new AssertionError("not sent: " + name + " " + m);
    }

    /**
     * The marker m is what sent uses to tell one test's events from another's.
     */
    static JSONObject m(String m) throws JSONException {
        return new JSONObject().put("m", m);
    }

    // initSdk reports app_active with the preset properties.
    @Test
    public void initReportsActive() throws Exception {
        // app_active carries no m, and optString gives "" for a missing key, so it is matched with
        // "".
        JSONObject p = await("app_active", "", 200);
        assertEquals("桌面图标启动", p.getString("active_source"));
        assertEquals("Android", p.getString("system"));
        assertEquals("1.0.54", p.getString("app_version"));
        assertEquals("leidian", p.getString("channel_id"));
        assertEquals("0", p.getString("sub_channel_id"));
        // The device id is collected by default, so it must be present and non-empty.
        assertFalse(p.getString("device_id").isEmpty());
        for (String k : "user_id sdk_version system_version model_brand mnq_current_multi_count mnq_version".split(" "))
            assertTrue(k, p.has(k));
    }

    // An event goes out with its own and the preset properties, user id included.
    @Test
    public void reportedDataSent() throws Exception {
        mgr.setUserId("u7");
        mgr.onReportedData("x", m("x1").put("role_level", 12));
        JSONObject p = await("x", "x1", 200);
        assertEquals(12, p.getInt("role_level"));
        assertEquals("u7", p.getString("user_id"));
        assertEquals("leidian", p.getString("channel_id"));
    }

    // An empty event name is dropped (the server list lets it through).
    @Test
    public void emptyNameDropped() throws Exception {
        mgr.onReportedData("", m("e1"));
        mgr.onReportedData("x", m("e2"));
        await("x", "e2", 200);
        // Code 0 checks that e1 never went out with any status.
        assertTrue(sent("", "e1", 0).isEmpty());
    }

    // Events off the server list are not sent; attributes off the list are removed.
    @Test
    public void serverListFilters() throws Exception {
        mgr.onReportedData("z", m("z1"));
        // b is not among y's allowed attributes and must be stripped.
        mgr.onReportedData("y", m("y1").put("b", 2));
        JSONObject p = await("y", "y1", 200);
        assertEquals("leidian", p.getString("channel_id"));
        // Only m and channel_id survive the filter, so exactly two properties remain.
        assertEquals(2, p.length());
        assertTrue(sent("z", "z1", 0).isEmpty());
    }

    // A failed send keeps the events for a later send, which sends them once.
    @Test
    public void failedSendRetried() throws Exception {
        // The finally block restores normal answers even if the wait fails, so later tests still
        // get 200.
        down = true;
        try {
            mgr.onReportedData("x", m("f1"));
            await("x", "f1", 500);
        } finally {
            down = false;
        }
        // The same buffered event must reach the server again, this time with 200.
        await("x", "f1", 200);
        mgr.onReportedData("x", m("f2"));
        await("x", "f2", 200);
        // After a further flush with f2, f1 still has exactly one successful upload, so it was not
        // sent twice.
        assertEquals(1, sent("x", "f1", 200).size());
    }

    // With device id collection disabled (isTrackDeviceId is the disable flag), no device id goes out.
    @Test
    public void deviceIdsLeftOutWhenDisabled() {
        // A standalone context with empty options, independent of the shared mgr.
        SAContextManager cm = new SAContextManager(RuntimeEnvironment.getApplication(), new SAConfigOptions(""));
        cm.getInternalConfigs().isTrackDeviceId = true;
        JSONObject p = new SAPresetPropertyPlugin(cm).getPresetProperties();
        assertFalse(p.has("device_id") || p.has("mac") || p.has("imei"));
        assertEquals("leidian", p.optString("channel_id"));
    }

    // MnqCommReceiver's count is carried by later events.
    @Test
    public void multiCountBroadcast() throws Exception {
        // The broadcast is delivered on the main looper; idling runs the receiver before the next
        // event is reported.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.ld.get_current_multi_count").putExtra("count", 3));
        shadowOf(Looper.getMainLooper()).idle();
        mgr.onReportedData("x", m("c1"));
        // The count arrives as the string "3", not as a number.
        assertEquals("3", await("x", "c1", 200).getString("mnq_current_multi_count"));
    }
}
