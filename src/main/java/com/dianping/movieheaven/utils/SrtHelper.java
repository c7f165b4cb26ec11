package com.dianping.movieheaven.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an SRT subtitle file (a local path or a URL) and gives the text shown at a position.
 */
public class SrtHelper {

    public interface ParseCallback {
        void complete();

        void failed(String msg);
    }

    /**
     * Hours may have any number of digits. A comma or a dot may come before the milliseconds.
     */
    private static final Pattern TIMES = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");

    private static class Line {
        final long start;
        final long end;
        final String text;

        Line(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    /**
     * Volatile so the main thread sees the list the parse thread stores. The list is replaced
     * whole and never changed after that, so reads need no lock.
     */
    private volatile List<Line> lines = new ArrayList<>();

    /** Parses off the main thread; the callback runs on the main thread. */
    public void parseSrt(final String filePath, final ParseCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    List<Line> parsed = parse(read(filePath));
                    // An empty parse keeps the subtitles loaded before and reports a failure
                    // instead.
                    if (parsed.isEmpty()) {
                        error = "no subtitle in " + filePath;
                    } else {
                        lines = parsed;
                    }
                } catch (IOException e) {
                    error = e.getMessage();
                }
                final String message = error;
                // Both outcomes are posted, so the callback always runs on the main thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            callback.complete();
                        } else {
                            callback.failed(message);
                        }
                    }
                });
            }
        }, "srt").start();
    }

    /** The text shown at the position, or an empty text between lines. */
    public String getTimeText(int positionMs) {
        // Linear scan with both ends inclusive. Where one line's end equals the next one's start,
        // the earlier line wins.
        for (Line line : lines) {
            if (positionMs >= line.start && positionMs <= line.end) {
                return line.text;
            }
        }
        return "";
    }

    private static String read(String filePath) throws IOException {
        // Only http and https go through URL. Anything else is opened as a local file path.
        try (InputStream in = filePath.startsWith("http://") || filePath.startsWith("https://")
                ? new URL(filePath).openStream() : new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Read as UTF-8. Every U+FEFF, such as a leading byte order mark, is removed so none
            // shows in a text.
            return out.toString(StandardCharsets.UTF_8.name()).replace("\uFEFF", "");
        }
    }

    /** Each block: a number, a time line and text lines; a block without a time line is skipped. */
    static List<Line> parse(String srt) {
        List<Line> parsed = new ArrayList<>();
        // CR is dropped first so CRLF files split the same way. Blocks are parted by a blank line,
        // which may hold spaces.
        for (String block : srt.replace("\r", "").split("\n\\s*\n")) {
            String[] rows = block.trim().split("\n");
            // The time line may sit on any row of the block, so a missing index row is tolerated.
            // The text is every later row, trimmed and joined by newlines.
            for (int i = 0; i < rows.length; i++) {
                Matcher m = TIMES.matcher(rows[i]);
                if (m.find()) {
                    StringBuilder text = new StringBuilder();
                    for (int j = i + 1; j < rows.length; j++) {
                        text.append(text.length() > 0 ? "\n" : "").append(rows[j].trim());
                    }
                    parsed.add(new Line(millis(m, 1), millis(m, 5), text.toString()));
                    break;
                }
            }
        }
        return parsed;
    }

    /**
     * group is the hours group: 1 for start, 5 for end. Example: 01:02:03,456 gives
     * ((1*60+2)*60+3)*1000+456 = 3723456 ms.
     */
    private static long millis(Matcher m, int group) {
        return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(m.group(group + 3));
    }
}
