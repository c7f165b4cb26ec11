package com.dianping.movieheaven.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selnedor.xiaokanba.MyApplication;
import com.selnedor.xiaokanba.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.StubServer;

/** The local proxy's answer for each answer of the play server. */
@RunWith(RobolectricTestRunner.class)
public class LocalProxyServerTest {

    private static HttpURLConnection ask(String playUrl) throws Exception {
        // The proxy listens on fixed port 8906. The play URL is passed URL-encoded in the path
        // parameter.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8906/MoviePlay?path="
                + URLEncoder.encode(playUrl, "UTF-8")).openConnection();
        // Redirects are not followed, so the 301 and its Location can be read directly.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static String body(HttpURLConnection connection) throws Exception {
        // For codes of 400 and up the body is on the error stream; getInputStream throws for them.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Decoded only after all bytes are in, so a Chinese character split across two reads still
        // decodes whole.
        return out.toString(StandardCharsets.UTF_8.name());
    }

    @Test
    public void answersEachPlayServerStatus() throws Exception {
        // Repoints the proxy at this test's application and empties its cache, so earlier play
        // answers are not replayed.
        Screens.freshProxy();
        String base = StubServer.start().baseUrl();

        String hlsUrl = base + "play/1/m3u8/1/MoviePlay.m3u8";
        HttpURLConnection ok = ask(hlsUrl);
        assertEquals(200, ok.getResponseCode());
        assertTrue(ok.getContentType().startsWith("application/vnd.apple.mpegurl"));
        assertTrue(body(ok).startsWith("#EXTM3U"));
        // The proxy keeps the play server's md5 header in the "playm3u8md5cache" preferences,
        // keyed by the play URL.
        assertEquals("the md5 header is kept for subtitles", "7c3a1f",
                MyApplication.app().getSharedPreferences("playm3u8md5cache", Context.MODE_PRIVATE).getString(hlsUrl, ""));

        HttpURLConnection script = ask(base + "play/2/js/1/MoviePlay.m3u8");
        // The play server answers 204 for a script; the proxy runs it and returns a 200 playlist.
        assertEquals("204: the play script makes the list", 200, script.getResponseCode());
        String list = body(script);
        // Segment addresses in the list are absolute URLs on the play server's base.
        assertTrue(list, list.startsWith("#EXTM3U") && list.contains(base + "media/seg0.ts"));

        HttpURLConnection moved = ask(base + "play/1/redirect/1/MoviePlay.m3u8");
        assertEquals(301, moved.getResponseCode());
        assertEquals(base + "media/movie.mp4", moved.getHeaderField("Location"));

        HttpURLConnection failed = ask(base + "play/none");
        // A play path the server does not know gives 400 with the body "play error.".
        assertEquals(400, failed.getResponseCode());
        assertEquals("play error.", body(failed));
    }

    @Test
    public void servesDownloadedFilesWithRangesAndRewritesTheirLists() throws Exception {
        Screens.freshProxy();
        File downloads = MyApplication.app().getExternalFilesDir(null);
        // Created inside the external files directory, the only place the proxy serves files from.
        File mp4 = File.createTempFile("movieheaven", ".mp4", downloads);
        Files.copy(new File("stubs/server/data/media/movie.mp4").toPath(), mp4.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String link = "http://127.0.0.1:8906/fileproxy?path=" + URLEncoder.encode(mp4.getPath(), "UTF-8");

        HttpURLConnection whole = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, whole.getResponseCode());
        String etag = whole.getHeaderField("ETag");

        HttpURLConnection part = (HttpURLConnection) new URL(link).openConnection();
        // Both ends of a byte range are included, so 0-99 is 100 bytes, and Content-Range gives
        // the total length after the slash.
        part.setRequestProperty("Range", "bytes=0-99");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 0-99/" + mp4.length(), part.getHeaderField("Content-Range"));
        assertEquals(100, body(part).length() > 0 ? part.getContentLength() : -1);

        HttpURLConnection past = (HttpURLConnection) new URL(link).openConnection();
        // A range starting 10 bytes past the end cannot be met and gives 416.
        past.setRequestProperty("Range", "bytes=" + (mp4.length() + 10) + "-");
        assertEquals(416, past.getResponseCode());

        HttpURLConnection same = (HttpURLConnection) new URL(link).openConnection();
        // Sending back the ETag from the whole response gives 304 with no body.
        same.setRequestProperty("If-None-Match", etag);
        assertEquals(304, same.getResponseCode());

        File list = File.createTempFile("movieheaven", ".m3u8", downloads);
        Files.write(list.toPath(), ("#EXTM3U\n#EXTINF:1.0,\nfile://" + mp4.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
        String rewritten = body((HttpURLConnection) new URL("http://127.0.0.1:8906/fileproxy?path="
                + URLEncoder.encode(list.getPath(), "UTF-8")).openConnection());
        assertTrue(rewritten, rewritten.contains(":8906/fileproxy?path=" + URLEncoder.encode(mp4.getPath(), "UTF-8")));

        // Created in the default temp directory, outside the downloads.
        File elsewhere = File.createTempFile("movieheaven", ".mp4");
        Files.copy(mp4.toPath(), elsewhere.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertEquals("only downloads are served", 403, ((HttpURLConnection) new URL("http://127.0.0.1:8906/fileproxy?path="
                + URLEncoder.encode(elsewhere.getPath(), "UTF-8")).openConnection()).getResponseCode());
        // A bare path after the port is checked the same way: outside downloads 403, inside 200.
        assertEquals(403, ((HttpURLConnection) new URL("http://127.0.0.1:8906" + elsewhere.getPath()).openConnection()).getResponseCode());
        assertEquals(200, ((HttpURLConnection) new URL("http://127.0.0.1:8906" + mp4.getPath()).openConnection()).getResponseCode());
    }

    @Test
    public void aDownloadOverTwoGigabytesIsServedWithItsLength() throws Exception {
        Screens.freshProxy();
        File big = File.createTempFile("movieheaven", ".mp4", MyApplication.app().getExternalFilesDir(null));
        try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
            // 3L << 30 is 3,221,225,472 bytes, past int's 2,147,483,647. setLength sets the size
            // without writing the bytes.
            sparse.setLength(3L << 30);
        }
        HttpURLConnection whole = (HttpURLConnection) new URL("http://127.0.0.1:8906/fileproxy?path="
                + URLEncoder.encode(big.getPath(), "UTF-8")).openConnection();
        try {
            assertEquals(200, whole.getResponseCode());
            // getContentLength would give -1 for a length above the int range, so the long form is
            // read.
            assertEquals(big.length(), whole.getContentLengthLong());
            assertEquals("a length, not chunks", null, whole.getHeaderField("Transfer-Encoding"));
        } finally {
            // Disconnecting stops the proxy from sending 3 GiB, and the file is deleted even if an
            // assertion fails.
            whole.disconnect();
            big.delete();
        }
    }
}
