package com.dianping.movieheaven.activity;

import static com.selnedor.xiaokanba.Screens.closeAll;
import static com.selnedor.xiaokanba.Screens.freshProxy;
import static com.selnedor.xiaokanba.Screens.network;
import static com.selnedor.xiaokanba.Screens.open;
import static com.selnedor.xiaokanba.Screens.settle;
import static com.selnedor.xiaokanba.Screens.untilPlaying;
import static com.selnedor.xiaokanba.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvolor.base.widget.FlowLayout;
import com.dianping.movieheaven.model.DownloadVideoModel;
import com.dianping.movieheaven.model.HistoryVideoModel;
import com.dianping.movieheaven.model.HistoryVideoModelDao;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.dianping.movieheaven.view.NewMovieVideoView;
import com.selnedor.xiaokanba.MyApplication;
import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.shehabic.droppy.DroppyMenuPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MovieInfoDetailActivityTest {

    private StubServer server;
    private HistoryVideoModelDao history;

    /**
     * Wi-Fi is set before each screen opens, so no data-usage dialog appears. The mobile-data test
     * changes this on its own.
     */
    @Before
    public void onWifi() throws Exception {
        server = StubServer.start();
        RetrofitUtil.HOST = server.apiHost();
        network(ConnectivityManager.TYPE_WIFI);
        freshProxy();
        history = MyApplication.app().getDaoSession().getHistoryVideoModelDao();
    }

    @After
    public void closeScreens() {
        // Close the screens so players and polls do not run into the next test.
        closeAll();
    }

    private static NewMovieVideoView player(MovieInfoDetailActivity activity) {
        return (NewMovieVideoView) activity.findViewById(R.id.activity_videoplay_view);
    }

    /**
     * Expects a plain colour background. Any other drawable throws ClassCastException.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void waitUntilPlaying(MovieInfoDetailActivity activity) throws InterruptedException {
        untilPlaying(player(activity));
        assertTrue("the episode plays", player(activity).getVideoView().isPlaying());
    }

    @Test
    public void playsThroughTheProxyKeepsHistoryAndMovesToTheNextEpisode() throws Exception {
        MovieInfoDetailActivity activity = open(MovieInfoDetailActivity.class, "xxkb://movie_info?movieId=2");
        waitUntilPlaying(activity);
        assertTrue(shown(activity.getWindow().getDecorView()).contains("共3集"));
        LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.fragment_video_detail_videos);
        // The accent marks the playing episode: the first button has it and the second does not.
        int accent = activity.getResources().getColor(com.dalvolor.base.R.color.colorAccent);
        assertEquals(accent, color(buttons.getChildAt(0)));
        assertTrue(accent != color(buttons.getChildAt(1)));
        // A hit on movie 2, source m3u8, episode 1 shows the stream was fetched through the proxy,
        // not read directly.
        assertTrue("the proxy asked the play server", server.hits("/play/2/m3u8/1/MoviePlay.m3u8") > 0);
        // The stub stream is three one-second segments, so 3000 ms.
        assertEquals(3000, player(activity).getVideoView().getDuration());

        // The row id is the movieId. Vid 21 is the first episode.
        HistoryVideoModel row = history.loadByRowId(2);
        assertEquals(21, row.getVid());
        assertEquals("m3u8", row.getSt());
        assertEquals("高清线路", row.getSn());
        // Poll up to 40 × 100 ms = 4 s for a saved position, instead of one fixed sleep.
        for (int i = 0; i < 40 && history.loadByRowId(2).getPosition() == 0; i++) {
            settle(100);
        }
        assertTrue("the position is kept", history.loadByRowId(2).getPosition() > 0);

        // Another 4 s at most for the 3000 ms episode to end and episode 22 to start.
        for (int i = 0; i < 40 && history.loadByRowId(2).getVid() != 22; i++) {
            settle(100);
        }
        assertEquals("已为您自动播放下一集", ShadowToast.getTextOfLatestToast());
        assertEquals(22, history.loadByRowId(2).getVid());
        assertEquals(accent, color(buttons.getChildAt(1)));
    }

    @Test
    public void aBaiduSourcePlaysOnlyWithABoundAccount() throws Exception {
        // Without the cookie the bind screen saves, a Baidu source cannot play. Poll up to 5 s for
        // the failure toast.
        PreferenceManager.getInstance().remove("baiducookie");
        MovieInfoDetailActivity unbound = open(MovieInfoDetailActivity.class, "xxkb://movie_info?movieId=5");
        for (int i = 0; i < 50 && !"播放失败...".equals(ShadowToast.getTextOfLatestToast()); i++) {
            settle(100);
        }
        assertEquals("播放失败...", ShadowToast.getTextOfLatestToast());
        // Finish the failed screen before opening a second one for the same movie.
        unbound.finish();

        // The same key and value the bind screen writes after login.
        PreferenceManager.getInstance().saveString("baiducookie", "BDUSS=u1s2");
        MovieInfoDetailActivity bound = open(MovieInfoDetailActivity.class, "xxkb://movie_info?movieId=5");
        waitUntilPlaying(bound);
        assertEquals("the stand-in's three one-second segments", 3000, player(bound).getVideoView().getDuration());
    }

    @Test
    public void resumesOnlyTheSameEpisode() throws Exception {
        // The row names episode 22 of movie 2 at 1500 ms, so playback resumes there.
        history.insertOrReplace(new HistoryVideoModel("", 22, 2, null, 1500, false, false, 3000, "", "", null, 1L, true, false, "m3u8", "高清线路"));
        MovieInfoDetailActivity same = open(MovieInfoDetailActivity.class, "xxkb://movie_info?movieId=2");
        waitUntilPlaying(same);
        assertTrue(player(same).getVideoView().getCurrentPosition() >= 1500);
        same.finish();

        // Vid 99 is no episode of movie 2, so its 1500 ms is ignored and playback starts from the
        // beginning.
        history.insertOrReplace(new HistoryVideoModel("", 99, 2, null, 1500, false, false, 3000, "", "", null, 1L, true, false, "m3u8", "高清线路"));
        MovieInfoDetailActivity other = open(MovieInfoDetailActivity.class, "xxkb://movie_info?movieId=2");
        waitUntilPlaying(other);
        assertTrue(player(other).getVideoView().getCurrentPosition() < 1500);
    }

    @Test
    public void aLostSourceIsClearedAndAMovieWithoutSourcesCloses() throws Exception {
        // The row's source name is one that movie 4 does not offer.
        history.insertOrReplace(new HistoryVideoModel("", 41, 4, null, 0, false, false, 0, "", "", null, 1L, true, false, "m3u8", "旧线路"));
        MovieInfoDetailActivity lost = open(MovieInfoDetailActivity.class, "xxkb://movie_info?movieId=4");
        // The lost source name is cleared to "".
        assertEquals("", history.loadByRowId(4).getSn());
        assertEquals("未找到资源。", ShadowToast.getTextOfLatestToast());
        assertTrue(lost.isFinishing());
        // Two toasts in all; the last one is the no-sources message.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void sourceMenuReloadsTheEpisodes() throws Exception {
        MovieInfoDetailActivity activity = open(MovieInfoDetailActivity.class, "xxkb://movie_info?movieId=2");
        // Open the episode grid first, so the test can check below that a source change closes it.
        activity.findViewById(R.id.fragment_video_detail_videocount).performClick();
        activity.findViewById(R.id.activity_videoplay_drop_down).performClick();
        // The popup is held in a private field. Renaming menuPopup breaks this test.
        Field field = MovieInfoDetailActivity.class.getDeclaredField("menuPopup");
        field.setAccessible(true);
        ViewGroup menu = (ViewGroup) ((DroppyMenuPopup) field.get(activity)).getMenuView();
        // Item 1 is the second source in the menu.
        findItems(menu).get(1).performClick();
        settle(800);
        assertTrue(server.hits("/newmovie/api/videosource") > 0);
        assertTrue(shown(activity.getWindow().getDecorView()).contains("共2集"));
        assertEquals("the grid of the old episodes closed", View.GONE, activity.findViewById(R.id.videos_info).getVisibility());
    }

    /**
     * Collects clickable views depth-first, in layout order. It does not look inside a clickable
     * view, so each menu item counts once.
     */
    private static List<View> findItems(ViewGroup menu) {
        List<View> items = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child.isClickable()) {
                items.add(child);
            } else if (child instanceof ViewGroup) {
                items.addAll(findItems((ViewGroup) child));
            }
        }
        return items;
    }

    @Test
    public void mobileDataAsksFirstAndCancelCloses() throws Exception {
        // Switch to mobile data before opening, so the screen asks before it plays.
        network(ConnectivityManager.TYPE_MOBILE);
        MovieInfoDetailActivity activity = open(MovieInfoDetailActivity.class, "xxkb://movie_info?movieId=3");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown(dialog.getView()).contains("使用数据流量观看视频会消耗大量流量,是否继续观看"));
        // Nothing plays while the question is open.
        assertEquals(false, player(activity).getVideoView().isPlaying());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadSheetMarksQueuedEpisodesAndQueuesATappedOne() throws Exception {
        // Episode 2 is queued beforehand, using the same URL form the sheet builds from the
        // server's base URL.
        DownloadVideoModel queued = new DownloadVideoModel();
        queued.setDownloadUrl(server.baseUrl() + "play/2/m3u8/2/MoviePlay.m3u8");
        MyApplication.app().getDaoSession().getDownloadVideoModelDao().insert(queued);
        MovieInfoDetailActivity activity = open(MovieInfoDetailActivity.class, "xxkb://movie_info?movieId=2");
        activity.findViewById(R.id.activity_videoplay_download).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        FlowLayout episodes = (FlowLayout) sheet.findViewById(R.id.videos_info_flowlayout);
        int accent = activity.getResources().getColor(com.dalvolor.base.R.color.colorAccent);
        Button first = (Button) episodes.getChildAt(0).findViewById(R.id.button);
        assertTrue(accent != color(first));
        // An episode already queued shows the accent.
        assertEquals(accent, color(episodes.getChildAt(1).findViewById(R.id.button)));
        // Tapping an unqueued episode queues it: one row becomes two, and episode 1 counts as
        // downloaded.
        first.performClick();
        assertEquals(accent, color(first));
        assertEquals(2, MyApplication.app().getDaoSession().getDownloadVideoModelDao().loadAll().size());
        assertTrue(MyApplication.app().getDownloadMovieService().isDownloaded(server.baseUrl() + "play/2/m3u8/1/MoviePlay.m3u8"));
    }
}
