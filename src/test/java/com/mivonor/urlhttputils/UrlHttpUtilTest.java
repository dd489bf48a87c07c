/*
 * Each test gets its own loopback HTTP server and calls UrlHttpUtil.get against it with a Recorder
 * callback. The test thread then pumps the main looper until the callback has stored a result. One
 * context records the raw query it received and answers 200 with a JSON body; the other always
 * answers 500. The tests check the delivered text, that the callback ran on the main looper, and
 * how the params were encoded into the query. @Before starts the server before each test and
 * @After stops it, so no test sees another's server.
 */
package com.mivonor.urlhttputils;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlHttpUtilTest {
    private HttpServer mServer;
    private String mBase;
    /**
     * The server handler writes this on the server's own thread and the test reads it afterwards,
     * so an AtomicReference carries the value across threads.
     */
    private final AtomicReference<String> mSeenQuery = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so parallel or repeated runs don't clash; the
        // real port is read back when mBase is built.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/api/pay/query_price", ex -> {
            // The raw query keeps its percent-encoding, so the test can check exactly how
            // UrlHttpUtil encoded the params rather than a decoded copy.
            mSeenQuery.set(ex.getRequestURI().getRawQuery());
            reply(ex, 200, "{\"status\":true,\"data\":{\"monthPrice\":\"12\"}}");
        });
        mServer.createContext("/api/broken", ex -> reply(ex, 500, "server error"));
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, int code, String body) throws java.io.IOException {
        // The Content-Length header is the byte count, not the character count, so a multi-byte
        // body would still be sized correctly.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        // Closing the response body stream ends the exchange; without it the client would wait for
        // more bytes.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Records the callback's result and whether it ran on the main thread. */
    private static final class Recorder extends CallBackUtil.CallBackString {
        /**
         * These are volatile because the callback may write them on a different thread from the
         * test thread that polls them.
         */
        volatile String result;
        volatile boolean onMain;

        @Override
        public void onFailure(int code, String errorMessage) {
            // onMain is written before result, so once awaitCallback sees a non-null result,
            // onMain already holds this call's value.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            result = "failure " + code + " " + errorMessage;
        }

        @Override
        public void onResponse(String response) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            result = response;
        }
    }

    /** Runs the main looper until the callback has run (the request itself runs off the main thread). */
    private static void awaitCallback(Recorder recorder) throws InterruptedException {
        // With 500 rounds of 10 ms this gives up after about 5 s and returns with result still
        // null, leaving the assertions to report the failure.
        for (int i = 0; i < 500 && recorder.result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A GET with params reaches the server as a query and its body comes back on the main thread. */
    @Test
    public void getDeliversTheBodyOnTheMainThread() throws Exception {
        // A LinkedHashMap keeps insertion order, so the query's parameter order is predictable and
        // can be compared as one exact string.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("product_type", "1");
        params.put("pay_way", "aliPay");
        // This value checks form encoding: the space becomes + and the & becomes %26, so it is not
        // read as a parameter separator.
        params.put("note", "a b&c");
        Recorder recorder = new Recorder();

        UrlHttpUtil.get(mBase + "/api/pay/query_price", params, recorder);
        awaitCallback(recorder);

        assertEquals("{\"status\":true,\"data\":{\"monthPrice\":\"12\"}}", recorder.result);
        assertTrue(recorder.onMain);
        assertEquals("product_type=1&pay_way=aliPay&note=a+b%26c", mSeenQuery.get());
    }

    /** An HTTP error gives onFailure with the status and the error body. */
    @Test
    public void httpErrorGivesStatusAndBody() throws Exception {
        Recorder recorder = new Recorder();
        UrlHttpUtil.get(mBase + "/api/broken", null, recorder);
        awaitCallback(recorder);
        assertEquals("failure 500 server error", recorder.result);
        assertTrue(recorder.onMain);
    }

    /** No server at all gives onFailure with -1. */
    @Test
    public void unreachableServerGivesMinusOne() throws Exception {
        // With the server stopped before the request, the connection itself fails, and only the -1
        // prefix is checked because the rest of the message comes from the failure.
        mServer.stop(0);
        Recorder recorder = new Recorder();
        UrlHttpUtil.get(mBase + "/api/pay/query_price", null, recorder);
        awaitCallback(recorder);
        assertTrue(recorder.result, recorder.result.startsWith("failure -1 "));
    }
}
