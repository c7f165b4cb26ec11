/*
 * Keeps the app's download lists, the unfinished and finished DownloadVideoModel rows from the
 * database indexed by download URL, and feeds the unfinished URLs to DownloadManager. onCreate
 * must run first: it registers on the Otto bus and for connectivity broadcasts, sets this object
 * as the ThunderTask event listener, loads both lists and queues the unfinished rows. Progress
 * events arrive through change and are applied on the main thread; on completion the model moves
 * to the finished list, and each applied event posts a DownloadStatusChangeEvent. Network changes,
 * or an AllowNetWorkChange bus event, stop every download when there is no usable network and
 * re-queue them when one returns.
 */
package com.dianping.movieheaven.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.dianping.movieheaven.Constant;
import com.dianping.movieheaven.busEvent.AllowNetWorkChange;
import com.dianping.movieheaven.busEvent.BusProvider;
import com.dianping.movieheaven.busEvent.DownloadStatusChangeEvent;
import com.dianping.movieheaven.model.DownloadVideoModel;
import com.dianping.movieheaven.model.DownloadVideoModelDao;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.selnedor.xiaokanba.MyApplication;
import com.dalvolor.utils.Log;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadMovieService implements ThunderTask.DownloadEventChangeListener {

    private static final String TAG = "DownloadMovieService";
    private static DownloadMovieService instance = null;
    /**
     * Unfinished downloads; getDownloadMovies returns this list itself.
     */
    private final List<DownloadVideoModel> downloadMovies = new ArrayList<>();
    private final List<DownloadVideoModel> finishDownload = new ArrayList<>();
    /**
     * Both lists indexed by download URL; change uses it to find the model for each event, and
     * addDownload uses it to skip duplicate rows.
     */
    private final ConcurrentHashMap<String, DownloadVideoModel> allDownloads = new ConcurrentHashMap<>();
    private Context context;
    /**
     * Main-thread handler used by runOnUIThread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    DownloadManager downloadManager;
    private Bus mBus;
    /**
     * Static, so it outlives a single service instance; it starts as true, so the first usable
     * network does not trigger a resume after onCreate has already queued everything.
     */
    private static boolean isNetWorkUseful = true;
    private boolean allowGPRS;
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    private static boolean isAllStopped = false;
    /**
     * Receives connectivity broadcasts once onCreate registers it; onDestroy unregisters it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    handleNetWorkChange();
                    break;
            }
        }
    };

    public DownloadMovieService() {

    }

    private DownloadMovieService(Context c) {
        context = c.getApplicationContext();
    }

    /**
     * Double-checked creation of the shared instance with the application context; the public
     * no-argument constructor leaves context unset.
     */
    public static DownloadMovieService instance(Context c) {
        if (instance == null) {
            synchronized (DownloadMovieService.class) {
                if (instance == null) {
                    instance = new DownloadMovieService(c.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Any exception from bus registration is ignored, and setup continues.
     */
    public void onCreate() {
        mBus = BusProvider.getInstance();
        try {
            mBus.register(this);
        } catch (Exception e) {
            //ignore
        }

        downloadManager = DownloadManager.getInstance(context);
        // The listener is set before the worker starts, so events from the first tasks reach
        // change.
        downloadManager.setDownloadEventChangeListener(this);
        downloadManager.startDownloadManager();

        //监听网络状态变化
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mReceiver, mFilter);
        // Rows are split by the IsComplete column; if two rows share a URL, the unfinished one is
        // put later and wins in allDownloads.
        finishDownload.addAll(MyApplication.app().getDaoSession().getDownloadVideoModelDao().queryBuilder().where(DownloadVideoModelDao.Properties.IsComplete.eq(true)).build().list());
        downloadMovies.addAll(MyApplication.app().getDaoSession().getDownloadVideoModelDao().queryBuilder().where(DownloadVideoModelDao.Properties.IsComplete.eq(false)).build().list());
        for (DownloadVideoModel movie : finishDownload) {
            allDownloads.put(movie.getDownloadUrl(), movie);
        }
        for (DownloadVideoModel movie : downloadMovies) {
            allDownloads.put(movie.getDownloadUrl(), movie);
        }
        // Only unfinished rows are queued; the manager skips any URL it already holds.
        startAllDownload();
        // Read once here; handleNetWorkChange reads it again on every change.
        allowGPRS = PreferenceManager.getInstance().getBooleanValue(Constant.PREF_ALLOW_GPRS, false);
    }

    private void startAllDownload() {
        for (DownloadVideoModel movie : downloadMovies) {
            downloadManager.addDownload(movie.getDownloadUrl());
        }
    }

    private void stopAllDownload() {
        // Stopping the manager also drops every queued task, which is why resumeAllDownload
        // re-adds each one.
        downloadManager.stopDownloadManager();
    }

    private void resumeAllDownload() {
        // Started first, so that a worker exists to take the re-queued tasks.
        downloadManager.startDownloadManager();
        for (DownloadVideoModel movie : downloadMovies) {
            resumeDownload(movie);
        }
    }

    /**
     * Only adds to the lists when the URL isn't listed yet, avoiding duplicate rows; it always returns true,
     * even when the manager rejects a duplicate.
     */
    public boolean addDownload(DownloadVideoModel movie) {
        if (!allDownloads.containsKey(movie.getDownloadUrl())) {
            downloadMovies.add(movie);
            allDownloads.put(movie.getDownloadUrl(), movie);
        }
        downloadManager.addDownload(movie.getDownloadUrl());
        return true;
    }

    /**
     * True while the manager still holds a task for the URL, that is, while it is queued or start
     * has not yet returned; once the task is removed, a finished download gives false.
     */
    public boolean isDownloaded(String downloadUrl) {
        return downloadManager.getDownloadTask(downloadUrl) != null;
    }


    public void resumeDownload(DownloadVideoModel movie) {
        downloadManager.addDownload(movie.getDownloadUrl());
    }

    /**
     * Only stops the task; the model stays in both lists and in the database.
     */
    public void stopDownload(String downloadUrl) {
        downloadManager.stopDownload(downloadUrl);
    }

    /**
     * Any exception is swallowed, so a failure partway through leaves the later steps undone.
     */
    public void deleteDownload(DownloadVideoModel downloadMovie) {
        try {

            if (!downloadMovie.isComplete()) {
            }

            // Stops the task and deletes its recorded files before the model leaves the lists and
            // the database.
            downloadManager.deleteDownload(downloadMovie.getDownloadUrl());
            allDownloads.remove(downloadMovie.getDownloadUrl());
            finishDownload.remove(downloadMovie);
            downloadMovies.remove(downloadMovie);
            MyApplication.app().getDaoSession().getDownloadVideoModelDao().delete(downloadMovie);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * The lists are not cleared, and the static network flag keeps its value.
     */
    public void onDestroy() {
        downloadManager.stopDownloadManager();
        context.unregisterReceiver(mReceiver);
        mBus.unregister(this);
    }


    /**
     * Returns the list itself, so callers see later changes, and any change they make affects the
     * service.
     */
    public List<DownloadVideoModel> getDownloadMovies() {
        return downloadMovies;
    }

    public List<DownloadVideoModel> getFinishDownload() {
        return finishDownload;
    }

    /**
     * Runs the task at once when already on the main thread, otherwise posts it to the main
     * looper, so the list updates in change happen only on the main thread.
     */
    private void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @Override
    public void change(final ThunderTask.DownloadEvent event) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                DownloadVideoModel downloadVideo = allDownloads.get(event.url);
                if (downloadVideo != null) {
                    downloadVideo.setCompletePercent(event.progress);
                    downloadVideo.setRate(event.rate);
                    ThunderTask.DownloadStatus status = event.status;
                    if (status == ThunderTask.DownloadStatus.COMPLETED) {
                        // The contains check keeps a repeated COMPLETED event from adding the
                        // model twice or saving the row again.
                        if (!finishDownload.contains(downloadVideo)) {
                            downloadVideo.setSavePath(event.saveFilePath);
                            downloadVideo.setComplete(true);
                            // Only completion writes to the database; other events change only the
                            // in-memory model.
                            MyApplication.app().getDaoSession().getDownloadVideoModelDao().update(downloadVideo);
                            downloadMovies.remove(downloadVideo);
                            finishDownload.add(downloadVideo);
                        }

                    }
                    downloadVideo.setStatus(status.getCode());
                    // Posted for every event of a known URL, not only for status changes.
                    mBus.post(new DownloadStatusChangeEvent());
                }
            }
        });
    }


    @Subscribe
    public void allowNetWorkChange(AllowNetWorkChange event) {
        handleNetWorkChange();
    }

    private void handleNetWorkChange() {
        Log.d(TAG, "网络改变");
        allowGPRS = PreferenceManager.getInstance().getBooleanValue(Constant.PREF_ALLOW_GPRS, false);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        info = connectivityManager.getActiveNetworkInfo();
        // Usable means an available active network that is WiFi, or of any type when mobile data
        // is allowed. Example: on mobile data with PREF_ALLOW_GPRS false, the else branch stops
        // everything; when WiFi then connects, isNetWorkUseful is false, so resumeAllDownload
        // re-queues each unfinished movie.
        if (info != null && info.isAvailable() && (info.getType() == ConnectivityManager.TYPE_WIFI || allowGPRS)) {
            //WiFi网络，或已允许移动网络
            Log.d(TAG, "当前网络名称：" + info.getTypeName());

            // Resumes only on a change from unusable to usable; repeated broadcasts on the same
            // usable network do nothing.
            if (!isNetWorkUseful) {
                resumeAllDownload();
            }
            isNetWorkUseful = true;

        } else {
            isNetWorkUseful = false;
            Log.d(TAG, "没有可用网络");
            // Runs on every unusable event, even when already stopped; a second stop finds empty
            // collections and no worker.
            stopAllDownload();
        }
    }
}
