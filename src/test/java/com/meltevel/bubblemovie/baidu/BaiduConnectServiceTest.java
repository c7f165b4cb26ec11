package com.meltevel.bubblemovie.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StubServer;

/** BaiduConnectService's handling of Baidu Pan's answers, against a local server in Baidu's place. */
@RunWith(RobolectricTestRunner.class)
public class BaiduConnectServiceTest {

    private HttpServer server;
    private String base;
    private final List<String> asked = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 takes any free port; a backlog of 0 leaves the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Records the method, the Cookie header and the body of each request; a GET has an
            // empty body, so its entry ends with a space.
            asked.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Cookie") + " " + body);
            String path = exchange.getRequestURI().getPath();
            // /ok gives 200 with JSON, /json gives 404 with an error JSON, and any other path
            // gives 500 with HTML.
            int code = path.equals("/ok") ? 200 : path.equals("/json") ? 404 : 500;
            byte[] answer = (code == 200 ? "{\"errno\":0}" : code == 404
                    ? "{\"error_code\":36020,\"error_msg\":\"link does not exist\"}" : "<html>busy</html>").getBytes(StandardCharsets.UTF_8);
            // With the length given, the body is sent with a Content-Length header.
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getsOrPostsWithTheCookieAndReturnsTheBody() throws IOException {
        // The second argument is sent as the Cookie header.
        BaiduConnectService service = new BaiduConnectService("11", "BDUSS=u1s2");
        assertEquals("{\"errno\":0}", service.execute(base + "/ok"));
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("method", "add_task"));
        params.add(new BasicNameValuePair("type", "4"));
        assertEquals("{\"errno\":0}", service.execute(base + "/ok", params));
        assertEquals("GET BDUSS=u1s2 ", asked.get(0));
        // The parameters are form-encoded in the order they were added.
        assertEquals("POST BDUSS=u1s2 method=add_task&type=4", asked.get(1));
    }

    @Test
    public void anErrorAnswerThrowsItsCodeAndMessage() throws IOException {
        BaiduConnectService service = new BaiduConnectService("11", "BDUSS=u1s2");
        try {
            service.execute(base + "/json");
            fail();
        } catch (BaiduException e) {
            // The error_code and error_msg of a JSON error body become the exception's code and
            // message.
            assertEquals(36020, e.getStatucCode());
            assertEquals("link does not exist", e.getMessage());
        }
        try {
            service.execute(base + "/html");
            fail();
        } catch (BaiduException e) {
            // A body that is not JSON gives code -1 with the message "未知数据格式".
            assertEquals(-1, e.getStatucCode());
            assertEquals("未知数据格式", e.getMessage());
        }
        StubServer.start();
        try {
            // Expects the sign-in answer for this address to become code 403 with the message
            // "need login".
            service.execute("https://pan.baidu.com/api/search?key=a&bdstoken=none");
            fail();
        } catch (BaiduException e) {
            assertEquals("31045 asks for a sign-in", 403, e.getStatucCode());
            assertEquals("need login", e.getMessage());
        }
    }
}
