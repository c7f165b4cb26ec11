/*
 * Replacement for FileDownloader 1.7.7, which is served but cannot run under Robolectric (it downloads
 * in a bound service, and Robolectric binds no service). It has the members ThunderTask calls and
 * downloads for real: each task GETs its URL on a pool thread into its path, retrying as set, and
 * answers its status, bytes so far and total.
 */
package com.liulishuo.filedownloader;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {

    private static final FileDownloader IMPL = new FileDownloader();

    private final Map<Integer, BaseDownloadTask> tasks = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newFixedThreadPool(6);
    private Context context;

    public static void setupOnApplicationOnCreate(Application application) {
        IMPL.context = application;
    }

    public static FileDownloader getImpl() {
        return IMPL;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(context, url);
    }

    synchronized int start(BaseDownloadTask task) {
        int id = task.id();
        BaseDownloadTask running = tasks.get(id);
        if (running == null || running.status == FileDownloadStatus.error || running.status == FileDownloadStatus.paused) {
            task.status = FileDownloadStatus.pending;
            tasks.put(id, task);
            pool.execute(task);
        }
        return id;
    }

    public long getSoFar(int id) {
        BaseDownloadTask task = tasks.get(id);
        return task == null ? 0 : task.soFar;
    }

    public long getTotal(int id) {
        BaseDownloadTask task = tasks.get(id);
        return task == null ? 0 : task.total;
    }

    /** The task's status; for an id it does not know, completed when the file is there. */
    public byte getStatus(int id, String path) {
        BaseDownloadTask task = tasks.get(id);
        if (task != null) {
            return task.status;
        }
        return new File(path).isFile() ? FileDownloadStatus.completed : FileDownloadStatus.INVALID_STATUS;
    }

    public void pause(int id) {
        BaseDownloadTask task = tasks.get(id);
        if (task != null && task.status != FileDownloadStatus.completed) {
            task.status = FileDownloadStatus.paused;
        }
    }
}
