/*
 * Before each test, starts an HTTP server on a free local port and points
 * ActApplication.receiveUrl at its /af path, so any conversion-data post lands in a blocking
 * queue. One test checks the posted JSON. The other checks that nothing arrives from
 * sendConversionData before any data, or once receiveUrl is empty.
 */
package com.welmelin.fci.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Conversion data posted to receiveUrl, on a server that the test runs on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ActApplicationTest {

    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private HttpServer server;
    private ActApplication app;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, read back through getAddress when receiveUrl
        // is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/af", exchange -> {
            // Queues the request body as UTF-8 text, then answers 200, where length -1 means no
            // response body.
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // receiveUrl and unityDeviceId are static fields, so each test sets them before it runs.
        app = (ActApplication) RuntimeEnvironment.getApplication();
        ActApplication.receiveUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/af";
        ActApplication.unityDeviceId = "device-1";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static Map<String, Object> conversionData() {
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("campaign", "winter");
        return data;
    }

    @Test
    public void conversionDataIsPostedToReceiveUrl() throws Exception {
        app.onConversionDataSuccess(conversionData());

        // poll waits up to ten seconds for the post and gives null if none came, which makes
        // JSONArray fail the test.
        JSONArray array = new JSONArray(received.poll(10, TimeUnit.SECONDS));
        assertEquals(1, array.length());
        assertEquals("af_data", array.getJSONObject(0).getJSONObject("headers").getString("data_type"));
        // The body is a JSON string inside the array element and is parsed again. It must carry
        // the conversion fields plus data_type, the device id and two non-empty ids. Its local
        // timestamp is in seconds and must fall within a minute of now.
        JSONObject body = new JSONObject(array.getJSONObject(0).getString("body"));
        assertEquals("winter", body.getString("campaign"));
        assertEquals("af_data", body.getString("data_type"));
        assertEquals("device-1", body.getString("fci_device_id"));
        assertTrue(body.getString("fci_af_id").length() > 0);
        assertTrue(body.getString("fci_ad_id").length() > 0);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - body.getLong("fci_local_timestamp")) < 60);
    }

    @Test
    public void nothingIsSentWithoutDataOrWithoutReceiveUrl() throws Exception {
        app.sendConversionData();
        ActApplication.receiveUrl = "";
        app.onConversionDataSuccess(conversionData());

        // A one-second poll returning null shows that neither call posted anything.
        assertNull(received.poll(1, TimeUnit.SECONDS));
    }
}
