/*
 * Checks API against a local HTTP server that is started before each test and stopped after it.
 * The server is bound to a free loopback port. It answers every path with the same two-line body,
 * with status 200 only for /ok and 404 for anything else.
 */
package com.lanvelia.fruitpoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class APITest {
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port; base is built from the port it actually got.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "first\nsecond".getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void aTwoHundredAnswerGivesTheBodyAndAnyOtherGivesNull() throws Exception {
        // The expected text has no newline, so the lines of the body come back joined; a 404
        // answer gives null.
        assertEquals("firstsecond", new API().execute(base + "/ok").get());
        assertNull(new API().execute(base + "/missing").get());
    }
}
