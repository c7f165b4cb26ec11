package com.dianping.movieheaven.utils;

import static com.selnedor.xiaokanba.Screens.settle;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SrtHelperTest {

    private static String parse(SrtHelper helper, String srt) throws Exception {
        File file = File.createTempFile("subtitle", ".srt");
        Files.write(file.toPath(), srt.getBytes(StandardCharsets.UTF_8));
        return parseFile(helper, file.getPath());
    }

    private static String parseFile(SrtHelper helper, String path) throws Exception {
        // A one-element array lets the anonymous callback hand back its result.
        final String[] result = new String[1];
        helper.parseSrt(path, new SrtHelper.ParseCallback() {
            @Override
            public void complete() {
                result[0] = "complete";
            }

            @Override
            public void failed(String msg) {
                result[0] = "failed";
            }
        });
        // At most 50 rounds of 20 ms, one second in all; the result stays null if neither callback
        // comes.
        for (int i = 0; i < 50 && result[0] == null; i++) {
            settle(20);
        }
        return result[0];
    }

    @Test
    public void givesTheLineShownAtEachPositionAndSkipsAMalformedBlock() throws Exception {
        SrtHelper helper = new SrtHelper();
        // Covers a byte order mark, CRLF lines, a block with no time line, a start time written
        // with "." and a last block with no blank line after it.
        assertEquals("complete", parse(helper, "\uFEFF1\r\n00:00:01,000 --> 00:00:02,500\r\nFirst\r\nline\r\n\r\n"
                + "2\nno time here\nLost\n\n"
                + "3\n00:01:00.000 --> 00:01:01,000\nThird\n"));
        // Both ends are inclusive: 1000 and 2500 show the first block, and 999 shows nothing.
        assertEquals("", helper.getTimeText(999));
        assertEquals("First\nline", helper.getTimeText(1000));
        assertEquals("First\nline", helper.getTimeText(2500));
        assertEquals("between two lines", "", helper.getTimeText(30000));
        // 60500 lies in the third block, so a "." before the milliseconds is parsed too.
        assertEquals("Third", helper.getTimeText(60500));
        assertEquals("", helper.getTimeText(61001));
    }

    @Test
    public void aFileWithoutSubtitlesFails() throws Exception {
        // A file with no block and a file that does not exist both end in failed.
        assertEquals("failed", parse(new SrtHelper(), "this file lost its subtitles\n"));
        assertEquals("failed", parseFile(new SrtHelper(), "/no/such/file.srt"));
    }
}
