/*
 * Replacement for FileDownloader 1.7.7, which is served but cannot run under Robolectric (it downloads
 * in a bound service, and Robolectric binds no service). It has the members ThunderTask calls and
 * downloads for real: each task GETs its URL on a pool thread into its path, retrying as set, and
 * answers its status, bytes so far and total.
 */
package com.liulishuo.filedownloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseDownloadTask implements Runnable {

    private final Context context;
    private final String url;
    private String path;
    private int autoRetryTimes;
    private boolean wifiRequired;
    volatile byte status = FileDownloadStatus.INVALID_STATUS;
    volatile long soFar;
    volatile long total;

    BaseDownloadTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseDownloadTask setAutoRetryTimes(int autoRetryTimes) {
        this.autoRetryTimes = autoRetryTimes;
        return this;
    }

    public BaseDownloadTask setWifiRequired(boolean wifiRequired) {
        this.wifiRequired = wifiRequired;
        return this;
    }

    /** Queues the download and returns its id, which is the same for the same URL and path. */
    public int start() {
        return FileDownloader.getImpl().start(this);
    }

    int id() {
        return (url + "|" + path).hashCode();
    }

    String path() {
        return path;
    }

    @Override
    public void run() {
        for (int attempt = 0; attempt <= autoRetryTimes && status != FileDownloadStatus.paused; attempt++) {
            try {
                download();
                return;
            } catch (IOException e) {
                if (status != FileDownloadStatus.paused && attempt == autoRetryTimes) {
                    status = FileDownloadStatus.error;
                }
            }
        }
    }

    private void download() throws IOException {
        if (wifiRequired && !onWifi()) {
            throw new IOException("only allowed to download on Wi-Fi");
        }
        status = FileDownloadStatus.progress;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        total = connection.getContentLengthLong();
        File target = new File(path);
        File temp = new File(path + ".temp");
        target.getParentFile().mkdirs();
        // A restart after pause or error begins again at byte 0 and overwrites the .temp file,
        // unlike the library, which resumes a broken download where it stopped.
        soFar = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (status == FileDownloadStatus.paused) {
                    return;
                }
                out.write(buffer, 0, read);
                soFar += read;
            }
        }
        if (!temp.renameTo(target)) {
            throw new IOException("cannot write " + path);
        }
        total = soFar;
        status = FileDownloadStatus.completed;
    }

    private boolean onWifi() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
