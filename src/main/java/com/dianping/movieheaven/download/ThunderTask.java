/*
 * Downloads one video whose remote address returns either a playlist (an HLS m3u8 or an ffconcat
 * list) or a single direct link, saves the pieces through FileDownloader and, when the
 * "allowMerge" preference is on, joins them into one mp4 with FFmpeg. run() either restores the
 * piece list saved under the task URL in the "new_download" preferences or fetches it with
 * parseAndGetUrls, then queues the pieces not yet listed in mark.txt and keeps at most six
 * downloading at once. A polling loop runs about once a second: it adds up per-piece progress,
 * requeues failed pieces, records finished ones and reports events to one static listener.
 * statusChange is the one place that sets the status, and ERROR, COMPLETED, PAUSED or MERGING
 * raise the stop flag that ends the loop, after which every piece task is paused.
 */
package com.dianping.movieheaven.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dianping.movieheaven.Constant;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.dianping.movieheaven.utils.StorageUtils;
import com.dianping.movieheaven.utils.StringUtils;
import com.selnedor.xiaokanba.MyApplication;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.dalvolor.retrofit.MD5;
import com.dalvolor.utils.Daemon;
import com.dalvolor.utils.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class ThunderTask implements Runnable {

    /**
     * One piece of the video: its remote URL, the directory and the file name it is saved under.
     * The public no-argument constructor and the setters let fastjson rebuild the saved list in
     * run().
     */
    public static class DownUrl {
        /**
         * Raised each time the poll sees FileDownloader report an error and requeues the piece.
         * Errors at values 0 to 3 requeue it, and the fifth error (value 4) sets the whole task to
         * ERROR.
         */
        int retryTime = 0;
        boolean complete;
        /**
         * FileDownloader id of the piece's current task; it is -1 while a failed piece waits in
         * the queue for a new one.
         */
        int taskId;
        String url;//文件下载地址。
        String savePath;//待存文件路径
        String fileName; // 文件名

        public DownUrl() {
        }

        DownUrl(String url, String savePath, String fileName) {
            this.url = url;
            this.savePath = savePath;
            this.fileName = fileName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSavePath() {
            return savePath;
        }

        public void setSavePath(String savePath) {
            this.savePath = savePath;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }

    private static final String TAG = "ThunderTask";
    /**
     * Pieces waiting for a download slot; filled by startDownloadUrls and by retries in the poll,
     * drained by addUrlToThunderTask.
     */
    private LinkedBlockingQueue<DownUrl> downUrlsQueue = new LinkedBlockingQueue<>();
    /**
     * Pieces that have a live FileDownloader task, at most six; the list is also the lock for its
     * own changes and for setting a piece's complete flag.
     */
    private final List<DownUrl> downloadingUrls = new ArrayList<>();
    private Thread downThread;
    private String url;
    private String path;
    /**
     * Read by the polling loop and set inside statusChange, which is also called from stop() and
     * from FFmpeg callbacks, so the write must be visible across threads.
     */
    private volatile boolean stop = false;
    /**
     * Completed pieces, counting those found in mark.txt at start; the task is done when it equals
     * urls.size().
     */
    private AtomicInteger finishCount = new AtomicInteger(0);
    private DownloadStatus status;
    private List<DownUrl> urls;
    private long lastTimeStamp;
    private long lastTotalRxBytes;
    /**
     * Local playlist written by parseAndGetUrls, or the single downloaded file, or the merged mp4
     * once merging succeeds; its parent directory holds the pieces.
     */
    private String saveFilePath;
    /**
     * One FFmpeg instance is shared by every task.
     */
    private static FFmpeg fFmpeg = FFmpeg.getInstance(MyApplication.app());
    private static DownloadEventChangeListener downloadEventChangeListener;

    static {
        // Runs once when the class is first initialised, so the binary is loaded only if merging
        // was enabled at that moment.
        if (needMerge()) {
            try {
                fFmpeg.loadBinary(new LoadBinaryResponseHandler());
            } catch (FFmpegNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Read fresh on each call, so a change to the preference affects the next completion check.
     */
    private static boolean needMerge() {
        return PreferenceManager.getInstance().getBooleanValue("allowMerge", false);
    }

    /**
     * Sends a NONE event to the listener straight away with progress 0.0, since oldProgress and
     * format are already initialised when the constructor body runs.
     */
    public ThunderTask(String url, String path) {
        this.url = url;
        this.path = path;
        statusChange(DownloadStatus.NONE);
    }

    /**
     * True only while run() is executing on the thread made by start().
     */
    public boolean isStart() {
        return downThread != null && downThread.isAlive();
    }

    @Override
    public void run() {


        // The saved record holds the keys url, md5, urls, saveFile and time, as written by
        // parseAndGetUrls; "{}" as the default means record is never null.
        statusChange(DownloadStatus.DOWNLOADING);
        SharedPreferences sharedPreferences = MyApplication.app().getSharedPreferences("new_download", Context.MODE_PRIVATE);
        JSONObject record = JSON.parseObject(sharedPreferences.getString(url, "{}"));
        JSONArray array = record.getJSONArray("urls");

        if (array != null) {
            urls = JSON.parseObject(array.toJSONString(), new TypeReference<List<DownUrl>>() {
            });
        }
        if (!record.containsKey("time")) {
            record.put("time", System.currentTimeMillis());
        }
        long time = record.getLong("time");

        // Resume case: the saved playlist path decides the working directory, overriding the
        // constructor's path, so mark.txt and the pieces are looked up where they were first
        // saved.
        if (urls != null && urls.size() > 0) {
            saveFilePath = record.getString("saveFile");
            path = new File(saveFilePath).getParent();
        } else {

            if (urls != null && urls.size() > 0) {
                saveFilePath = record.getString("saveFile");
                if (!TextUtils.isEmpty(saveFilePath)) {
                    deleteFile(saveFilePath);
                }
            }

            // Fresh case: parseAndGetUrls fills urls only on success, so any failure leaves urls
            // null or empty and the task ends as ERROR here.
            parseAndGetUrls();
            if (urls == null || urls.isEmpty()) {
                statusChange(DownloadStatus.ERROR);
                return;
            }
        }

        // Marks pieces already listed in mark.txt as complete and starts up to six of the rest.
        try {
            startDownloadUrls();
        } catch (Exception e) {
            e.printStackTrace();
            statusChange(DownloadStatus.ERROR);
            return;
        }


        // Polls about once a second until statusChange sets stop.
        while (true) {
            if (stop) {
                break;
            }

            // Each complete piece counts as 1 and each running piece adds soFar/total. With four
            // pieces, two complete, one at 50 of 100 bytes and one requeued, finished is 2.5 and
            // progress 62.5.
            float finished = 0;

            for (DownUrl downUrl : urls) {
                // A requeued piece has no task yet, so it adds nothing until addUrlToThunderTask
                // gives it one.
                if (downUrl.taskId == -1) {
                    continue;
                }
                if (downUrl.complete) {
                    finished++;
                    continue;
                }

                long soFar = FileDownloader.getImpl().getSoFar(downUrl.taskId);
                long total = FileDownloader.getImpl().getTotal(downUrl.taskId);
                byte status = FileDownloader.getImpl().getStatus(downUrl.taskId, downUrl.savePath + File.separator + downUrl.fileName);

                // On an error the piece goes back into the queue unless it has already been
                // retried four times.
                if (status == FileDownloadStatus.error) {
                    if (downUrl.retryTime > 3) {
                        statusChange(DownloadStatus.ERROR);
                    } else {

                        try {
                            downUrl.retryTime++;
                            // A taskId of -1 makes the loop above skip this piece until
                            // addUrlToThunderTask gives it a new task; its slot is freed first.
                            downUrl.taskId = -1;
                            synchronized (downloadingUrls) {
                                downloadingUrls.remove(downUrl);
                            }
                            downUrlsQueue.add(downUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                            statusChange(DownloadStatus.ERROR);
                        }
                    }
                } else if (status == FileDownloadStatus.completed) {
                    // Once complete is set, later polls count the piece at the check above and
                    // never reach here again, so finishCount grows once per piece.
                    synchronized (downloadingUrls) {
                        if (downloadingUrls.contains(downUrl)) {
                            downloadingUrls.remove(downUrl);
                        }
                        downUrl.complete = true;
                    }
                    finishCount.incrementAndGet();
                    // Recording the URL in mark.txt lets a resumed run skip this piece.
                    markUrlDownloadComplete(downUrl.url);
                    finished++;
                } else {
                    if (total > 0) {
                        finished = finished + ((float) soFar / total);
                    }
                }
            }


            // urls is known to be non-empty here, because run() returns earlier when it is null or
            // empty.
            float progress = (finished * 100) / urls.size();

            // Kept so events from statusChange carry the last computed progress.
            oldProgress = progress;
            oldTime = System.currentTimeMillis();

            if (downloadEventChangeListener != null && !stop) {
                // format rounds to one decimal with a dot whatever the device locale, e.g. 62.53
                // becomes "62.5" and then 62.5.
                downloadEventChangeListener.change(new DownloadEvent(this.url, this.status, Float.parseFloat(format.format(progress)), rate(), saveFilePath));
            }

            // True on every poll once all pieces finish, but the terminal status set below stops
            // the loop after this pass.
            if (finishCount.get() == urls.size()) {

                // A single piece is itself the result, so its file becomes saveFilePath. With
                // several pieces and merging off, saveFilePath stays the local playlist.
                if (!needMerge() || urls.size() <= 1) {
                    if (urls.size() == 1) {
                        saveFilePath = urls.get(0).savePath + "/" + urls.get(0).fileName;
                        statusChange(DownloadStatus.COMPLETED);
                    } else {
                        statusChange(DownloadStatus.COMPLETED);
                    }
                } else {
                    // MERGING sets stop, so this is the last pass; merge() only starts FFmpeg, and
                    // its callbacks set the final COMPLETED or MERGE_FAILED status.
                    statusChange(DownloadStatus.MERGING);
                    try {
                        merge();
                    } catch (Exception e) {
                        e.printStackTrace();
                        statusChange(DownloadStatus.MERGE_FAILED);
                    }
                }
            }


            try {
                // Refills free slots each pass, which is how requeued pieces get a new task.
                addUrlToThunderTask();
            } catch (Exception e) {
                e.printStackTrace();
                statusChange(DownloadStatus.ERROR);
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Runs after any terminal status; it pauses the task id of every piece, whatever its
        // state.
        Log.d(TAG, "start stop all thunder task.");
        for (DownUrl downUrl : urls) {
            FileDownloader.getImpl().pause(downUrl.taskId);
        }
    }

    /**
     * Deletes only the plain files directly inside the parent directory of filePath; a non-empty
     * subdirectory is not removed by File.delete.
     */
    private void deleteFile(String filePath) {
        File filepath = new File(filePath);
        File parent = filepath.getParentFile();
        if (parent.isDirectory()) {
            File[] files = parent.listFiles();

            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * join() blocks the caller until run() returns. Once any terminal status has set stop, this
     * object can't be started again.
     */
    public void start() throws InterruptedException {
        if (stop) {
            Log.d(TAG, "this task already stop. please new a task.");
        } else {
            downThread = new Thread(this);
            downThread.start();
            downThread.join();
        }
    }

    /**
     * Sets stop through PAUSED; the loop sees it within about a second and then pauses all piece
     * tasks.
     */
    public void stop() {
        statusChange(DownloadStatus.PAUSED);
    }

    /**
     * Each status has a numeric code and a message; statusChange decides which of them end the
     * polling loop.
     */
    enum DownloadStatus {
        NONE(0, "first add"),
        DOWNLOADING(1, "downloading videos"),
        PAUSED(2, "paused"),
        COMPLETED(3, "completed"),
        ERROR(4, "failed to download"),
        MERGING(7, "merging"),
        MERGE_FAILED(8, "merge failed."),
        ;

        private int code;
        private String msg;

        private DownloadStatus(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return msg;
        }
    }

    /**
     * Snapshot passed to the listener; rate is empty for events sent from statusChange and is
     * filled only by the polling loop.
     */
    class DownloadEvent {
        String url;
        DownloadStatus status;
        float progress;
        String saveFilePath;
        String rate;

        public DownloadEvent(String url, DownloadStatus status, float progress, String rate, String saveFilePath) {
            this.url = url;
            this.status = status;
            this.progress = progress;
            this.saveFilePath = saveFilePath;
            this.rate = rate;
        }
    }

    /**
     * Fetches the task URL up to three times with a "type: download" header and turns the body
     * into the piece list, a local playlist and a saved record.
     */
    private void parseAndGetUrls() {
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        int retry = 0;
        while (retry < 3) {
            try {
                URL url = new URL(this.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setConnectTimeout(60000);
                connection.setRequestProperty("type", "download");

                // Any non-2xx reply falls through to ERROR below without another attempt.
                if (connection.getResponseCode() / 100 == 2) {
                    inputStream = connection.getInputStream();
                    byte[] temp = new byte[1024];
                    int len;
                    baos = new ByteArrayOutputStream();
                    while ((len = inputStream.read(temp)) != -1) {
                        baos.write(temp, 0, len);
                        baos.flush();
                    }
                    byte[] buff = baos.toByteArray();
                    inputStream.close();
                    baos.close();
                    String text = new String(buff, "utf-8");

                    // When the reply carries this header with value "thunder", the body is one
                    // direct video URL rather than a playlist.
                    boolean thunderUrl = "thunder".equals(connection.getHeaderField("download_thunder"));

                    // Moves the target directory from the inner SD card root to the storage root
                    // chosen in the "sdcard" preference.
                    String sdcard = PreferenceManager.getInstance().getStringValue("sdcard", StorageUtils.getInnerSDCardPath());
                    path = path.replace(StorageUtils.getInnerSDCardPath(), sdcard);

                    File f = new File(path);
                    boolean m3u8 = false;

                    // The start of the body decides the kind: "#EXTM3U" for m3u8, "ffconcat" for a
                    // concat list, or an http URL when the thunder header is set.
                    if (text.startsWith("#EXTM3U")) {
                        saveFilePath = path + "/" + "movieheaven.m3u8";
                        m3u8 = true;
                    } else if (text.startsWith("ffconcat")) {
                        saveFilePath = path + "/" + "movieheaven.concat";
                    } else if (thunderUrl && text.startsWith("http://")) {
                        saveFilePath = path + "/" + MD5.getMD5(text) + ".mp4";
                    } else {
                        // unrecognised content: try again
                        continue;
                    }
                    File file = new File(saveFilePath);
                    if (!f.exists()) {
                        f.mkdirs();
                    }

                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    List<DownUrl> downUrls = new ArrayList<>();
                    // For a direct link the single piece's path equals saveFilePath, so the empty
                    // file created above becomes the download target.
                    if (thunderUrl) {
                        downUrls.add(new DownUrl(text, path, MD5.getMD5(text) + ".mp4"));
                    } else {
                        // Rewrites the playlist locally, with each remote piece replaced by its
                        // local path and other lines copied, using CRLF line ends.
                        BufferedWriter fw = new BufferedWriter(new FileWriter(file));
                        String[] lines = text.split("\\n");

                        for (int i = 0; i < lines.length; i++) {
                            if (m3u8) {
                                // In m3u8 mode only absolute http or https lines are pieces;
                                // relative lines are copied unchanged.
                                if (lines[i].startsWith("http://") || lines[i].startsWith("https://")) {
                                    String pieceUrl = lines[i].trim();
                                    // The name is the MD5 of the trimmed URL, so the same URL maps
                                    // to the same file on every run and repeated URLs share one
                                    // file.
                                    String fileName = MD5.getMD5(pieceUrl) + ".ts";
                                    downUrls.add(new DownUrl(pieceUrl, path,
                                            fileName));
                                    fw.write("file://" + path + "/" + fileName + "\r\n");
                                    fw.flush();
                                } else {
                                    fw.write(lines[i] + "\r\n");
                                    fw.flush();
                                }
                            } else {
                                // In ffconcat mode the pieces are the "file " lines, with that
                                // prefix removed.
                                if (lines[i].startsWith("file ")) {
                                    String pieceUrl = lines[i].replace("file ", "").trim();
                                    String fileName = MD5.getMD5(pieceUrl) + ".ts";
                                    downUrls.add(new DownUrl(pieceUrl, path, fileName));
                                    fw.write("file " + "file://" + path + "/" + fileName + "\r\n");
                                    fw.flush();
                                } else {
                                    fw.write(lines[i] + "\r\n");
                                    fw.flush();
                                }
                            }
                        }

                        fw.close();
                    }
                    // Copies any md5 cached under the remote URL in "playm3u8md5cache" so it is
                    // also found under the local playlist path.
                    String md5 = MyApplication.app().getSharedPreferences("playm3u8md5cache", Context.MODE_PRIVATE).getString(this.url, "");

                    if (!TextUtils.isEmpty(md5)) {
                        MyApplication.app().getSharedPreferences("playm3u8md5cache", Context.MODE_PRIVATE).edit().putString(saveFilePath, md5).apply();
                    }

                    // With no pieces, urls stays unset and run() also ends with ERROR.
                    if (downUrls.isEmpty()) {
                        this.statusChange(DownloadStatus.ERROR);
                    } else {
                        this.urls = downUrls;
                        SharedPreferences sharedPreferences = MyApplication.app().getSharedPreferences("new_download", Context.MODE_PRIVATE);
                        JSONObject object = new JSONObject();
                        // url here is the local java.net.URL built from this.url, which shadows
                        // the field inside this block.
                        object.put("url", url);
                        object.put("md5", md5);
                        object.put("urls", downUrls);
                        object.put("saveFile", saveFilePath);
                        object.put("time", System.currentTimeMillis());
                        // Saved under the remote URL, the key run() reads to resume.
                        sharedPreferences.edit().putString(this.url, object.toJSONString()).apply();
                    }

                    return;
                }
                // Reached only for a non-2xx response code.
                statusChange(DownloadStatus.ERROR);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // An interrupted read returns at once without setting ERROR; any other exception
                // leads to another attempt.
                if (e instanceof InterruptedIOException) {
                    return;
                }
            } finally {
                retry++;
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached only after three attempts that neither returned nor succeeded.
        if (retry >= 3) {
            statusChange(DownloadStatus.ERROR);
        }
    }

    /**
     * Appends the URL as one line to mark.txt in the working directory; if the write fails the
     * error is only printed and the piece will be downloaded again on a resumed run.
     */
    private void markUrlDownloadComplete(String url) {
        String filePath = path + "/mark.txt";
        FileWriter fw = null;
        try {
            fw = new FileWriter(filePath, true);
            fw.write(url);
            fw.write("\n");
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns an empty list when mark.txt does not exist, since FileNotFoundException is an
     * IOException.
     */
    private List<String> loadDownloadCompleteUrlFromMarkFile() {
        BufferedReader fr = null;
        List<String> urls = new ArrayList<>();
        String filePath = path + "/mark.txt";
        try {
            fr = new BufferedReader(new FileReader(filePath));
            String line;

            while ((line = fr.readLine()) != null) {
                urls.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return urls;
    }

    /**
     * Must run after urls and path are final for this run, because mark.txt is read from path.
     */
    private void startDownloadUrls() throws Exception {
        List<String> completeUrls = loadDownloadCompleteUrlFromMarkFile();
        for (DownUrl downUrl : urls) {

            if (completeUrls.contains(downUrl.url)) {
                downUrl.complete = true;
                finishCount.incrementAndGet();
                continue;
            }
            downUrlsQueue.add(downUrl);
        }

        addUrlToThunderTask();
    }

    /**
     * Starts queued pieces until six are active or the queue is empty; holding the lock keeps the
     * count right against the poll's removals.
     */
    private void addUrlToThunderTask() throws Exception {
        synchronized (downloadingUrls) {

            while (downloadingUrls.size() < 6 && !downUrlsQueue.isEmpty()) {
                DownUrl downUrl = downUrlsQueue.poll();
                // Guards the queue against returning null after the emptiness check.
                if (downUrl == null) {
                    continue;
                }
                // Each piece task retries up to three times inside FileDownloader and runs only on
                // Wi-Fi unless mobile data is allowed.
                int taskId = FileDownloader.getImpl().create(downUrl.url).setPath(downUrl.savePath + File.separator + downUrl.fileName).setAutoRetryTimes(3).setWifiRequired(!PreferenceManager.getInstance().getBooleanValue(Constant.PREF_ALLOW_GPRS, false))
                        .start();
                Log.d(TAG, "start thunder task,taskId=" + taskId);
                downUrl.taskId = taskId;
                downloadingUrls.add(downUrl);
            }
        }

    }

    /**
     * ERROR is ignored while the status is NONE or PAUSED, so a late failure doesn't overwrite a
     * pause. Only the four terminal statuses set stop, so MERGE_FAILED alone does not stop the
     * loop. Each call sends an event with the last progress and an empty rate.
     */
    private synchronized void statusChange(DownloadStatus status) {
        if ((this.status == DownloadStatus.NONE || this.status == DownloadStatus.PAUSED) && status == DownloadStatus.ERROR) {
            return;
        }

        if (status == DownloadStatus.ERROR || status == DownloadStatus.COMPLETED || status == DownloadStatus.PAUSED || status == DownloadStatus.MERGING) {
            stop = true;
        }

        this.status = status;
        if (downloadEventChangeListener != null) {
            downloadEventChangeListener.change(new DownloadEvent(this.url, status, Float.parseFloat(format.format(oldProgress)), "", saveFilePath));
        }
    }

    /**
     * Writes merge.txt listing every piece by absolute path in playlist order, then runs FFmpeg's
     * concat demuxer with stream copy into movieheaven.mp4 in the same directory; "-safe 0" allows
     * those absolute paths.
     */
    private void merge() throws Exception {
        String savePath = new File(saveFilePath).getParent();

        final File file = new File(savePath + "/merge.txt");
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));

        for (DownUrl downUrl : urls) {
            // Piece order follows urls, which keeps the order of the original playlist.
            writer.write("file " + savePath + "/" + downUrl.fileName + "\n");
            writer.flush();
        }
        writer.close();

        String cmd = "-safe 0" + " -f concat" + " -i " + file.getAbsolutePath() + " -c copy" + " -bsf:a aac_adtstoasc" + " -f mp4" + " " + savePath + "/movieheaven.mp4";
        fFmpeg.execute(cmd.split(" "), new FFmpegExecuteResponseHandler() {
            @Override
            public void onSuccess(String message) {
                Log.d("ffmpeg", message);
            }

            @Override
            public void onProgress(String message) {
                Log.d("ffmpeg", message);
            }

            @Override
            public void onFailure(final String message) {
                // Shows the error, records MERGE_FAILED, then deletes merge.txt and any partial
                // mp4 on the handler's thread; the pieces are kept.
                Toast.makeText(MyApplication.app(), "合并失败:" + message, Toast.LENGTH_SHORT).show();
                statusChange(DownloadStatus.MERGE_FAILED);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            file.delete();
                            new File(savePath + "/movieheaven.mp4").delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                Log.d("ffmpeg", message);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // onFinish also follows onFailure; only after a successful merge does it set the
                // result to the merged mp4 and report COMPLETED.
                if (status == DownloadStatus.MERGE_FAILED) {
                    return;
                }
                // After a successful merge every other file in the directory, including the
                // pieces, the playlists and mark.txt, is deleted on the handler's thread.
                saveFilePath = savePath + "/movieheaven.mp4";
                statusChange(DownloadStatus.COMPLETED);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        File fp = new File(savePath);
                        try {
                            File[] files = fp.listFiles();

                            for (File f : files) {
                                if (!f.getAbsolutePath().endsWith("movieheaven.mp4")) {
                                    f.delete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * "#.0" with US symbols gives one decimal and a dot, so Float.parseFloat can read the result
     * in any locale.
     */
    DecimalFormat format = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Runs the file deletions posted by the FFmpeg callbacks.
     */
    Handler handler = new Handler(Daemon.looper());
    float oldProgress = 0f;
    long oldTime = 0;

    /**
     * The listener is static, so setting it replaces the one used by every task.
     */
    public static void setDownloadEventChangeListener(DownloadEventChangeListener downloadEventChangeListener) {
        ThunderTask.downloadEventChangeListener = downloadEventChangeListener;
    }

    interface DownloadEventChangeListener {
        void change(DownloadEvent e);
    }

    /**
     * Bytes received per second by the whole app since the previous call, from TrafficStats for
     * its uid. For example 2,000,000 bytes over 1000 ms gives 2,000,000 per second, which is then
     * formatted by convertFileSize.
     */
    private String rate() {
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        long speed = nowTimeStamp - lastTimeStamp != 0
                ? (nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp) : 0;

        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        return StringUtils.convertFileSize(speed);
    }

    /**
     * Returns 0 where the device does not support per-uid counters.
     */
    private long getTotalRxBytes() {
        long received = TrafficStats.getUidRxBytes(MyApplication.app().getApplicationInfo().uid);
        return received == TrafficStats.UNSUPPORTED ? 0 : received;
    }
}
