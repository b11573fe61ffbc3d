/*
 * Exercises NetworkTask.OkHttpApi with a FastJsonCallback against a JDK HttpServer on a loopback
 * port. serve() starts a fresh server that answers with a fixed status and body and records the
 * request body and the token and userType headers into seen. post() sends the request and polls
 * until a callback stores its result, and the callback also records whether it ran on the main
 * looper. The tests cover a success with form and login headers, a refusal, a connection failure,
 * an HTTP error and a body that cannot be parsed.
 */
package cn.selvelio.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.DES3;
import cn.selvelio.education.utils.SPUtils;

/** NetworkTask against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class InfrastructureTest {
    /**
     * Used only to encrypt and decrypt the sample payload on the test side, so the round trip
     * checks that data passes through unchanged.
     */
    private static final String KEY = "YOUR_DES3_KEY";

    private HttpServer http;
    /**
     * Synchronized because the exchange handler writes to it on the server's thread while the test
     * reads it on its own.
     */
    private final Map<String, String> seen = Collections.synchronizedMap(new HashMap<>());
    /**
     * Set by the most recent callback, so each test reads it only after post() has returned.
     */
    private boolean onMainThread;

    @After
    public void stop() {
        // Null when a test never called serve(), such as the connection-failure test.
        if (http != null) {
            http.stop(0);
        }
    }

    @Test
    public void requestCarriesFormAndLoginAndReplyReachesMainThread() throws Exception {
        // The token and user type kept in SPUtils are expected to arrive as request headers of the
        // same names.
        SPUtils.put(TestSupport.app(), "token", "tok1");
        SPUtils.put(TestSupport.app(), "userType", "TEACHER");
        Map<String, Object> params = new HashMap<>();
        params.put("name", "张 三");
        params.put("ids", Arrays.asList("1", "2"));
        params.put("page", 2);
        // A parameter with a null value must be left out of the form entirely.
        params.put("none", null);
        String cipher = DES3.encode(KEY, "123456");
        HttpRes res = (HttpRes) post(serve(200, "{\"success\":true,\"message\":\"ok\",\"data\":\"" + cipher + "\"}"), params);
        assertTrue(onMainThread);
        assertTrue(res.isSuccess());
        assertEquals("123456", DES3.decode(KEY, res.getData()));
        assertEquals("tok1", seen.get("token"));
        assertEquals("TEACHER", seen.get("userType"));
        // Wrapping the form in ampersands lets each contains check match a whole name=value pair,
        // whatever its position.
        String form = "&" + URLDecoder.decode(seen.get("body"), "UTF-8") + "&";
        // The space in the name survives decoding, and the list is sent as a JSON array text.
        assertTrue(form, form.contains("&name=张 三&") && form.contains("&ids=[\"1\",\"2\"]&") && form.contains("&page=2&"));
        assertFalse(form, form.contains("none"));
    }

    @Test
    public void refusalReachesOnResponseWithItsMessage() throws Exception {
        HttpRes res = (HttpRes) post(serve(200, "{\"success\":false,\"message\":\"账号或密码错误\",\"data\":null}"), null);
        assertTrue(onMainThread);
        assertFalse(res.isSuccess());
        assertEquals("账号或密码错误", res.getMessage());
    }

    @Test
    public void networkFailureReachesOnErrorOnMainThread() throws Exception {
        int port;
        // Port 0 asks for any free port, and the socket is closed before the request, so nothing
        // is listening there when the post connects.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        assertEquals("网络连接失败，请检查网络", post("http://127.0.0.1:" + port + "/api/x", null));
        assertTrue(onMainThread);
    }

    @Test
    public void serverErrorAndUnreadableReplyReachOnError() throws Exception {
        assertEquals("服务器错误(500)", post(serve(500, "{}"), null));
        assertEquals("数据解析失败", post(serve(200, "<html>"), null));
        assertTrue(onMainThread);
    }

    /** A local server answering each request with this status and body, noting the body and headers sent. */
    private String serve(int status, String reply) throws Exception {
        // Any server from an earlier serve() call in the same test is stopped first, so only one
        // is ever bound.
        stop();
        // Port 0 lets the system pick a free port; the URL returned below reads the chosen one
        // back.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            seen.put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            seen.put("token", ex.getRequestHeaders().getFirst("token"));
            seen.put("userType", ex.getRequestHeaders().getFirst("userType"));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is declared before writing, so the client reads a fixed-length
            // body rather than a chunked one.
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/x";
    }

    /** Posts through NetworkTask; the HttpRes, or the error message given to onError. */
    private Object post(String url, Map<String, Object> params) {
        AtomicReference<Object> out = new AtomicReference<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(TestSupport.app(), url, params) {
            @Override
            public void onError(String errorMsg) {
                done(errorMsg);
            }

            @Override
            public void onResponse(HttpRes resp) {
                done(resp);
            }

            private void done(Object result) {
                // The thread is checked inside the callback itself, so the flag reflects where the
                // callback was delivered.
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                out.set(result);
            }
        });
        // Blocks the test until either callback fires; the url doubles as the label in a timeout
        // message.
        TestSupport.waitFor(url, () -> out.get() != null);
        return out.get();
    }
}
