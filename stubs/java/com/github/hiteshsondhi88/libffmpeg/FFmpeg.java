/*
 * Replacement for the libffmpeg wrapper (not served): it runs the machine's ffmpeg with the given
 * arguments on a background thread and reports to the handler on the main thread, as the library does.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;

    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** The library unpacks its binary here; this replacement checks that the machine has one. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // The handler is never called, unlike in the library, which reports the load's start,
        // success or failure, and finish to it.
        try {
            new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start().waitFor();
        } catch (IOException | InterruptedException e) {
            throw new FFmpegNotSupportedException("no ffmpeg on this machine: " + e.getMessage());
        }
    }

    /**
     * Unlike the library, nothing stops a second command while one runs.
     */
    public void execute(final String[] cmd, final FFmpegExecuteResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
                StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    List<String> command = new ArrayList<>();
                    command.add("ffmpeg");
                    command.addAll(Arrays.asList(cmd));
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            output.append(line).append('\n');
                            final String progress = line;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onProgress(progress);
                                }
                            });
                        }
                    }
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e.getMessage());
                    success = false;
                }
                final String message = output.toString();
                final boolean succeeded = success;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            handler.onSuccess(message);
                        } else {
                            handler.onFailure(message);
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg").start();
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }
}
