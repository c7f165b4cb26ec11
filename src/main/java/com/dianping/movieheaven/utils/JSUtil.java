package com.dianping.movieheaven.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvolor.utils.Log;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.squareup.duktape.Duktape;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Runs Duktape scripts and gives them HTTP access through OkHttp. Redirects are followed by hand
 * so the final URL is known when rewriting m3u8 playlists.
 */
public class JSUtil {

    private static final String TAG = "JSUtil";
    /**
     * Automatic redirects are off because each caller walks Location itself and keeps the last URL
     * for resolving relative playlist lines.
     */
    static OkHttpClient httpClient = new OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .build();

    public static JSUtil instance = new JSUtil();
    
    /**
     * Exposed to every script as the global "android". Each method here is callable from script
     * code.
     */
    public static AndroidJs androidJs = new AndroidJs() {

        @Override
        public void print(Object obj) {
            instance.print(obj);
        }

        @Override
        public int version() {
            // Scripts can read this number to see which bridge methods exist.
            return 1;
        }

        @Override
        public String vqqCkey(int i1, int i2, String g, int h, String errCode, String cKey, String time, String cGuid, String vkey, String n) {
            return "";
        }

        @Override
        public String httpResp(String params) {
            // params is JSON with url, optional redirect, headers and bodys. The result is JSON
            // with body, code and header. Any exception, including a missing or non-absolute
            // Location, returns "{code:-1}".
            try {
                Log.d(params);

                JSONObject paramsJson = JSON.parseObject(params);

                String url = paramsJson.getString("url");
                // redirects are followed unless "redirect" is explicitly false
                boolean redirect = !paramsJson.containsKey("redirect") || paramsJson.getBooleanValue("redirect");

                Map<String, Object> headers = paramsJson.getJSONObject("headers");
                Map<String, Object> bodys = paramsJson.getJSONObject("bodys");

                Request.Builder request = new Request.Builder().url(url);

                boolean postData = false;

                if (headers != null) {
                    // "postData" in headers is only a flag and is never sent as a header. When
                    // present, the raw string bodys.postData is posted instead of a form.
                    postData = headers.containsKey("postData");
                    for (String key : headers.keySet()) {
                        if (!key.equals("postData")) {
                            // Values are stringified, so numbers become text and a null value
                            // becomes "null".
                            request.addHeader(key, String.valueOf(headers.get(key)));
                        }
                    }
                }

                if (bodys != null) {

                    // Without the flag, every bodys entry becomes a form field. With it, the media
                    // type comes from the lowercase "content-type" header key only, otherwise
                    // text/plain.
                    if (!postData) {
                        // a=123&b=456
                        FormBody.Builder formBuilder = new FormBody.Builder();
                        for (String key : bodys.keySet()) {
                            formBuilder.add(key, String.valueOf(bodys.get(key)));
                        }
                        request.post(formBuilder.build());
                    } else {
                        // postData
                        RequestBody requestBody = RequestBody.create(
                                MediaType.parse(headers.containsKey("content-type") ? (String) headers.get("content-type") : "text/plain"),
                                (String) bodys.get("postData"));
                        request.post(requestBody);
                    }
                } else {
                    // get
                    request.get();
                }

                okhttp3.Response resp = httpClient.newCall(request.build()).execute();

                // Tracks the URL the body finally came from. A playlist's relative lines are
                // resolved against it.
                String requestUrl = url;

                if (redirect) {
                    // Each hop is re-sent as a GET with the original headers, and the original
                    // body is dropped. The loop ends at the first response that is not a redirect.
                    while (resp.isRedirect()) {
                        requestUrl = resp.header("Location");
                        resp.close();
                        Request req = new Request.Builder().url(requestUrl).headers(request.build().headers()).get().build();
                        resp = httpClient.newCall(req).execute();
                    }
                }

                String result = resp.body().string();

                // Playlists are rewritten so every segment line is an absolute URL.
                if (result.startsWith("#EXTM3U")) {
                    result = processM3u8(requestUrl, result);
                }

                JSONObject resultJson = new JSONObject();

                resultJson.put("body", result);
                resultJson.put("code", resp.code());
                resultJson.put("header", resp.headers().toMultimap());

                return JSON.toJSONString(resultJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "{code:-1}";
        }

        @Override
        public String parse47Ks(String url) {
            return instance.parse47Ks(url);
        }

        @Override
        public String parse47KsEncrypt(String data) {
            return instance.parse47KsEncrypt(data);
        }

        @Override
        public String localIp() {
            return LocalProxyServer.getLocalIpAddress();
        }
    };
    
    
    public static class Response {

        public int statusCode;
        public Map<String, List<String>> headers;
        public String result;

        public Response(int statusCode, Map<String, List<String>> headers, String body) {

            this.statusCode = statusCode;
            this.headers = headers;
            this.result = body;

        }
    }

    /**
     * Methods a script calls on the global "android".
     */
    public interface AndroidJs {

        void print(Object obj);

        String httpResp(String params);
        
        String parse47Ks(String url);

        String parse47KsEncrypt(String json);

        String localIp();

        int version();

        String vqqCkey(int i1, int i2, String g, int h, String errCode, String cKey, String time, String cGuid, String vkey, String n);

    }


    /**
     * The object a script must define as the global "js_android" before this class reads it back.
     */
    interface JsAndroid {
        
        String play(String infoUrl, int id);
        
        String ffconcat(String body);
        
        String ua();

        String query(String path, String params);
    }

    public void print(Object obj) {
        System.out.println("js--->" + obj);
    }

    public Response httpResp(String url, HashMap<String, String> headers) {

        return httpResp(url, null, headers);

    }

    /**
     * A non-null bodys map makes this a form POST, otherwise a GET. Redirect hops drop the
     * original headers. Returns null on any exception.
     */
    public Response httpResp(String url, HashMap<String, String> bodys, HashMap<String, String> headers) {
        Log.d(TAG, url);
        try {

            Request.Builder request = new Request.Builder().url(url);

            if (headers != null) {
                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.get(key));
                }
            }

            if (bodys != null) {
                // a=123&b=456
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (String key : bodys.keySet()) {
                    formBuilder.add(key, bodys.get(key));
                }
                request.post(formBuilder.build());
            } else {
                request.get();
            }

            Request build = request.build();

            okhttp3.Response resp = httpClient.newCall(build).execute();

            String requestUrl = build.url().toString();
            while (resp.isRedirect()) {
                requestUrl = resp.header("Location");
                resp.close();
                Request req = new Request.Builder().url(requestUrl).get().build();
                resp = httpClient.newCall(req).execute();
            }

            String body = resp.body().string();

            if (body.startsWith("#EXTM3U")) {
                body = processM3u8(requestUrl, body);
            }

            Response response = new Response(resp.code(), resp.headers().toMultimap(), body);

            resp.close();

            return response;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The caller must close the returned response. Redirects are not followed, since the client
     * has them turned off.
     */
    public okhttp3.Response response(String url) throws IOException {
        Request build = new Request.Builder().url(url).build();
        return httpClient.newCall(build).execute();
    }

    public void pv(String url, Map<String, String> params) {
        
    }
    
    public String token(long time) {
        return "";
    }

    public void obj(Object obj) {
        if (obj != null) {
            System.out.println(obj.toString());
            System.out.println(JSON.toJSONString(obj));
        }
    }

    /**
     * Unlike http(), this propagates failures, and its redirect hops are sent without the original
     * headers.
     */
    public String httpResponse(Request build) throws Exception {
        okhttp3.Response resp = httpClient.newCall(build).execute();

        String requestUrl = build.url().toString();
        while (resp.isRedirect()) {
            requestUrl = resp.header("Location");
            resp.close();
            Request req = new Request.Builder().url(requestUrl).get().build();
            resp = httpClient.newCall(req).execute();
        }

        String body = resp.body().string();

        if (body.startsWith("#EXTM3U")) {
            body = processM3u8(requestUrl, body);
        }

        resp.close();

        return body;
    }

    public String http(String url, HashMap<String, String> headers) {

        return http(url, null, headers);

    }

    /**
     * Returns "" on any exception and for non-2xx final responses. Redirect hops keep the original
     * headers.
     */
    public String http(String url, HashMap<String, String> bodys, HashMap<String, String> headers) {
        Log.d(TAG, url);
        try {

            Request.Builder request = new Request.Builder().url(url);

            if (headers != null) {
                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.get(key));
                }
            }

            if (bodys != null) {
                // a=123&b=456
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (String key : bodys.keySet()) {
                    formBuilder.add(key, bodys.get(key));
                }
                request.post(formBuilder.build());
            } else {
                request.get();
            }

            Request build = request.build();

            okhttp3.Response resp = httpClient.newCall(build).execute();

            String requestUrl = url;
            while (resp.isRedirect()) {
                requestUrl = resp.header("Location");
                resp.close();
                Request req = new Request.Builder().url(requestUrl).get().headers(build.headers()).build();
                resp = httpClient.newCall(req).execute();
            }

            if (resp.isSuccessful()) {
                String body = resp.body().string();

                if (body.startsWith("#EXTM3U")) {
                    body = processM3u8(requestUrl, body);
                }

                return body;
            }
            resp.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public String parse47Ks(String url) {
        return "{}";
    }

    public String parse47KsEncrypt(String json) {
        return "";
    }

    static String defaultJs = null;
    static String oldJs = null;

    /**
     * Holds the user agent reported by the most recent script run in playWithJs.
     */
    public static String ua = null;

    /**
     * All script entry points are static synchronized, so only one Duktape context runs at a time.
     * Each call makes a fresh context and closes it in finally. The bridge is set before evaluate
     * so top-level script code can already call android.
     */
    public synchronized static Object playWithJs(String js, String infoUrl, int id) throws Exception {

        Duktape duktape = Duktape.create();

        try {
            duktape.set("android", AndroidJs.class, androidJs);
            duktape.evaluate(js);

            JsAndroid js_android = duktape.get("js_android", JsAndroid.class);
            ua = js_android.ua();

            String result = js_android.play(infoUrl, id);

            if (!TextUtils.isEmpty(result)) {
                // "JSON##" is six characters, so "JSON##{\"a\":1}" parses as the object {"a":1}.
                // Anything else is returned as text.
                if (result.startsWith("JSON##")) {
                    return JSON.parseObject(result.substring(6));
                }
                return result;
            }
            // A null or empty result from the script is treated as failure.
            throw new Exception("error");
        } finally {
            duktape.close();
        }
    }

    static String queryJs = null;
    static long queryJsTime = 0;

    /**
     * Answers an API path with the query script (fetched from the API host and kept ten minutes):
     * js_android.query(path, params) returns the envelope text.
     */
    public synchronized static String query(String path, String params) throws Exception {
        // 10 * 60 * 1000 = 600000 ms. If a refresh fails, the exception is thrown and the stale
        // time is kept, so the next call tries again.
        if (queryJs == null || System.currentTimeMillis() - queryJsTime > 10 * 60 * 1000) {
            String js = instance.http(RetrofitUtil.HOST + "js/query.js", null);
            if (TextUtils.isEmpty(js)) {
                throw new IOException("query script not available");
            }
            queryJs = js;
            queryJsTime = System.currentTimeMillis();
        }

        Duktape duktape = Duktape.create();
        try {
            duktape.set("android", AndroidJs.class, androidJs);
            duktape.evaluate(queryJs);

            JsAndroid js_android = duktape.get("js_android", JsAndroid.class);
            return js_android.query(path, params);
        } finally {
            duktape.close();
        }
    }

    public synchronized static Object jsFfconcat(String js, String body) throws Exception {

        Duktape duktape = Duktape.create();
        try {
            duktape.set("android", AndroidJs.class, androidJs);
            duktape.evaluate(js);

            JsAndroid js_android = duktape.get("js_android", JsAndroid.class);

            return js_android.ffconcat(body);
        } finally {
            duktape.close();
        }
    }

    private static String processM3u8(String url, String oldStr) throws Exception {

        String baseUrl = null;
        String dirUrl = null;
        URL realUrl = new URL(url);

        StringWriter out = new StringWriter();

        // Output lines always end in "\r\n", whatever the input used.
        for (String line : oldStr.split("\\n")) {

            if (line.startsWith("#") || line.trim().isEmpty()) {
                out.write(line + "\r\n");
                out.flush();
            } else {
                // relative segment lines are resolved against the playlist URL
                if (line.startsWith("http")) {
                    out.write(line + "\r\n");
                    out.flush();
                } else {

                    int port = realUrl.getPort();
                    String protocol = realUrl.getProtocol();

                    // With no port in the URL, the protocol default is written out: 80 for http,
                    // 443 for https.
                    if(port == -1) {
                        if("http".equals(protocol)) {
                            port = 80;
                        } else if("https".equals(protocol)) {
                            port = 443;
                        }
                    }

                    if (line.startsWith("/")) {
                        // Scheme, host and port are built once and reused for every later line.
                        if(baseUrl == null) {
                            baseUrl = protocol + "://" + realUrl.getHost() + ":" + port;
                        }
                        out.write(baseUrl + line + "\r\n");
                        out.flush();
                    } else {
                        if (dirUrl == null) {
                            String path = realUrl.getPath();
                            // Everything before the last slash of the path is kept, and the
                            // playlist's query string is never part of it.
                            path = path.substring(0, path.lastIndexOf("/"));
                            if(baseUrl == null) {
                                baseUrl = protocol + "://" + realUrl.getHost() + ":" + port;
                            }
                            dirUrl = baseUrl + path + "/";
                        }
                        out.write(dirUrl + line + "\r\n");
                        out.flush();
                    }

                }
            }
        }

        String result = out.toString();

        out.close();

        return result;
    }

}
