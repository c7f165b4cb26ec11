/*
 * Stand-in for the video view of a native player (ijkplayer through GiraffePlayer; the renderer is a
 * device and is not rebuilt). It requests the URI with its headers as a player does and reports
 * prepared, with the duration an HLS list (#EXTINF), an ffconcat list (duration) or an MP4 (mvhd)
 * gives, or an error; it advances the position while started and completes at the end. Nothing is
 * drawn.
 */
package tcking.github.com.giraffeplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout implements IMediaPlayer {

    private static final int TICK = 100;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private Uri uri;
    private Map<String, String> headers;
    private boolean usingMediaCodec;
    private float speed = 1f;
    private volatile int generation;
    private boolean prepared;
    private boolean playing;
    private boolean rendered;
    private long duration;
    private long position;
    private long tickedAt;
    private volatile long tcpSpeed;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            position += (long) ((now - tickedAt) * speed);
            tickedAt = now;
            if (position >= duration) {
                position = duration;
                playing = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkVideoView.this);
                }
            } else {
                main.postDelayed(this, TICK);
            }
        }
    };

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    /**
     * Only stored; nothing is decoded, so it has no effect, where the player uses it to choose
     * hardware decoding.
     */
    public void setUsingMediaCodec(boolean usingMediaCodec) {
        this.usingMediaCodec = usingMediaCodec;
    }

    public void setPlaySpeed(float speed) {
        advance();
        this.speed = speed;
    }

    /** Opens the URI: the player fetches it and prepares, or reports an error. */
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
        openVideo();
    }

    private void openVideo() {
        stopPlayback();
        final int opened = ++generation;
        final Uri target = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long length = fetchDuration(target);
                    post(opened, new Runnable() {
                        @Override
                        public void run() {
                            duration = length;
                            prepared = true;
                            if (onBufferingUpdateListener != null) {
                                onBufferingUpdateListener.onBufferingUpdate(IjkVideoView.this, 100);
                            }
                            if (onPreparedListener != null) {
                                onPreparedListener.onPrepared(IjkVideoView.this);
                            }
                        }
                    });
                } catch (final IOException e) {
                    post(opened, new Runnable() {
                        @Override
                        public void run() {
                            if (onErrorListener != null) {
                                onErrorListener.onError(IjkVideoView.this, 1, -1004);
                            }
                        }
                    });
                }
            }
        }, "player").start();
    }

    private void post(final int opened, final Runnable runnable) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (opened == generation) {
                    runnable.run();
                }
            }
        });
    }

    private long fetchDuration(Uri target) throws IOException {
        long started = SystemClock.uptimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(target.toString()).openConnection();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
        }
        // Measured once per open over the whole body, e.g. 500000 bytes in 250 ms gives 2000000
        // bytes per second. The value then stays fixed, where the player's follows the live
        // download.
        tcpSpeed = body.size() * 1000L / Math.max(1, SystemClock.uptimeMillis() - started);
        long length = durationOf(body.toByteArray());
        if (length <= 0) {
            throw new IOException("not a playable stream");
        }
        return length;
    }

    /** Milliseconds of an HLS list, an ffconcat list or an MP4; 0 when none is recognised. */
    static long durationOf(byte[] data) {
        String text = new String(data, StandardCharsets.UTF_8);
        double seconds = 0;
        if (text.startsWith("#EXTM3U") || text.startsWith("ffconcat")) {
            String key = text.startsWith("#EXTM3U") ? "#EXTINF:" : "duration ";
            for (String line : text.split("\n")) {
                if (line.startsWith(key)) {
                    seconds += Double.parseDouble(line.substring(key.length()).split(",")[0].trim());
                }
            }
            return (long) (seconds * 1000);
        }
        for (int i = 4; i + 24 <= data.length; i++) {
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                boolean version1 = data[i + 4] == 1;
                int at = i + (version1 ? 24 : 16);
                long timescale = readInt(data, at, 4);
                long units = readInt(data, at + 4, version1 ? 8 : 4);
                return timescale == 0 ? 0 : units * 1000 / timescale;
            }
        }
        return 0;
    }

    private static long readInt(byte[] data, int at, int size) {
        long value = 0;
        for (int i = 0; i < size && at + i < data.length; i++) {
            value = value << 8 | (data[at + i] & 0xff);
        }
        return value;
    }

    private void advance() {
        if (playing) {
            long now = SystemClock.uptimeMillis();
            position += (long) ((now - tickedAt) * speed);
            tickedAt = now;
        }
    }

    public void start() {
        // A start() before prepared is dropped, not kept until prepared as the player's view does,
        // so call it from onPrepared.
        if (!prepared || playing) {
            return;
        }
        playing = true;
        tickedAt = SystemClock.uptimeMillis();
        main.postDelayed(ticker, TICK);
        if (!rendered) {
            rendered = true;
            if (onInfoListener != null) {
                onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    public void pause() {
        advance();
        playing = false;
        main.removeCallbacks(ticker);
    }

    /** Reopens the last URI, as after the view was in the background. */
    public void resume() {
        if (uri != null) {
            long at = position;
            openVideo();
            position = at;
        }
    }

    public void stopPlayback() {
        generation++;
        main.removeCallbacks(ticker);
        playing = false;
        prepared = false;
        rendered = false;
        position = 0;
        duration = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(int msec) {
        advance();
        // Before prepare the duration is 0, so any seek lands at 0, where the player's view keeps
        // it for after prepare.
        position = Math.max(0, Math.min(msec, duration));
    }

    @Override
    public long getCurrentPosition() {
        advance();
        return position;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public int getBufferPercentage() {
        return prepared ? 100 : 0;
    }

    public long getTcpSpeed() {
        return tcpSpeed;
    }
}
