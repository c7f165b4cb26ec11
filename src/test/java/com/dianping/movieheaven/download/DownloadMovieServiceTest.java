package com.dianping.movieheaven.download;

import static com.selnedor.xiaokanba.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.dianping.movieheaven.Constant;
import com.dianping.movieheaven.busEvent.BusProvider;
import com.dianping.movieheaven.busEvent.DownloadStatusChangeEvent;
import com.dianping.movieheaven.model.DownloadVideoModel;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.selnedor.xiaokanba.MyApplication;
import com.selnedor.xiaokanba.Screens;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import standin.StubServer;

/**
 * Downloads run on real threads against StubServer, so the tests poll the model status with settle
 * instead of asserting at once.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadMovieServiceTest {

    private StubServer server;
    private DownloadMovieService service;
    private int events;

    /**
     * Counts every status event while registered in startService, so that progress reports can be
     * checked.
     */
    @Subscribe
    public void onStatus(DownloadStatusChangeEvent event) {
        events++;
    }


    /**
     * Sets the active network and broadcasts the change, as the network receiver would see it on a
     * device.
     */
    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        MyApplication.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Robolectric keeps statics between tests: the service and manager start anew for each. */
    @Before
    public void startService() throws Exception {
        server = StubServer.start();
        // Runs before the getter so this test gets a new service, and Wi-Fi is set before
        // onCreate.
        Screens.freshDownloadService();
        network(ConnectivityManager.TYPE_WIFI);
        service = MyApplication.app().getDownloadMovieService();
        service.onCreate();
        BusProvider.getInstance().register(this);
    }

    @After
    public void stopService() {
        // The bus outlives the test, so this instance is unregistered each time.
        BusProvider.getInstance().unregister(this);
        service.onDestroy();
    }

    /**
     * The row is inserted before the service gets it, so the model has an id for later loadByRowId
     * checks.
     */
    private DownloadVideoModel add(String url) {
        DownloadVideoModel model = new DownloadVideoModel();
        model.setDownloadUrl(url);
        model.setMovieName("长河远山 第1集");
        MyApplication.app().getDaoSession().getDownloadVideoModelDao().insert(model);
        service.addDownload(model);
        return model;
    }

    /**
     * Polls up to 100 × 100 ms = 10 s. In these tests, 3 is reached on completion, 2 after
     * stopDownload, 4 in the error cases and 8 after a failed merge.
     */
    private static void waitFor(DownloadVideoModel model, int status) throws InterruptedException {
        for (int i = 0; i < 100 && model.getStatus() != status; i++) {
            settle(100);
        }
        assertEquals(status, model.getStatus());
    }

    /**
     * Total requests for the three pieces; an unchanged sum means no piece was fetched.
     */
    private int pieceHits() {
        return server.hits("/media/seg0.ts") + server.hits("/media/seg1.ts") + server.hits("/media/seg2.ts");
    }

    @Test
    public void hlsDownloadEndsCompletedWithPlaylistMarksAndRow() throws Exception {
        DownloadVideoModel model = add(server.baseUrl() + "play/2/m3u8/1/MoviePlay.m3u8");
        waitFor(model, 3);
        assertTrue(model.isComplete());
        assertEquals(100f, model.getCompletePercent(), 0f);
        assertTrue("progress was reported", events > 1);
        File playlist = new File(model.getSavePath());
        assertEquals("movieheaven.m3u8", playlist.getName());
        String local = new String(Files.readAllBytes(playlist.toPath()), StandardCharsets.UTF_8);
        assertEquals(3, local.split("file://" + playlist.getParent() + "/").length - 1);
        // One line per finished piece; resuming skips the pieces listed here.
        assertEquals(3, Files.readAllLines(new File(playlist.getParent(), "mark.txt").toPath()).size());
        // 5 files: the playlist, mark.txt and the three pieces.
        assertEquals(5, playlist.getParentFile().list().length);
        DownloadVideoModel row = MyApplication.app().getDaoSession().getDownloadVideoModelDao().loadByRowId(model.getId());
        assertTrue(row.isComplete());
        assertEquals(model.getSavePath(), row.getSavePath());
        assertTrue(service.getFinishDownload().contains(model));
        assertFalse(service.getDownloadMovies().contains(model));

        int hits = pieceHits();
        // Resuming a finished download must fetch nothing, because all 3 pieces are marked.
        service.resumeDownload(model);
        settle(1500);
        assertEquals("every piece is in mark.txt: none is fetched again", hits, pieceHits());

        service.deleteDownload(model);
        settle(500);
        // The folder may remain only if it is empty.
        assertFalse(playlist.getParentFile().exists() && playlist.getParentFile().list().length > 0);
        // The saved state in new_download, keyed by download URL, must be removed too.
        assertFalse(MyApplication.app().getSharedPreferences("new_download", Context.MODE_PRIVATE).contains(model.getDownloadUrl()));
        assertEquals(0, MyApplication.app().getDaoSession().getDownloadVideoModelDao().loadAll().size());
        assertFalse(service.getFinishDownload().contains(model));
    }

    @Test
    public void piecesAreMergedWhenMergingIsAllowed() throws Exception {
        // Saved before add so the service sees merging as allowed; reset in finally because
        // preferences outlive the test.
        PreferenceManager.getInstance().saveBoolean("allowMerge", true);
        try {
            DownloadVideoModel model = add(server.baseUrl() + "play/2/js/1/MoviePlay.m3u8");
            waitFor(model, 3);
            File merged = new File(model.getSavePath());
            assertEquals("movieheaven.mp4", merged.getName());
            settle(300);
            assertTrue(merged.length() > 0);
            assertEquals("the pieces and lists are gone", 1, merged.getParentFile().list().length);
        } finally {
            PreferenceManager.getInstance().saveBoolean("allowMerge", false);
        }
    }

    @Test
    public void aFailedMergeStaysFailedAndKeepsItsPieces() throws Exception {
        PreferenceManager.getInstance().saveBoolean("allowMerge", true);
        try {
            // The merge of these pieces fails, so the download ends in status 8.
            DownloadVideoModel model = add(server.baseUrl() + "data/notvideo.m3u8");
            waitFor(model, 8);
            settle(300);
            // The extra settle checks that nothing later turns the failure into completion.
            assertEquals("not reported finished after the failure", 8, model.getStatus());
            assertFalse(MyApplication.app().getDaoSession().getDownloadVideoModelDao().loadByRowId(model.getId()).isComplete());
            // The saved state under the URL gives the playlist path, and its folder must still
            // hold both .ts pieces.
            String list = JSON.parseObject(MyApplication.app().getSharedPreferences("new_download", Context.MODE_PRIVATE)
                    .getString(model.getDownloadUrl(), "{}")).getString("saveFile");
            assertEquals(2, new File(list).getParentFile().list((dir, name) -> name.endsWith(".ts")).length);
        } finally {
            PreferenceManager.getInstance().saveBoolean("allowMerge", false);
        }
    }

    @Test
    public void directLinkIsOnePiece() throws Exception {
        // A redirect to a single file is saved whole as one .mp4, the same length as the served
        // file.
        DownloadVideoModel model = add(server.baseUrl() + "play/1/redirect/1/MoviePlay.m3u8");
        waitFor(model, 3);
        assertTrue(model.getSavePath().endsWith(".mp4"));
        assertEquals(new File("stubs/server/data/media/movie.mp4").length(), new File(model.getSavePath()).length());
    }

    @Test
    public void stoppedDownloadPausesAndResumes() throws Exception {
        DownloadVideoModel model = add(server.baseUrl() + "play/2/m3u8/2/MoviePlay.m3u8");
        // Waits for status 1 so that stopDownload reaches a download that is under way.
        waitFor(model, 1);
        service.stopDownload(model.getDownloadUrl());
        waitFor(model, 2);
        assertFalse(model.isComplete());
        service.resumeDownload(model);
        waitFor(model, 3);
        assertTrue(model.isComplete());
    }

    @Test
    public void unreadableAnswerEndsInError() throws Exception {
        DownloadVideoModel model = add(server.baseUrl() + "data/query.js");
        waitFor(model, 4);
        assertFalse(model.isComplete());
    }

    @Test
    public void failingPiecesEndInErrorAndFreeTheQueue() throws Exception {
        // The broken download is queued first; the next one must still complete after it ends in
        // error.
        DownloadVideoModel broken = add(server.baseUrl() + "data/gone.m3u8");
        DownloadVideoModel next = add(server.baseUrl() + "play/2/m3u8/1/MoviePlay.m3u8");
        waitFor(broken, 4);
        waitFor(next, 3);
    }

    @Test
    public void mobileDataDownloadsWhenItIsAllowed() throws Exception {
        // Allowed before the switch to mobile data, so the download can start at once.
        PreferenceManager.getInstance().saveBoolean(Constant.PREF_ALLOW_GPRS, true);
        try {
            network(ConnectivityManager.TYPE_MOBILE);
            waitFor(add(server.baseUrl() + "play/1/m3u8/1/MoviePlay.m3u8"), 3);
        } finally {
            PreferenceManager.getInstance().saveBoolean(Constant.PREF_ALLOW_GPRS, false);
        }
    }

    @Test
    public void losingWifiStopsDownloadsAndItsReturnResumesThem() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        settle(200);
        // Confirms the setting is off, since preferences persist between tests.
        assertFalse(PreferenceManager.getInstance().getBooleanValue(Constant.PREF_ALLOW_GPRS, false));
        String url = server.baseUrl() + "play/3/m3u8/1/MoviePlay.m3u8";
        DownloadVideoModel model = add(url);
        settle(1500);
        // While on mobile data without permission, not even the playlist is requested.
        assertEquals("nothing runs on mobile data", 0, server.hits("/play/3/m3u8/1/MoviePlay.m3u8"));

        network(ConnectivityManager.TYPE_WIFI);
        waitFor(model, 3);
        List<DownloadVideoModel> finished = service.getFinishDownload();
        assertTrue(finished.contains(model));
    }

    @Test
    public void aQuickLossAndReturnOfWifiLeavesOneWorker() throws Exception {
        DownloadManager manager = DownloadManager.getInstance(MyApplication.app());
        Field worker = DownloadManager.class.getDeclaredField("downloadThread");
        worker.setAccessible(true);
        Thread first = (Thread) worker.get(manager);
        // Waits up to 50 × 20 ms = 1 s for the first worker to block before it is stopped.
        for (int i = 0; i < 50 && first.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(20);
        }
        // What the network receiver does when Wi-Fi goes and comes back at once.
        manager.stopDownloadManager();
        manager.startDownloadManager();
        // A new worker thread replaces the stopped one.
        assertTrue(worker.get(manager) != first);
        // The old worker must end within 2 s instead of running beside the new one.
        first.join(2000);
        assertFalse("the stopped worker has ended", first.isAlive());
    }

    @Test
    public void progressIsReportedWhereTheDecimalSeparatorIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        // GERMANY writes decimals with a comma; the locale is restored in finally because the
        // default is process-wide.
        Locale.setDefault(Locale.GERMANY);
        try {
            waitFor(add(server.baseUrl() + "play/2/m3u8/1/MoviePlay.m3u8"), 3);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
