/*
 * Stand-in for the servers the app talks to, which cannot be had here: the API under RetrofitUtil.HOST
 * (/newmovie/...), the query script that JSUtil.query runs for douban/* paths, and the data files and
 * poster images that the script and the data point at. It serves the files of stubs/server/data, writing
 * its own address where they say __BASE__. Started by the tests and the start runner on the loopback
 * address 127.0.0.2 (the app plays 127.0.0.1 addresses as its own files, not through its proxy), with
 * the Baidu Pan stand-in (BaiduPan) on the same address, or alone, without it: java standin.StubServer [port].
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class StubServer {

    private static final String HOST = "127.0.0.2";

    private static StubServer running;

    private final HttpServer server;
    private final File data = new File("stubs/server/data");
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /** The favourite movie ids of each token, as api/videofavorite leaves them. */
    private final Map<String, Set<Integer>> favorites = new ConcurrentHashMap<>();

    /** The one server of this JVM, started on first use, with the Baidu Pan stand-in beside it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer(0);
            new BaiduPan(HOST, running::handle);
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API host: " + server.apiHost());
    }

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(daemons("stub-server"));
        server.start();
    }

    /** Request threads that do not keep the JVM alive. */
    static ExecutorService daemons(String name) {
        return Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    public String baseUrl() {
        return "http://" + HOST + ":" + server.getAddress().getPort() + "/";
    }

    /** The value for RetrofitUtil.HOST and the debug_host setting. */
    public String apiHost() {
        return baseUrl() + "newmovie/";
    }

    /** How many requests a path (such as /newmovie/api/video) has had. */
    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        hits.computeIfAbsent(path, key -> new AtomicInteger()).incrementAndGet();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", poster(path));
            } else if (path.startsWith("/media/")) {
                send(exchange, 200, path.endsWith(".mp4") ? "video/mp4" : "video/mp2t", Files.readAllBytes(dataFile(path.substring(1)).toPath()));
            } else if (path.startsWith("/play/")) {
                play(exchange, path.split("/"));
            } else if (path.startsWith("/info/")) {
                send(exchange, 200, "application/vnd.apple.mpegurl", hls().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/data/")) {
                send(exchange, 200, "application/json", file(path.substring(6)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/newmovie/js/query.js")) {
                send(exchange, 200, "application/javascript", file("query.js").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/newmovie/")) {
                send(exchange, 200, "application/json", JSON.toJSONString(api(path.substring(10), query)).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The play server: /play/{movie}/{type}/{episode}/MoviePlay.m3u8. A download (header type:
     * download) gets a list of pieces as the download task reads them: an HLS list, an ffconcat list,
     * or one direct link marked download_thunder. A player gets 200 with the HLS list, 204 with the
     * play script's headers, 203 with a Baidu Pan magnet link, or a 302 to the file, by the source type.
     */
    private void play(HttpExchange exchange, String[] parts) throws IOException {
        String base = baseUrl();
        String type = parts[3];
        String hls = hls();
        if ("download".equals(exchange.getRequestHeaders().getFirst("type"))) {
            if (type.equals("js")) {
                send(exchange, 200, "text/plain", ("ffconcat version 1.0\nfile " + base + "media/seg0.ts\nduration 1\nfile "
                        + base + "media/seg1.ts\nduration 1\n").getBytes(StandardCharsets.UTF_8));
            } else if (type.equals("redirect")) {
                exchange.getResponseHeaders().set("download_thunder", "thunder");
                send(exchange, 200, "text/plain", (base + "media/movie.mp4").getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/vnd.apple.mpegurl", hls.getBytes(StandardCharsets.UTF_8));
            }
        } else if (type.equals("js")) {
            exchange.getResponseHeaders().set("infoUrl", base + "info/" + parts[2] + "/" + parts[4]);
            exchange.getResponseHeaders().set("index", parts[4]);
            exchange.getResponseHeaders().set("jsUrl", base + "data/play.js");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else if (type.equals("baidu")) {
            exchange.getResponseHeaders().set("baiduurl", "magnet:?xt=urn:btih:5e1f0c2a9b7d4e8f6a3c1b0d9e8f7a6b5c4d3e2f");
            exchange.sendResponseHeaders(203, -1);
            exchange.close();
        } else if (type.equals("redirect")) {
            exchange.getResponseHeaders().set("Location", base + "media/movie.mp4");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        } else {
            exchange.getResponseHeaders().set("md5", "7c3a1f");
            send(exchange, 200, "application/vnd.apple.mpegurl", hls.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An episode's HLS list: three one-second pieces. */
    private String hls() {
        String base = baseUrl();
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n"
                + "#EXTINF:1.0,\n" + base + "media/seg0.ts\n#EXTINF:1.0,\n" + base + "media/seg1.ts\n"
                + "#EXTINF:1.0,\n" + base + "media/seg2.ts\n#EXT-X-ENDLIST\n";
    }

    /** The API's answers, each in the envelope {code, message, body}; code 0 is success. */
    private JSONObject api(String path, Map<String, String> query) throws IOException {
        switch (path) {
            case "api/video": {
                JSONObject movie = movie(query.get("videoId"));
                if (movie == null) {
                    return envelope(404, "未找到该影片", null);
                }
                JSONObject detail = (JSONObject) movie.clone();
                // The app asks without a token: the favourites of the empty token, which is the app's.
                detail.put("favorite", favorites.getOrDefault(query.getOrDefault("token", ""), Collections.<Integer>emptySet())
                        .contains(movie.getInteger("movieId")));
                JSONObject sources = (JSONObject) detail.remove("sources");
                // The source the app asks for by st and sn, or the first; none when the asked-for
                // source is no longer there.
                String st = query.get("st");
                JSONObject chosen = null;
                for (Object item : movie.getJSONArray("sourceTypes")) {
                    JSONObject type = (JSONObject) item;
                    boolean asked = type.getString("type").equals(st) && type.getString("name").equals(query.get("sn"));
                    if (asked || (chosen == null && (st == null || st.isEmpty()))) {
                        chosen = type;
                    }
                }
                detail.put("sources", chosen == null ? new JSONArray() : sources.getJSONArray(chosen.getString("name")));
                return envelope(0, "", detail);
            }
            case "api/videosource": {
                JSONObject movie = movie(query.get("movieId"));
                if (movie == null) {
                    return envelope(404, "未找到该影片", null);
                }
                JSONArray sources = movie.getJSONObject("sources").getJSONArray(query.get("name"));
                return envelope(0, "", sources == null ? new JSONArray() : sources);
            }
            case "api/suggest":
            case "api/search": {
                String key = query.containsKey("q") ? query.get("q") : query.get("key");
                JSONArray found = new JSONArray();
                for (Object item : JSON.parseArray(file("api/movies.json"))) {
                    JSONObject movie = (JSONObject) item;
                    if (key != null && !key.isEmpty() && movie.getString("name").contains(key)) {
                        found.add(path.equals("api/suggest") ? movie.getString("name") : movie.getJSONObject("video"));
                    }
                }
                return envelope(0, "", page(found, query));
            }
            case "api/favorites": {
                // The token's favourite movies, as search results.
                Set<Integer> ids = favorites.getOrDefault(query.getOrDefault("token", ""), Collections.emptySet());
                JSONArray found = new JSONArray();
                for (Object item : JSON.parseArray(file("api/movies.json"))) {
                    JSONObject movie = (JSONObject) item;
                    if (ids.contains(movie.getInteger("movieId"))) {
                        found.add(movie.getJSONObject("video"));
                    }
                }
                return envelope(0, "", page(found, query));
            }
            case "api/videofavorite": {
                // Adds the ids (a JSON list) to the token's favourites, or removes them.
                Set<Integer> ids = favorites.computeIfAbsent(query.getOrDefault("token", ""), key -> ConcurrentHashMap.newKeySet());
                List<Integer> asked = JSON.parseArray(query.get("ids"), Integer.class);
                if (Boolean.parseBoolean(query.get("add"))) {
                    ids.addAll(asked);
                } else {
                    ids.removeAll(asked);
                }
                return envelope(0, "", null);
            }
            case "btmovie/subtitles":
                return listFor("api/subtitles.json", query.get("hash"));
            case "xiaokanba/queryresources":
                return listFor("api/resources.json", query.get("doubanId"));
            case "vip/addbuyviprecord":
                return envelope(0, "", null);
            case "vip/queryvip": {
                // No payment ever reaches this stand-in: the user is no VIP and has no paid order.
                JSONObject vip = new JSONObject();
                vip.put("vip", false);
                vip.put("data", new JSONArray());
                return envelope(0, "", vip);
            }
            case "vip/buyvipsuccessv2":
                return envelope(1, "订单未支付", null);
            default:
                return envelope(404, "unknown path " + path, null);
        }
    }

    /** The part of a list that offset and limit ask for. */
    private static JSONArray page(JSONArray found, Map<String, String> query) {
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(found.size())));
        return new JSONArray(found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())));
    }

    private JSONObject movie(String id) throws IOException {
        for (Object item : JSON.parseArray(file("api/movies.json"))) {
            if (((JSONObject) item).getString("movieId").equals(id)) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    private JSONObject listFor(String name, String key) throws IOException {
        JSONArray list = JSON.parseObject(file(name)).getJSONArray(key == null ? "" : key);
        return envelope(0, "", list == null ? new JSONArray() : list);
    }

    private static JSONObject envelope(int code, String message, Object body) {
        JSONObject envelope = new JSONObject();
        envelope.put("code", code);
        envelope.put("message", message);
        envelope.put("body", body);
        return envelope;
    }

    private String file(String name) throws IOException {
        return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8).replace("__BASE__", baseUrl());
    }

    private File dataFile(String name) throws IOException {
        File file = new File(data, name).getCanonicalFile();
        if (!file.getPath().startsWith(data.getCanonicalPath() + File.separator) || !file.isFile()) {
            throw new IOException("no data file " + name);
        }
        return file;
    }

    /** A plain placeholder poster: one solid colour, picked from the image's name. */
    private static byte[] poster(String path) throws IOException {
        BufferedImage image = new BufferedImage(60, 84, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.7f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
