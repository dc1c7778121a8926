package com.obvifen.service.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Against a small server on 127.0.0.1 (a direct address, so no proxy): it answers the
 * first `failures` requests with 500, and each request with "METHOD query+body".
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestUtilTest {
    private final AtomicInteger failures = new AtomicInteger();
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer http;
    private String url;

    @Before
    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            hits.incrementAndGet();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = (ex.getRequestMethod() + " " + (query == null ? "" : query) + new String(ex.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            ex.sendResponseHeaders(failures.getAndDecrement() > 0 ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/x";
    }

    @After
    public void stop() {
        http.stop(0);
    }

    /** doRequest makes up to N attempts, a 500 being a failed one; the form is url-encoded without null values. */
    @Test
    public void doRequestRetries() throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("a", "x y&\u00e9");
        form.put("b", null);
        form.put("c", "1");
        failures.set(2);
        assertEquals("POST a=x+y%26%C3%A9&c=1", HttpRequestUtil.doRequest(url, form, 3));
        assertEquals(3, hits.get());
        failures.set(2);
        hits.set(0);
        try {
            HttpRequestUtil.doRequest(url, form, 2);
            fail("no exception after the last failed attempt");
        } catch (Exception expected) {
            assertEquals(2, hits.get());
        }
    }

    /** sendPost sends the raw body, sendGet a GET with the data as its query; a failed request answers null. */
    @Test
    public void sendRaw() {
        assertEquals("POST {\"k\":1}", HttpRequestUtil.sendPost(url, "{\"k\":1}", 5000));
        assertEquals("GET q=1", HttpRequestUtil.sendGet(url, "q=1", 5000));
        failures.set(1);
        assertNull(HttpRequestUtil.sendPost(url, "x", 5000));
    }

    /** unzip(compress(x)) is x; bytes that are not gzip unzip to null. */
    @Test
    public void compressUnzip() throws Exception {
        byte[] data = "data \u6570\u636e ".repeat(500).getBytes(UTF_8);
        assertArrayEquals(data, HttpRequestUtil.unzip(new ByteArrayInputStream(HttpRequestUtil.compress(data))));
        assertNull(HttpRequestUtil.unzip(new ByteArrayInputStream(data)));
    }
}
