/*
 * Runs an HTTP server on port 8906 that sits between the device's video player and remote video
 * sources. A /MoviePlay request asks an upstream URL and acts on its status code: a 200 body is
 * the playlist, a 204 hands pointers to a downloaded script, a 203 goes through
 * BaiduUserCookiePlayManager, and a 3xx becomes a redirect. Results are cached on disk for ten
 * minutes under the MD5 of the URL, and player events are posted to RxBus on the main thread.
 * Other routes relay remote streams or serve files under the app's external files folder, with
 * byte-range support. init must run first, because the cache folder, version lookup and IP lookup
 * all read the stored Application.
 */
package com.dianping.movieheaven.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dianping.movieheaven.busEvent.KankanPlayUrlChangeEvent;
import com.dianping.movieheaven.busEvent.MediaPlayerChangeEvent;
import com.dianping.movieheaven.busEvent.RxBus;
import com.dianping.movieheaven.busEvent.SingleUrlNotifyEvent;
import com.jakewharton.disklrucache.DiskLruCache;
import com.dalvolor.retrofit.MD5;
import com.meltevel.bubblemovie.baidu.BaiduUserCookiePlayManager;
import com.ta.utdid2.device.UTDevice;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NanoHTTPD subclass; serve() is called for every incoming request, and the static fields below
 * are shared by all of those calls and by the static helpers.
 */
public class LocalProxyServer extends NanoHTTPD {

    private static final String TAG = "LocalProxyServer";
    private static Application app;
    /**
     * Maps a requested /MoviePlay URL to the "from" string that script resolution returned, either
     * after "##" in an "mp4#" result or as the map's "from" entry; postVideoPlayEvent reads it
     * back. Holds at most 100 entries and evicts the least recently used.
     */
    private static LruCache<String, String> playerSessions = new LruCache<>(100);
    /**
     * Volatile so the double-checked locking in diskLruCache() never hands out a half-built cache
     * object to another request thread.
     */
    private static volatile DiskLruCache diskCache;
    /**
     * Read and written only inside the synchronized init, so at most one server is ever started
     * per process.
     */
    private static boolean isInit = false;

    /**
     * Filled on the first upstream fetch from the package manager and then reused; it falls back
     * to "4.0.0" when the package cannot be found.
     */
    private static String versionName = null;
    /**
     * A single entry holding the last downloaded script and its fetch time; jsResult reuses it for
     * ten minutes whatever jsUrl is asked for.
     */
    private static JSCache jsCache;

    /**
     * The first call stores the Application and starts the server off the calling thread; later
     * calls do nothing. Because asyncStart returns at once, isInit becomes true even if binding
     * the port later fails.
     */
    public static synchronized void init(Application app) {
        if (!isInit) {
            LocalProxyServer.app = app;
            new LocalProxyServer().asyncStart();
            isInit = true;
        }
    }

    /**
     * Follows redirects; used to relay /httpsToLocalProxy bodies and to download scripts in
     * jsResult.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder().build();

    /**
     * Redirects are not followed, so a 3xx from the upstream reaches serve() and its Location can
     * be turned into a player redirect or an ffconcat entry.
     */
    private static OkHttpClient noRedirectHttpClient = new OkHttpClient.Builder().followRedirects(false).build();

    /**
     * serve() runs on server worker threads, so every RxBus post is sent through this handler to
     * reach subscribers on the main thread.
     */
    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    // 根据播放器反馈 获取来源
    public static void postVideoPlayEvent(final String playurl, boolean success) {

        Log.e(TAG, "handler player video on error." + playurl);
        // Drops the saved play-url list and the disk cache entry for this URL, so the next
        // /MoviePlay request for it is resolved upstream again rather than replaying the cached
        // result.
        PreferenceManager.getInstance().remove(playurl);
        removeCache(playurl);
        String from = playerSessions.get(playurl);
        if (!TextUtils.isEmpty(from)) {

            // The session string is '@'-separated: "x@y" gives channel x and source y, and "x@y@z"
            // also gives hdType z.
            final String[] ff = from.split("@");
            if (ff.length >= 2) {
                final String channel = ff[0];
                final String source = ff[1];
                if (ff.length == 3) {
                    final String hdType = ff[2];
                }
            }
        }
    }

    public LocalProxyServer() {
        // 8906 is also the port written into rewritten playlist lines and substituted into
        // downloaded script text, so these must stay in step.
        super(8906);
    }

    /**
     * Opens a 10 MB LRU cache in the app cache folder with four values per entry: timestamp,
     * header JSON, body length and body. On failure it logs and returns null; since diskCache
     * stays null, the next call tries to open it again.
     */
    private static DiskLruCache diskLruCache() {
        if (diskCache == null) {
            synchronized (LocalProxyServer.class) {
                if (diskCache == null) {
                    try {
                        diskCache = DiskLruCache.open(app.getCacheDir(), 1, 4, 10 * 1024 * 1024);
                    } catch (Exception e) {
                        com.dalvolor.utils.Log.e("CacheOperateImpl", e.getMessage());
                        diskCache = null;
                    }
                }
            }
        }
        return diskCache;
    }

    /**
     * Writes one entry under the MD5 of the URL, and does nothing for null data or when the cache
     * could not be opened. Errors are printed and not thrown, so a failed write only means a later
     * cache miss.
     */
    private static void putCache(String url, byte[] data, String header, long timestamp) throws IOException {
        if (data == null) {
            return;
        }
        String encryptUrl = MD5.getMD5(url);

        if (diskLruCache() != null) {
            OutputStream os = null;
            try {
                // edit returns null while another edit on the same key is open; in that case
                // nothing is written.
                DiskLruCache.Editor editor = diskLruCache().edit(encryptUrl);
                if (editor != null) {
                    // The slot order is a contract with getCache: 0 holds the insert time in epoch
                    // millis, 1 the header JSON, 2 the body length as decimal text and 3 the raw
                    // body bytes.
                    editor.set(0, String.valueOf(timestamp));  // 插入时间
                    editor.set(1, header);                     // 响应header头
                    editor.set(2, String.valueOf(data.length));// 响应的数据长度
                    os = editor.newOutputStream(3);
                    os.write(data);
                    // The stream is closed before commit so the body is fully written when the
                    // entry is published; the second close in finally is then a no-op.
                    os.close();
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    // 获取缓存
    private static Response getCache(String url, boolean isDownload) throws IOException {
        // Returns null on a miss, on an entry older than ten minutes, on a zero length or on a
        // short read; on a hit it rebuilds a response and copies every stored header back onto it.
        String key = MD5.getMD5(url);
        InputStream in = null;
        Response response = null;
        DiskLruCache.Snapshot snapShot = null;
        try {
            snapShot = diskLruCache().get(key);

            if (snapShot != null) {            // 有缓存
                com.dalvolor.utils.Log.d("LocalProxyServer", "disk hit!");
                long timestamp = Long.parseLong(snapShot.getString(0));
                // 如果当前时间大于缓存里的时间10分钟 不使用缓存
                if (timestamp + 10 * 60 * 1000 < System.currentTimeMillis()) {
                    removeCache(url);
                    return response;
                }
                String headers = snapShot.getString(1);              // 取出所有的header
                int cacheContentLength = Integer.parseInt(snapShot.getString(2)); // 响应的数据长度
                if (cacheContentLength <= 0) {
                    return response;
                }
                in = snapShot.getInputStream(3);
                byte[] cacheBytes = new byte[cacheContentLength];
                // A single read must fill the whole buffer; any shorter count is treated as a
                // miss, not a partial body.
                int quantity = in.read(cacheBytes);        // 读取缓存内容
                if (quantity != cacheBytes.length) {        // 缓存读取异常
                    return response;
                }
                //开始拼装消息头
                HashMap<String, String> headerList = jsonStringToHeaderList(headers);
                boolean isFFConcat = false;
                // serve() stores the key "ffconcat" only with entries whose body is an ffconcat
                // list, and this branch keys off that marker.
                if (headerList != null && headerList.containsKey("ffconcat")) {
                    isFFConcat = true;
                }

                //构建响应信息对象
                String result = new String(cacheBytes);
                if (isFFConcat) {
                    if (!isDownload) {
                        String[] lines = result.split("\n");
                        if (lines.length == 3) {//单链接
                            final String singleUrl = lines[1].replaceFirst("file", "").trim();
                            response = NanoHTTPD.newFixedLengthResponse(Response.Status.REDIRECT, "", "");
                            response.addHeader("Location", singleUrl);
                            mainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RxBus.getDefault().post(new SingleUrlNotifyEvent());
                                }
                            });
                        } else {
                            response = newChunkedResponse(Response.Status.OK, "text/plain", new ByteArrayInputStream(cacheBytes));
                        }
                    } else {
                        response = newChunkedResponse(Response.Status.OK, "text/plain", new ByteArrayInputStream(cacheBytes));
                    }

                } else {
                    response = newChunkedResponse(Response.Status.OK, "text/plain", new ByteArrayInputStream(cacheBytes));
                }
                // Marker keys such as "baidu" and "ffconcat" are copied along with the real
                // headers; serve() reads "baidu" from the cached response to choose the player
                // event.
                if (headerList != null) {
                    for (String k : headerList.keySet()) {
                        response.addHeader(k, headerList.get(k));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (snapShot != null) {
                // Closing the snapshot releases the cache files it holds open.
                snapShot.close();
            }
        }

        return response;
    }

    /**
     * Uses the same MD5 key as putCache and getCache; a missing entry is not an error, and the
     * cache not being open makes this a no-op.
     */
    private static void removeCache(String url) {
        if (diskLruCache() != null) {
            try {
                diskLruCache().remove(MD5.getMD5(url));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the stored header JSON back into a map, reading every value as a string. Malformed
     * JSON is rethrown as a RuntimeException, which the outer catch in serve() answers with a 400
     * carrying the message.
     */
    private static HashMap<String, String> jsonStringToHeaderList(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        HashMap<String, String> headers = new HashMap<>();
        JSONObject jObject;
        try {
            jObject = new JSONObject(jsonString);
            Iterator keys = jObject.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                headers.put(key, jObject.getString(key));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return headers;
    }

    // 转JSON字符串
    private static String headerListToJsonString(HashMap<String, String> header) {
        // Keys are lowercased before storing, so a header sent as "MD5" is saved as "md5"; this is
        // also why the marker lookups use lowercase names. A JSONException is swallowed and
        // whatever was added so far is returned.
        if (header == null) {
            return null;
        }
        JSONObject jObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                jObject.put(entry.getKey().toLowerCase(), entry.getValue());
            }
        } catch (JSONException e) {
        }
        return jObject.toString();
    }

    public void asyncStart() {
        // Binding the port happens on this new thread; an IOException such as the port already
        // being in use is only printed, and the server then never answers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Requests from other hosts are rejected before any routing. After that the URI prefix
        // picks the route, and a URI matching no prefix is treated as a path in the file system.
        if (!isFromThisDevice(session)) {
            return getForbiddenResponse("only this device may use the proxy.");
        }
        String uri = session.getUri();
        if (uri.startsWith("/MoviePlay")) {
            // The target URL comes from the "path" parameter. A "type: download" request header
            // switches to download mode, which returns ffconcat text instead of redirects and
            // posts no player events.
            final String url = java.net.URLDecoder.decode(session.getParms().get("path"));
            String type = session.getHeaders().get("type");
            boolean isDownload = "download".equals(type);
            Response response = null;
            try {
                // A cache hit is returned at once. During playback it also posts
                // MediaPlayerChangeEvent, which is true only when the cached headers carry
                // baidu=true.
                response = getCache(url, isDownload);
                if (response != null) {
                    if (!isDownload) {
                        String cacheUrl = PreferenceManager.getInstance().getStringValue(url, "");
                        if (!TextUtils.isEmpty(cacheUrl)) {
                            List<Map<String, Object>> urls = JSON.parseObject(cacheUrl, new TypeReference<List<Map<String, Object>>>() {
                            });
                        }
                        String baiduHeader = response.getHeader("baidu");
                        if ("true".equals(baiduHeader)) {
                            mainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RxBus.getDefault().post(new MediaPlayerChangeEvent(true));
                                }
                            });
                        } else {
                            mainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RxBus.getDefault().post(new MediaPlayerChangeEvent(false));
                                }
                            });
                        }
                    }
                    return response;
                }

                // The version name is looked up once and then shared by every later request.
                if (versionName == null) {
                    try {
                        PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                        versionName = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        versionName = "4.0.0";
                    }
                }

                // Every upstream request carries the device's UTDevice id as both clientId and
                // userId, together with the app version and the OS release.
                Request.Builder builder = new Request.Builder().url(url)
                        .addHeader("clientId", UTDevice.getUtdid(app))
                        .addHeader("platform", "ios")
                        .addHeader("userId", UTDevice.getUtdid(app))
                        .addHeader("appVersion", versionName)
                        .addHeader("baiduCookieStoreClient", "true")
                        .addHeader("platVersion", Build.VERSION.RELEASE);

                Request request = builder.build();

                // Only URLs naming one of these two playlist endpoints get the extra mode headers.
                if (url.contains("MoviePlay.m3u8")
                        || url.contains("MoviePlayV2.m3u8")) {
                    request = request.newBuilder().addHeader("clientJsModeV2", "true")
                            .addHeader("clientJsMode", "true")
                            .addHeader("useCacheV2", "true")
                            .addHeader("jsencrypt", "true")
                            .build();
                }
                // Uses the non-redirecting client, so 3xx codes are seen in the branches below.
                okhttp3.Response resp = noRedirectHttpClient.newCall(request).execute();

                int code = resp.code();
                // Only a 200 body is read; the other answers are handled from their headers.
                if (code != 200) resp.close();

                // A 200 body is the playlist itself. It is cached together with every upstream
                // header plus baidu=true, and the upstream "md5" header is saved in the
                // "playm3u8md5cache" preferences under the URL. Only the last value of a repeated
                // header is kept in the map.
                if (code == 200) {
                    Set<String> names = resp.headers().names();
                    HashMap<String, String> map = new HashMap<>();

                    for (String key : names) {
                        String value = resp.header(key);
                        map.put(key, value);
                    }
                    String m3u8 = resp.body().string();

                    String md5 = resp.header("md5");
                    map.put("baidu", "true");
                    putCache(url, m3u8.getBytes(), headerListToJsonString(map), System.currentTimeMillis());
                    app.getSharedPreferences("playm3u8md5cache", Context.MODE_PRIVATE).edit().putString(url, md5).apply();
                    resp.close();
                    if (!isDownload) {
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                RxBus.getDefault().post(new MediaPlayerChangeEvent(true));
                            }
                        });
                    }
                    return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", m3u8);
                } else if (code == 204) {
                    try {
                        final String infoUrl = resp.header("infoUrl");
                        final int index = Integer.parseInt(resp.header("index"));
                        String jsUrl = resp.header("jsUrl");
                        com.dalvolor.utils.Log.d("jsUrl:" + jsUrl);
                        Object obj = jsResult(infoUrl, index, jsUrl);
                        if (obj instanceof String) {
                            String result = (String) obj;
                            //看看是否是m3u8
                            if (result != null && result.contains("#EXTM3U")) {
                                HashMap<String, String> respHeader = new HashMap<>();
                                if (index == 3) {
                                    respHeader.put("baidu", "true");
                                }
                                putCache(url, result.getBytes(), headerListToJsonString(respHeader), System.currentTimeMillis());
                                if (!isDownload) {
                                    mainThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            RxBus.getDefault().post(new MediaPlayerChangeEvent(index == 3));
                                        }
                                    });
                                }
                                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", result);
                            } else if (result.startsWith("mp4#")) {
                                String[] parts = result.split("##");
                                if (parts.length == 2) {
                                    result = parts[0];
                                    playerSessions.put(url, parts[1]);
                                }
                                if (isDownload) {
                                    StringBuilder ffconcatBuilder = new StringBuilder();
                                    ffconcatBuilder.append("ffconcat version 1.0\n")
                                            .append("file ")
                                            .append(result.replace("mp4#", ""))
                                            .append("\n")
                                            .append("duration 0\n");
                                    response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/plain", ffconcatBuilder.toString());
                                    response.addHeader("ffconcat", "true");
                                    return response;
                                } else {
                                    response = NanoHTTPD.newFixedLengthResponse(Response.Status.REDIRECT, "", "");
                                    response.addHeader("Location", result.replace("mp4#", ""));
                                    mainThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            RxBus.getDefault().post(new MediaPlayerChangeEvent(false));
                                            RxBus.getDefault().post(new SingleUrlNotifyEvent());
                                        }
                                    });
                                    return response;
                                }
                            }
                        } else if (obj instanceof Map) {
                            // A map result may hold "urls" (a list of play entries), "from", and
                            // either "m3u8" or "ffconcat", with m3u8 checked first. Either body is
                            // used only when urls is non-empty; the list is then saved in
                            // PreferenceManager under the request URL, which postVideoPlayEvent
                            // removes again.
                            Map<String, Object> resultMap = (Map<String, Object>) obj;
                            final List<Map<String, Object>> playUrls = (List<Map<String, Object>>) resultMap.get("urls");
                            if (resultMap.containsKey("from")) {
                                String result = (String) resultMap.get("from");
                                playerSessions.put(url, result);
                            }
                            String jsM3u8 = (String) resultMap.get("m3u8");
                            String ffconcat = (String) resultMap.get("ffconcat");
                            if (!TextUtils.isEmpty(jsM3u8)) {
                                if (playUrls != null && playUrls.size() > 0) {
                                    PreferenceManager.getInstance().saveString(url, JSON.toJSONString(playUrls));
                                    if (!isDownload) {
                                        mainThreadHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                RxBus.getDefault().post(new KankanPlayUrlChangeEvent(playUrls));
                                                RxBus.getDefault().post(new MediaPlayerChangeEvent(false));
                                            }
                                        });
                                    }

                                    HashMap<String, String> respHeader = new HashMap<>();
                                    // The m3u8 is cached under an empty header object, so later
                                    // hits carry neither the baidu nor the ffconcat marker.
                                    putCache(url, jsM3u8.getBytes(), headerListToJsonString(respHeader), System.currentTimeMillis());
                                    return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", jsM3u8);
                                }
                            } else if (!TextUtils.isEmpty(ffconcat)) {
                                if (playUrls != null && playUrls.size() > 0) {
                                    PreferenceManager.getInstance().saveString(url, JSON.toJSONString(playUrls));
                                    if (!isDownload) {
                                        mainThreadHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                RxBus.getDefault().post(new KankanPlayUrlChangeEvent(playUrls));
                                                RxBus.getDefault().post(new MediaPlayerChangeEvent(false));
                                            }
                                        });
                                    }
                                    HashMap<String, String> ffconcatHeader = new HashMap<>();
                                    ffconcatHeader.put("ffconcat", "true");
                                    // Caching with the ffconcat marker makes getCache apply the
                                    // same single-link redirect on later hits.
                                    putCache(url, ffconcat.getBytes(), headerListToJsonString(ffconcatHeader), System.currentTimeMillis());
                                    if (!isDownload) {
                                        String[] lines = ffconcat.split("\n");
                                        // Same three-line rule as in getCache: during playback a
                                        // list with a single file becomes a redirect to that file.
                                        if (lines.length == 3) {//单链接
                                            final String singleUrl = lines[1].replaceFirst("file", "").trim();
                                            response = NanoHTTPD.newFixedLengthResponse(Response.Status.REDIRECT, "", "");
                                            response.addHeader("Location", singleUrl);
                                            mainThreadHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RxBus.getDefault().post(new SingleUrlNotifyEvent());
                                                }
                                            });
                                            return response;
                                        }
                                    }
                                    response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/plain", ffconcat);
                                    response.addHeader("ffconcat", "true");
                                    return response;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the 204 handling is printed, and the request falls
                        // through to the final "play error." 400.
                        e.printStackTrace();
                    }

                } else if (code == 205) {

                } else if (code == 203) {
                    String baiducookie = PreferenceManager.getInstance().getStringValue("baiducookie", "");
                    String baiduurl = resp.header("baiduurl");
                    int playType;
                    if (!baiduurl.startsWith("ed2k://")) {
                        playType = 4;
                    } else {
                        playType = 3;
                    }
                    // The cache key here is the MD5 of the baiduurl header, which getCache and
                    // putCache hash once more; both sides hash the same way, so they find the same
                    // entry.
                    String baiduUrlMd5 = MD5.getMD5(baiduurl);
                    response = getCache(baiduUrlMd5, isDownload);
                    if (response != null) { //使用缓存
                        return response;
                    }
                    String m3u8 = BaiduUserCookiePlayManager.play("11", baiducookie, baiduurl, playType, -1);
                    if (m3u8 != null && m3u8.startsWith("#EXTM3U")) {
                        StringBuilder ffconcatBuilder = new StringBuilder("ffconcat version 1.0\n");
                        String line;
                        BufferedReader reader = new BufferedReader(new StringReader(m3u8));
                        Map<String, Double> map = new LinkedHashMap<>();
                        while (true) {
                            line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            if (line.startsWith("#EXTINF")) {
                                double duration = Double.parseDouble(line.replace("#EXTINF:", "").split(",")[0].trim());
                                String finalUrl = reader.readLine();
                                if (!finalUrl.startsWith("http")) {
                                }
                                if (!TextUtils.isEmpty(finalUrl)) {
                                    map.put(finalUrl, duration);
                                }
                            }
                        }

                        for (String k : map.keySet()) {
                            ffconcatBuilder.append("file ").append(k).append("\n")
                                    .append("duration ").append(map.get(k)).append("\n");
                        }

                        String ffconcat = ffconcatBuilder.toString();
                        // Stored with "{}" headers, so later hits have no ffconcat marker and are
                        // served as chunked plain text. A result that does not start with
                        // "#EXTM3U" is not cached and falls through to the final 400.
                        putCache(MD5.getMD5(baiduurl), ffconcat.getBytes(), "{}", System.currentTimeMillis());
                        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/plain", ffconcat);
                    }
                } else if (code / 100 == 3) {
                    // For any other 3xx the Location is handed on, as a one-entry ffconcat list
                    // for downloads or as a REDIRECT with player events during playback; an empty
                    // Location falls through to the final 400.
                    String location = resp.header("Location");
                    if (!TextUtils.isEmpty(location)) {
                        if (isDownload) {
                            StringBuilder ffconcatBuilder = new StringBuilder();
                            ffconcatBuilder.append("ffconcat version 1.0\n")
                                    .append("file ")
                                    .append(location)
                                    .append("\n")
                                    .append("duration 0\n");
                            response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/plain", ffconcatBuilder.toString());
                            response.addHeader("ffconcat", "true");
                            return response;
                        } else {
                            response = NanoHTTPD.newFixedLengthResponse(Response.Status.REDIRECT, "", "");
                            response.addHeader("Location", location);
                            mainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RxBus.getDefault().post(new MediaPlayerChangeEvent(false));
                                    RxBus.getDefault().post(new SingleUrlNotifyEvent());
                                }
                            });
                            return response;
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions from anywhere in the /MoviePlay handling, including the
                // RuntimeException from header parsing, become a 400 carrying the exception
                // message.
                return NanoHTTPD.newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "error:" + e.getMessage());
            }
            return NanoHTTPD.newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "play error.");
        } else if (uri.startsWith("/httpsToLocalProxy")) {
            // The decoded "path" URL is fetched with the redirect-following client. Its body is
            // streamed back as octet-stream with status 200 whatever the upstream status was, and
            // no upstream headers are copied.
            String url = java.net.URLDecoder.decode(session.getParms().get("path"));
            com.dalvolor.utils.Log.d(TAG, "--->httpsToLocalProxy:" + url);
            Request request = new Request.Builder().url(url)
                    .addHeader("X-Requested-With", "ShockwaveFlash/17.0.0.134")
                    .build();
            try {
                okhttp3.Response response = httpClient.newCall(request).execute();
                return newChunkedResponse(Response.Status.OK, "application/octet-stream", response.body().byteStream());
            } catch (IOException e) {
                e.printStackTrace();
                return NanoHTTPD.newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "play error.");
            }

        } else if (uri.startsWith("/proxy")) {
            // Takes the target from "url" and extra request headers from "headers", a JSON object.
            // Those extra headers are set after the player's own, so setRequestProperty lets them
            // replace player headers with the same name.
            final String url = java.net.URLDecoder.decode(session.getParms().get("url"));
            String headers = java.net.URLDecoder.decode(session.getParms().get("headers"));
            Map<String, Object> remoteHeaders = null;
            if (!TextUtils.isEmpty(url)) {
                if (!TextUtils.isEmpty(headers)) {
                    remoteHeaders = JSON.parseObject(headers);
                }
                try {
                    Response response;
                    URL linkUrl = new URL(url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) linkUrl.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setInstanceFollowRedirects(true);
                    //将原始播放器请求头传到访问云端连接
                    Map<String, String> headersReq = session.getHeaders();
                    if (headersReq != null) {
                        // remote-addr and http-client-ip are values NanoHTTPD adds to session
                        // headers about the connection, and host names this server, so none of
                        // them describe the request for the upstream.
                        for (String key : headersReq.keySet()) { //不能转发host信息
                            if (key.equalsIgnoreCase("remote-addr")
                                    || key.equalsIgnoreCase("host")
                                    || key.equalsIgnoreCase("http-client-ip")) {
                                continue;
                            }
                            httpURLConnection.setRequestProperty(key, headersReq.get(key));
                        }
                    }
                    if (remoteHeaders != null) {
                        for (String key : remoteHeaders.keySet()) {
                            Object value = remoteHeaders.get(key);
                            httpURLConnection.setRequestProperty(key, String.valueOf(value));
                        }
                    }

                    InputStream is = httpURLConnection.getInputStream();
                    // getContentLength is -1 when the upstream gives no length; that case, like a
                    // zero length, is streamed chunked instead of with a fixed length.
                    int contentLength = httpURLConnection.getContentLength();
                    if (contentLength > 0) {
                        response = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", is, contentLength);
                    } else {
                        response = newChunkedResponse(Response.Status.OK, "application/octet-stream", is);
                    }
                    // HttpURLConnection gives the status line at index 0 with a null key; the loop
                    // copies entries until it reaches an index where both key and value are null.
                    for (int i = 0; ; i++) {
                        String name = httpURLConnection.getHeaderFieldKey(i);
                        String value = httpURLConnection.getHeaderField(i);
                        if (name == null && value == null) {
                            break;
                        }
                        response.addHeader(name, value);
                    }
                    return response;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return NanoHTTPD.newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "play error.");
        } else if (uri.startsWith("/fileproxy")) {
            uri = java.net.URLDecoder.decode(session.getParms().get("path"));
            if (!isDownloadedFile(uri)) {
                return getForbiddenResponse("not a downloaded file.");
            } else if (uri.endsWith(".m3u8") || uri.endsWith(".concat")) {
                try {
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(uri)));
                    String line = null;
                    StringBuilder builder = new StringBuilder();
                    while ((line = bufferedReader.readLine()) != null) {

                        if (line.startsWith("file://")) {
                            line = "http://" + getLocalIpAddress() + ":8906/fileproxy?path=" + URLEncoder.encode(line.replace("file://", ""));
                        } else if (line.startsWith("file file://")) {
                            line = "file http://" + getLocalIpAddress() + ":8906/fileproxy?path=" + URLEncoder.encode(line.replace("file file://", ""));
                        }
                        builder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/plain", builder.toString());
                } catch (Exception e) {
                    // Any read failure falls back to NanoHTTPD's base serve instead of a response
                    // from this class.
                    return super.serve(session);
                }
            } else if (uri.endsWith(".mp4")) {
                return serveFile(session.getHeaders(), new File(uri), "video/mp4");
            } else {
                return serveFile(session.getHeaders(), new File(uri), "application/octet-stream");
            }
        } else if (!isDownloadedFile(uri)) {
            // This file-path route only accepts paths under the downloads folder; a playlist
            // ending in ".m3u8" or "concat" is rewritten and served as mpegurl.
            return getForbiddenResponse("not a downloaded file.");
        } else if (uri.endsWith(".m3u8") || uri.endsWith("concat")) {
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(uri)));
                String line = null;
                StringBuilder builder = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {

                    if (line.startsWith("file://")) {
                        line = line.replace("file://", "http://" + getLocalIpAddress() + ":8906");
                    }
                    builder.append(line).append("\n");
                }
                bufferedReader.close();
                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", builder.toString());
            } catch (Exception e) {
                return super.serve(session);
            }

        } else if (uri.endsWith(".mp4")) {
            return serveFile(session.getHeaders(), new File(uri), "video/mp4");

        } else {
            return serveFile(session.getHeaders(), new File(uri), "application/octet-stream");
        }
    }

    // The player on this device is the proxy's only client, whichever of its own addresses it uses.
    private static boolean isFromThisDevice(IHTTPSession session) {
        try {
            // getByInetAddress returns null when no local interface owns the address, so any
            // remote host fails this check, as does an address that cannot be parsed.
            InetAddress remote = InetAddress.getByName(session.getRemoteIpAddress());
            return remote.isLoopbackAddress() || NetworkInterface.getByInetAddress(remote) != null;
        } catch (IOException e) {
            return false;
        }
    }

    // Files are served only from the app's external files folder, where downloads are saved.
    private static boolean isDownloadedFile(String path) {
        try {
            File root = app.getExternalFilesDir(null);
            // Canonical paths resolve ".." and symbolic links before the prefix test. The trailing
            // separator keeps a sibling such as "files2" and the root folder itself from matching,
            // and a missing external folder rejects every path.
            return root != null && new File(path).getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean needUseExoPlayer(String m3u8) {
        // True only for HLS text that mentions that host.
        return m3u8 != null && m3u8.startsWith("#EXTM3U") && m3u8.contains("baidupcs.com");
    }

    public static String getLocalIpAddress() {
        String ip = null;
        try {
            WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(ip)) {
            try {
                // Fallback: the first non-loopback IPv4 address on any interface; null when there
                // is none or listing the interfaces fails.
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface niFace = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = niFace.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress mInetAddress = enumIpAddr.nextElement();
                        if (!mInetAddress.isLoopbackAddress() && mInetAddress instanceof Inet4Address) {
                            ip = mInetAddress.getHostAddress();
                            return ip;
                        }
                    }
                }
            } catch (SocketException e) {
            }
            ip = null;
        }
        return ip;

    }

    Response serveFile(Map<String, String> header, File file, String mime) {
        Response res;
        try {
            // Calculate etag, 这样做是为了确保文件的标识符唯一 用于判断 返回的缓存 是否是当前的数据(因为文件可能已更新，这种情况必须判断为最新的)
            String etag = Integer.toHexString((file.getAbsolutePath() +
                    file.lastModified() + "" + file.length()).hashCode());
            // Support (simple) skipping:
            long startFrom = 0;
            long endAt = -1;
            String range = header.get("range");
            if (range != null) {
                // "bytes=100-199" gives start 100 and end 199. For "bytes=100-" the start is set
                // before the empty end fails to parse, so the end stays -1 and means "to the end
                // of the file". "bytes=-500" has the minus sign at index 0 and leaves start 0.
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    if (minus > 0) {
                        try {
                            startFrom = Long.parseLong(range.substring(0, minus));
                            endAt = Long.parseLong(range.substring(minus + 1));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }
            // get if-range header. If present, it must match etag or else we
            // should ignore the range request
            String ifRange = header.get("if-range");
            // An If-Range that does not equal the ETag disables the partial response, so the full
            // file is sent.
            boolean headerIfRangeMissingOrMatching = (ifRange == null || etag.equals(ifRange));

            String ifNoneMatch = header.get("if-none-match");
            boolean headerIfNoneMatchPresentAndMatching = ifNoneMatch != null && ("*".equals(ifNoneMatch) || ifNoneMatch.equals(etag));

            // Change return code and add Content-Range header when skipping is requested
            long fileLen = file.length();

            //如果需要比较且比较结果为相等，并且存在“range”请求头，则进入本分支。也就是说，当需要比较，但比较不相等时，服务器会通过本分支内的代码返回全部的数据。
            if (headerIfRangeMissingOrMatching && range != null && startFrom >= 0 && startFrom < fileLen) {//请求头带上了range且合法
                // With a valid range and a matching If-None-Match the answer is 304 even though a
                // range was asked for.
                if (headerIfNoneMatchPresentAndMatching) {//文件未修改，返回304响应码
                    res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                } else { // 支持Range分段传输
                    // A 1000-byte file with "bytes=100-" gets end 999, length 900 and
                    // Content-Range "bytes 100-999/1000"; an end past the file is cut back the
                    // same way.
                    if (endAt < 0 || endAt >= fileLen) {//未指定结束位置或超出文件时，结束位置为文件末尾
                        endAt = fileLen - 1;
                    }
                    long newLen = endAt - startFrom + 1;
                    // An end before the start, as in "bytes=500-100", gives -399, which is raised
                    // to 0.
                    if (newLen < 0) {
                        newLen = 0;
                    }
                    // 构建响应信息
                    FileInputStream fis = new FileInputStream(file);
                    // Skips to the start offset so the stream yields exactly newLen bytes from
                    // there.
                    fis.skip(startFrom);
                    res = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, fis, newLen);
                    res.addHeader("Accept-Ranges", "bytes");
                    res.addHeader("Content-Length", "" + newLen);
                    res.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
                    res.addHeader("ETag", etag);
                }
            } else if (headerIfRangeMissingOrMatching && range != null && startFrom >= fileLen) {
                // Return the 416 Range Not Satisfiable.
                res = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                res.addHeader("Content-Range", "bytes */" + fileLen);
                res.addHeader("ETag", etag);
            } else if (range == null && headerIfNoneMatchPresentAndMatching) {
                res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
                res.addHeader("ETag", etag);
            } else if (!headerIfRangeMissingOrMatching && headerIfNoneMatchPresentAndMatching) {
                res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
                res.addHeader("ETag", etag);
            } else {
                // Every other case, including a mismatched If-Range, sends the whole file with
                // 200.
                res = newFixedFileResponse(file, mime); //返回完整文件
                res.addHeader("Content-Length", "" + fileLen);
                res.addHeader("ETag", etag);
            }
        } catch (IOException ioe) {
            // Any IOException while opening the file becomes a 403 response instead of an
            // exception.
            res = getForbiddenResponse("Reading file failed.");
        }
        return res;
    }

    /**
     * Create a fixed-length response that also advertises byte-range support.
     */
    public static Response newFixedLengthResponse(Response.IStatus status, String mimeType, String message) {
        // Unqualified calls in this class reach this static method rather than NanoHTTPD's, so
        // their responses add Accept-Ranges; calls written as NanoHTTPD.newFixedLengthResponse do
        // not.
        Response response = NanoHTTPD.newFixedLengthResponse(status, mimeType, message);
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }
    private Response newFixedFileResponse(File file, String mime) throws FileNotFoundException {
        Response res;
        // Length comes from file.length() taken when the response is built, with the stream opened
        // here.
        res = newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }

    protected Response getForbiddenResponse(String s) {
        // Uses this class's newFixedLengthResponse, so the 403 also carries Accept-Ranges.
        return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "FORBIDDEN: " + s);
    }

    /**
     * @return 可以是String,也可以是Map，取决于服务器返回类型
     */
    public static Object jsResult(String infoUrl, int index, String jsUrl) throws Exception {
        String js = null;
        // With no jsUrl nothing is fetched, and a null script is passed on. Otherwise the cached
        // script is used while it is at most ten minutes old, whatever URL it came from.
        if (!TextUtils.isEmpty(jsUrl)) {
            if (jsCache != null && System.currentTimeMillis() - jsCache.time <= 10 * 60 * 1000) {
                js = jsCache.js;
            } else {
                Request request = new Request.Builder().url(jsUrl)
                        .header("platform", "android_v2")
                        .get().build();
                okhttp3.Response response = httpClient.newCall(request).execute();

                // A successful response with "jsencrypt: true" has its bytes decrypted with
                // AES.decode; any other response body is used as plain text, and either way it is
                // cached with the current time.
                if (response.isSuccessful() && "true".equals(response.header("jsencrypt"))) {
                    js = AES.decode(response.body().bytes(), "REPLACE_WITH_KEY");
                } else {
                    js = response.body().string();
                }
                response.close();
                jsCache = new JSCache(js, System.currentTimeMillis());
            }
        }

        if (js != null) {
            // Replaces every occurrence of "8902" in the script text with 8906, this server's
            // port.
            js = js.replace("8902", "8906");
        }

        // JSUtil.playWithJs runs the script with infoUrl and index; serve() branches on whether it
        // returns a String or a Map.
        return JSUtil.playWithJs(js, infoUrl, index);
    }

    /**
     * Holds the script text and the epoch-millis time it was fetched; jsResult replaces it
     * whenever it refetches.
     */
    private static class JSCache {
        long time;
        String js;

        public JSCache(String js, long time) {
            this.js = js;
            this.time = time;
        }

    }
}
