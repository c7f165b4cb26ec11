/*
 * Replacement for the libffmpeg wrapper (not served): it runs the machine's ffmpeg with the given
 * arguments on a background thread and reports to the handler on the main thread, as the library does.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {

    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);

    void onStart();

    void onFinish();
}
