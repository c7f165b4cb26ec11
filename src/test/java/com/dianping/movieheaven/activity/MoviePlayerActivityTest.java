package com.dianping.movieheaven.activity;

import static com.selnedor.xiaokanba.Screens.closeAll;
import static com.selnedor.xiaokanba.Screens.freshProxy;
import static com.selnedor.xiaokanba.Screens.network;
import static com.selnedor.xiaokanba.Screens.open;
import static com.selnedor.xiaokanba.Screens.settle;
import static com.selnedor.xiaokanba.Screens.untilPlaying;
import static com.selnedor.xiaokanba.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.view.WindowManager;

import com.dianping.movieheaven.model.RealmHistoryVideoModel;
import com.dianping.movieheaven.model.VideoSource;
import com.dianping.movieheaven.view.BaseVideoView;
import com.dianping.movieheaven.view.NewMovieVideoView;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import io.realm.Realm;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerActivityTest {

    private StubServer server;

    @Before
    public void onWifi() throws Exception {
        // Started anew for each test; its hit counts show which paths the player fetched.
        server = StubServer.start();
        // HOST is static, so each test points it at its own server before any API call is made.
        RetrofitUtil.HOST = server.apiHost();
        network(ConnectivityManager.TYPE_WIFI);
        freshProxy();
        // History rows are cleared so play() finds only the row it writes for aid 2.
        Realm.getDefaultInstance().beginTransaction();
        Realm.getDefaultInstance().delete(RealmHistoryVideoModel.class);
        Realm.getDefaultInstance().commitTransaction();
    }

    @After
    public void closeScreens() {
        closeAll();
    }

    /** The player on episode 2 of 长河远山 (vid 22), after a history row of the given episode at 1.5 s. */
    private static NewMovieVideoView play(int historyVid) throws Exception {
        Realm.getDefaultInstance().beginTransaction();
        RealmHistoryVideoModel row = Realm.getDefaultInstance().createObject(RealmHistoryVideoModel.class);
        row.setAid(2);
        row.setVid(historyVid);
        // 1500 ms is the 1.5 s that the resume checks compare against.
        row.setPosition(1500);
        Realm.getDefaultInstance().commitTransaction();
        // The source list comes from the same server the player uses, so the intent carries the
        // sources it would fetch.
        ArrayList<VideoSource> sources = new ArrayList<>(RetrofitUtil.getService().videosource(2, "高清线路", "m3u8").toBlocking().first().getBody());
        // Index 1 is the second source, which the title shows as 第2集 (vid 22).
        Uri link = new Uri.Builder().appendQueryParameter("index", "1").appendQueryParameter("title", "长河远山")
                .appendQueryParameter("st", "m3u8").appendQueryParameter("sn", "高清线路").appendQueryParameter("type", "电视剧").build();
        MoviePlayerActivity activity = open(MoviePlayerActivity.class, new Intent(Intent.ACTION_VIEW, link).putParcelableArrayListExtra("sources", sources));
        NewMovieVideoView player = activity.videoView;
        untilPlaying(player);
        assertTrue("the episode plays", player.getVideoView().isPlaying());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(shown(player).contains("长河远山 第2集"));
        return player;
    }

    @Test
    public void playsTheChosenEpisodeFromItsHistoryAndGoesOnToTheNext() throws Exception {
        NewMovieVideoView player = play(22);
        // At least 1500: the history row was for this same episode, vid 22, so playback resumed
        // from it.
        assertTrue("resumed", player.getVideoView().getCurrentPosition() >= 1500);
        assertTrue(server.hits("/play/2/m3u8/2/MoviePlay.m3u8") > 0);

        RealmHistoryVideoModel row = Realm.getDefaultInstance().where(RealmHistoryVideoModel.class).equalTo("aid", 2).findFirst();
        // Up to 40 × 100 ms = 4 s for the row to move on to vid 23; the loop depends on the
        // managed Realm row showing later writes.
        for (int i = 0; i < 40 && row.getVid() != 23; i++) {
            settle(100);
        }
        assertEquals("已为您自动播放下一集", ShadowToast.getTextOfLatestToast());
        assertEquals(23, row.getVid());
        assertTrue(shown(player).contains("长河远山 第3集"));
    }

    @Test
    public void anotherEpisodesHistoryStartsFromTheBeginning() throws Exception {
        // The history row is for vid 21, another episode, so its 1.5 s position is not applied.
        assertTrue(play(21).getVideoView().getCurrentPosition() < 1500);
    }

    @Test
    public void aClosedPlayerStopsTicking() throws Exception {
        NewMovieVideoView player = play(21);
        // Private handler fields read by reflection: renaming either in BaseVideoView breaks this
        // test.
        Field ticker = BaseVideoView.class.getDeclaredField("mHandler");
        ticker.setAccessible(true);
        Field hider = BaseVideoView.class.getDeclaredField("hideHandler");
        hider.setAccessible(true);
        // The checks run after the screen closes: a message still queued here would mean the view
        // keeps working.
        closeAll();
        assertFalse("no progress tick", ((Handler) ticker.get(player)).hasMessages(2));
        assertFalse("no pending hide", ((Handler) hider.get(player)).hasMessages(0));
    }
}
