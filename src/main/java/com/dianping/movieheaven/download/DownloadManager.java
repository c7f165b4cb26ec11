/*
 * Queues download URLs and runs them as ThunderTask objects on one background worker thread, keyed
 * by URL so that a URL is queued at most once. addDownload puts a task into both the URL map and
 * the waiting queue; the worker takes tasks in queue order, calls start, then drops the URL from
 * the map. stopDownloadManager stops running tasks, empties both collections and interrupts the
 * worker, and startDownloadManager must be called again before queued tasks are taken.
 * deleteDownload also removes the files recorded for a URL in the "new_download" shared
 * preferences, on a background looper.
 */
package com.dianping.movieheaven.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvolor.retrofit.MD5;
import com.dalvolor.utils.Daemon;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadManager {


    /**
     * Single shared instance, created lazily by getInstance.
     */
    private volatile static DownloadManager instance = null;
    private Context context;
    /**
     * Root folder for task output; each URL gets its own subfolder, named by the MD5 of the URL.
     */
    private String savePath;
    /**
     * Unbounded FIFO of tasks the worker has not yet taken, so put never blocks.
     */
    private LinkedBlockingQueue<ThunderTask> waitdownloadTasks = new LinkedBlockingQueue<>();
    /**
     * Every task that is queued or running, keyed by URL; addDownload checks it to reject
     * duplicates.
     */
    private ConcurrentHashMap<String, ThunderTask> allDownloadTasks = new ConcurrentHashMap<>();

    /**
     * stopDownloadManager sets this to null so that a later startDownloadManager creates a fresh
     * thread.
     */
    private volatile Thread downloadThread;
    private volatile boolean stop = false;
    /**
     * Runs file deletion on the thread of the Daemon looper instead of the caller's thread.
     */
    Handler handler = new Handler(Daemon.looper());


    private DownloadManager() {

    }

    /**
     * Keeps the application context, so the manager holds no reference to an activity. If building
     * the path throws (getExternalFilesDir can return null when external storage is unavailable),
     * the exception is printed and savePath stays null.
     */
    public static DownloadManager getInstance(Context c) {
        if (instance == null) {
            instance = new DownloadManager();
            instance.context = c.getApplicationContext();
            try {
                instance.savePath = c.getExternalFilesDir(null).getAbsolutePath() + "/cyberplayer_download_videos/4f0fecb0c26217433bafbf2a0d595c4e";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * The listener goes to a static ThunderTask setter, so it is held by ThunderTask rather than
     * by this instance.
     */
    public void setDownloadEventChangeListener(ThunderTask.DownloadEventChangeListener listener) {
        ThunderTask.setDownloadEventChangeListener(listener);
    }

    /**
     * Returns true only when the URL was new and got queued; a duplicate URL or any exception
     * gives false. Example: adding the same URL twice while its task is still queued returns true,
     * then false.
     */
    public synchronized boolean addDownload(String url) {
        boolean added = false;
        try {
            if (!allDownloadTasks.containsKey(url)) {
                // The same URL always maps to the same output folder, savePath plus the MD5 of the
                // URL.
                ThunderTask task = new ThunderTask(url, savePath + "/" + MD5.getMD5(url));
                allDownloadTasks.put(url, task);
                waitdownloadTasks.put(task);
                added = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return added;
    }

    /**
     * Stops the task and forgets it, so the same URL can be added again; files stay on disk. URLs
     * the manager doesn't hold are ignored.
     */
    public synchronized void stopDownload(String url) {
        ThunderTask task = allDownloadTasks.get(url);
        if (task != null) {
            task.stop();
            waitdownloadTasks.remove(task);
            allDownloadTasks.remove(url);
        }
    }

    /**
     * Non-null only while the URL is queued, or while its start call has not yet returned.
     */
    public ThunderTask getDownloadTask(String url) {
        return allDownloadTasks.get(url);
    }

    /**
     * Does the same as stopDownload, then removes the files recorded for this URL in the
     * "new_download" preferences.
     */
    public synchronized void deleteDownload(String url) {
        ThunderTask task = allDownloadTasks.get(url);
        if (task != null) {
            task.stop();
            waitdownloadTasks.remove(task);
            allDownloadTasks.remove(url);
        }

        final SharedPreferences sharedPreferences = context.getSharedPreferences("new_download", Context.MODE_PRIVATE);
        // A missing entry defaults to "{}", which gives a null saveFile, so nothing is deleted and
        // no preference is removed.
        JSONObject jsonObject = JSON.parseObject(sharedPreferences.getString(url, "{}"));
        final String filePath = jsonObject.getString("saveFile");
        if (!TextUtils.isEmpty(filePath)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Deletes every file directly inside the folder that holds saveFile, not only
                    // saveFile itself; File.delete does not remove non-empty subfolders.
                    File parentFile = new File(filePath).getParentFile();
                    if (parentFile.isDirectory()) {
                        File[] files = parentFile.listFiles();
                        for (File file : files)
                            file.delete();
                    }
                }
            });
            // The preference entry is removed at once on the calling thread, before the posted
            // file deletion runs.
            sharedPreferences.edit().remove(url).apply();
        }
    }

    /**
     * Does nothing while a worker exists; after stopDownloadManager has cleared it, this creates a
     * new one.
     */
    public synchronized void startDownloadManager() {
        if (downloadThread == null) {
            stop = false;
            downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A worker left over from a stop followed at once by a start ends here too.
                    while (!stop && downloadThread == Thread.currentThread()) {
                        ThunderTask task = null;
                        try {
                            // take blocks while the queue is empty; the interrupt sent by
                            // stopDownloadManager wakes it.
                            task = waitdownloadTasks.take();
                            task.start();
                        } catch (InterruptedException e) {
                            // the loop re-checks the stop flag
                            e.printStackTrace();
                        } finally {
                            // Removing the URL once start returns lets addDownload accept it
                            // again; an interrupted take leaves task null, so nothing is removed.
                            if (task != null)
                                allDownloadTasks.remove(task.getUrl());
                        }
                    }
                }
            });
            downloadThread.start();
        }
    }

    /**
     * Also discards every queued task, so callers must add the URLs again after restarting.
     */
    public synchronized void stopDownloadManager() {
        stop = true;
        for (ThunderTask task : allDownloadTasks.values()) {
            if (task.isStart())
                task.stop();
        }
        waitdownloadTasks.clear();
        allDownloadTasks.clear();
        if (downloadThread != null) {
            // The interrupt wakes a worker blocked in take, so it can see the stop flag and exit.
            downloadThread.interrupt();
            downloadThread = null;
        }
    }

}
