package com.dianping.movieheaven.activity;

import static com.selnedor.xiaokanba.Screens.closeAll;
import static com.selnedor.xiaokanba.Screens.freshProxy;
import static com.selnedor.xiaokanba.Screens.open;
import static com.selnedor.xiaokanba.Screens.settle;
import static com.selnedor.xiaokanba.Screens.untilPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dianping.movieheaven.model.HistoryVideoModel;
import com.dianping.movieheaven.model.HistoryVideoModelDao;
import com.dianping.movieheaven.view.LocalVideoView;
import com.selnedor.xiaokanba.MyApplication;
import com.selnedor.xiaokanba.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoPlayActivityTest {

    private HistoryVideoModelDao history;
    private String file;

    /**
     * Each test plays its own copy of the stub movie from the app's external files directory.
     */
    @Before
    public void downloadedFile() throws Exception {
        freshProxy();
        history = MyApplication.app().getDaoSession().getHistoryVideoModelDao();
        File copy = File.createTempFile("movieheaven", ".mp4", MyApplication.app().getExternalFilesDir(null));
        // createTempFile has already made an empty file at this path. Without REPLACE_EXISTING the
        // copy would throw.
        Files.copy(new File("stubs/server/data/media/movie.mp4").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        file = copy.getPath();
    }

    /**
     * Close the screens so a player does not keep running into the next test.
     */
    @After
    public void closeScreens() {
        closeAll();
    }

    private static String link(int aid, int vid, String path) {
        // The path contains slashes, so it is encoded to stay a single query value.
        return "xxkb://localplay?aid=" + aid + "&vid=" + vid + "&path=" + Uri.encode(path) + "&name=" + Uri.encode("本地影片");
    }

    private static LocalVideoView player(LocalVideoPlayActivity activity) throws InterruptedException {
        LocalVideoView view = (LocalVideoView) activity.findViewById(R.id.activity_local_video_view);
        untilPlaying(view);
        return view;
    }

    @Test
    public void aFirstPlayMakesALocalRowThatCompletesAtTheEnd() throws Exception {
        LocalVideoView view = player(open(LocalVideoPlayActivity.class, link(7, 7, file)));
        assertTrue("played through the proxy", view.getVideoView().isPlaying());
        // The stub movie lasts 2000 ms, so a settle of 2500 below runs past its end.
        assertEquals(2000, view.getVideoView().getDuration());
        // The history row is looked up by the link's aid.
        HistoryVideoModel row = history.loadByRowId(7);
        assertTrue(row.isLocal());
        assertEquals(file, row.getPath());
        assertFalse(row.getIsComplete());
        settle(2500);
        assertTrue(history.loadByRowId(7).getIsComplete());
    }

    @Test
    public void anOnlineRowOfAnotherEpisodeTurnsLocalFromTheStart() throws Exception {
        // An online row for aid 8, at episode 81 and position 900.
        history.insertOrReplace(new HistoryVideoModel("", 81, 8, null, 900, false, false, 3000, "", "第1集", null, 1L, true, false, "m3u8", "高清线路"));
        player(open(LocalVideoPlayActivity.class, link(8, 8, file)));
        HistoryVideoModel row = history.loadByRowId(8);
        assertTrue(row.isLocal());
        assertEquals(8, row.getVid());
        assertEquals("本地影片", row.getName());
        // A different episode starts over instead of resuming at 900.
        assertTrue(row.getPosition() < 900);
    }

    @Test
    public void aPlayThatFailedIsNotMarkedComplete() throws Exception {
        // The row already points at the real file, but the link points at a missing one, so
        // playing fails.
        history.insertOrReplace(new HistoryVideoModel("", 9, 9, null, 0, true, false, 2000, "", "本地影片", file, 1L, false, false, null, null));
        LocalVideoPlayActivity activity = open(LocalVideoPlayActivity.class, link(9, 9, file + ".missing"));
        settle(1500);
        LocalVideoView view = (LocalVideoView) activity.findViewById(R.id.activity_local_video_view);
        assertFalse(view.getVideoView().isPlaying());
        // Call completion directly, as the player would at the end. A play that never started must
        // not flip isComplete.
        view.onCompletion(null);
        assertFalse(history.loadByRowId(9).getIsComplete());
    }
}
