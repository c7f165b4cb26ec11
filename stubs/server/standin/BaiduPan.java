/*
 * Stand-in for Baidu Pan, which cannot be had here: pan.baidu.com (TLS, port 443) and its streaming host
 * d.pcs.baidu.com (port 80). It is no rebuilt Baidu, only a small in-memory drive for each account (the
 * BDUSS of the Cookie) that answers the requests of the app's Baidu play path from what they send:
 * the home page's bdstoken, file search, offline tasks (list, cancel, query_magnetinfo, add_task, which
 * "fetches" at once, query_task, clear_task), moving a file, and an HLS list of the stand-in's media
 * segments for a file of the drive. The test JVM finds it through the hosts file stubs/server/hosts and
 * trusts its certificate, the key store that javax.net.ssl.trustStore names (both set in surefire's
 * argLine; the build makes the key store with keytool).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class BaiduPan implements HttpHandler {

    /** A file that a torrent must hold at least for the app to pick it. */
    private static final long MOVIE_SIZE = 700L * 1024 * 1024;

    /** The files (path to size) and the offline tasks of one account. */
    private static final class Drive {
        final Map<String, Long> files = new ConcurrentHashMap<>();
        final Map<String, String[]> tasks = new ConcurrentHashMap<>();
    }

    private final Map<String, Drive> drives = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final HttpHandler media;

    /** Listens on the host's ports 443 and 80; {@code media} serves the segment files. */
    BaiduPan(String host, HttpHandler media) throws IOException {
        this.media = media;
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        SSLContext tls;
        try (InputStream in = new FileInputStream(store)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        HttpsServer pan = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), 443), 0);
        pan.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer pcs = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), 80), 0);
        for (HttpServer server : new HttpServer[]{pan, pcs}) {
            server.createContext("/", this);
            server.setExecutor(StubServer.daemons("baidu-pan"));
            server.start();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        if (path.startsWith("/media/")) {
            media.handle(exchange);
            return;
        }
        Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        StubServer.query(body.toString(StandardCharsets.UTF_8.name())).forEach(query::putIfAbsent);
        String bduss = bduss(exchange.getRequestHeaders().getFirst("Cookie"));
        Drive drive = bduss == null ? null : drives.computeIfAbsent(bduss, key -> new Drive());
        try {
            if (path.equals("/disk/home")) {
                // The token is there only for a signed-in account.
                String page = "<html><script>var context={\"username\":\"stand-in\""
                        + (drive == null ? "" : ",\"bdstoken\":\"" + token(bduss) + "\"") + "};</script></html>";
                send(exchange, 200, "text/html", page);
            } else if (drive == null || (path.startsWith("/rest/2.0/services") || path.startsWith("/api/") || path.startsWith("/share/"))
                    && !token(bduss).equals(query.get("bdstoken"))) {
                send(exchange, 403, "application/json", "{\"errno\":-6,\"error_code\":31045,\"error_msg\":\"user not exists\"}");
            } else if (path.equals("/rest/2.0/pcs/file")) {
                stream(exchange, drive, query.get("path"));
            } else {
                send(exchange, 200, "application/json", JSON.toJSONString(answer(path, query, drive)));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", "{\"errno\":2,\"error_msg\":\"" + e + "\"}");
        }
    }

    private JSONObject answer(String path, Map<String, String> query, Drive drive) {
        JSONObject out = new JSONObject();
        switch (path) {
            case "/api/search": {
                // The files under searchPath whose name holds the key.
                JSONArray list = new JSONArray();
                String under = query.getOrDefault("searchPath", "");
                drive.files.forEach((file, size) -> {
                    if (file.startsWith(under + "/") && name(file).contains(query.getOrDefault("key", ""))) {
                        JSONObject entry = new JSONObject();
                        entry.put("path", file);
                        entry.put("server_filename", name(file));
                        entry.put("size", size);
                        entry.put("md5", md5(file));
                        list.add(entry);
                    }
                });
                out.put("errno", 0);
                out.put("list", list);
                return out;
            }
            case "/api/filemanager": {
                // opera=move: each file to dest under its new name.
                for (Object item : JSON.parseArray(query.get("filelist"))) {
                    JSONObject move = (JSONObject) item;
                    Long size = drive.files.remove(move.getString("path"));
                    if (size == null) {
                        out.put("errno", 12);
                        return out;
                    }
                    drive.files.put(move.getString("dest") + "/" + move.getString("newname"), size);
                }
                out.put("errno", 0);
                out.put("taskid", ids.incrementAndGet());
                return out;
            }
            case "/share/taskquery":
                // Moves are done at once.
                out.put("errno", 0);
                out.put("task_errno", 0);
                out.put("status", "success");
                return out;
            case "/rest/2.0/services/cloud_dl":
                return offline(query, drive);
            default:
                out.put("errno", 404);
                return out;
        }
    }

    /** The offline download service: tasks are [save_path, file name], and each is done when added. */
    private JSONObject offline(Map<String, String> query, Drive drive) {
        JSONObject out = new JSONObject();
        String method = query.getOrDefault("method", "");
        switch (method) {
            case "list_task": {
                JSONArray tasks = new JSONArray();
                for (String id : drive.tasks.keySet()) {
                    JSONObject task = new JSONObject();
                    task.put("task_id", id);
                    task.put("status", "0");
                    tasks.add(task);
                }
                out.put("task_info", tasks);
                return out;
            }
            case "cancel_task":
                drive.tasks.remove(query.get("task_id"));
                break;
            case "clear_task":
                out.put("total", drive.tasks.size());
                drive.tasks.clear();
                return out;
            case "query_magnetinfo":
                out.put("magnet_info", torrent(query.get("source_url")));
                return out;
            case "add_task": {
                // A magnet's selected_idx (1-based) file goes into save_path; another link is saved
                // as save_path itself.
                String save = query.get("save_path");
                String[] task;
                if ("4".equals(query.get("type"))) {
                    JSONObject file = torrent(query.get("source_url")).getJSONObject(Integer.parseInt(query.get("selected_idx")) - 1);
                    task = new String[]{save + "/", file.getString("file_name")};
                    drive.files.put(task[0] + task[1], file.getLong("size"));
                } else {
                    task = new String[]{save, name(save)};
                    drive.files.put(save, MOVIE_SIZE);
                }
                String id = String.valueOf(ids.incrementAndGet());
                drive.tasks.put(id, task);
                out.put("rapid_download", 1);
                out.put("task_id", id);
                return out;
            }
            case "query_task": {
                JSONObject info = new JSONObject();
                for (String id : query.getOrDefault("task_ids", "").split(",")) {
                    String[] task = drive.tasks.get(id);
                    if (task != null) {
                        JSONObject file = new JSONObject();
                        file.put("file_name", task[1]);
                        JSONObject entry = new JSONObject();
                        entry.put("save_path", task[0]);
                        entry.put("status", "0");
                        entry.put("file_list", new JSONArray().fluentAdd(file));
                        info.put(id, entry);
                    }
                }
                out.put("error_code", 0);
                out.put("task_info", info);
                return out;
            }
            default:
                out.put("error_code", 36001);
                out.put("error_msg", "unknown method " + method);
                return out;
        }
        out.put("request_id", ids.incrementAndGet());
        return out;
    }

    /** A magnet's files, named after its hash: a small note and the movie. */
    private static JSONArray torrent(String link) {
        String hash = link.replaceAll("(?i).*btih:([0-9a-z]+).*", "$1");
        JSONArray files = new JSONArray();
        for (Object[] file : new Object[][]{{hash + "/readme.txt", 2048L}, {hash + "/" + hash + ".mp4", MOVIE_SIZE}}) {
            JSONObject entry = new JSONObject();
            entry.put("file_name", file[0]);
            entry.put("size", file[1]);
            files.add(entry);
        }
        return files;
    }

    /** A file of the drive as the streaming host gives it: an HLS list of the media segments. */
    private void stream(HttpExchange exchange, Drive drive, String file) throws IOException {
        if (file == null || !drive.files.containsKey(file)) {
            send(exchange, 404, "application/json", "{\"error_code\":31066,\"error_msg\":\"file does not exist\"}");
            return;
        }
        StringBuilder hls = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < 3; i++) {
            hls.append("#EXTINF:1.000,\nhttp://d.pcs.baidu.com/media/seg").append(i).append(".ts\n");
        }
        send(exchange, 200, "application/vnd.apple.mpegurl", hls.append("#EXT-X-ENDLIST\n").toString());
    }

    private static String bduss(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("BDUSS") && !pair[1].isEmpty()) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static String token(String bduss) {
        return md5("bdstoken:" + bduss);
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        StubServer.send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
