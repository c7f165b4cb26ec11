package com.dianping.movieheaven.fragment.v2;

import static com.selnedor.xiaokanba.Screens.closeAll;
import static com.selnedor.xiaokanba.Screens.open;
import static com.selnedor.xiaokanba.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.dianping.movieheaven.activity.DownloadListActivity;
import com.dianping.movieheaven.download.DownloadMovieService;
import com.dianping.movieheaven.model.DownloadVideoModel;
import com.selnedor.xiaokanba.MyApplication;
import com.selnedor.xiaokanba.Screens;
import com.selnedor.xiaokanba.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

    private DownloadMovieService service;
    /** Takes connections and never answers, so that a download of it keeps running. */
    private ServerSocket silent;
    private DownloadVideoModel first;
    private DownloadVideoModel second;
    private DownloadVideoModel running;


    private static DownloadVideoModel row(String movieId, String name, boolean complete, String url) {
        DownloadVideoModel model = new DownloadVideoModel();
        model.setMovieId(movieId);
        model.setMovieName(name);
        model.setComplete(complete);
        model.setDownloadUrl(url);
        model.setSavePath("/downloads/" + movieId + "/movieheaven.mp4");
        MyApplication.app().getDaoSession().getDownloadVideoModelDao().insert(model);
        return model;
    }

    /** The service reads the rows when it starts; Robolectric keeps its statics between tests. */
    @Before
    public void startService() throws Exception {
        // The old service and its manager are dropped before any row is inserted, so the onCreate
        // below starts a fresh service that reads these three rows.
        Screens.freshDownloadService();
        first = row("1", "星海旅人 正片", true, "http://127.0.0.2:1/a");
        second = row("2", "长河远山 第1集", true, "http://127.0.0.2:1/b");
        // Port 0 takes any free port. The socket is bound to loopback only; its backlog of 50
        // queues connections that are never answered.
        silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // This row shares movie id "2" with the finished second row, so the filter aid=2 depends
        // on finish to pick between them.
        running = row("2", "长河远山 第2集", false, "http://127.0.0.1:" + silent.getLocalPort() + "/c");
        service = MyApplication.app().getDownloadMovieService();
        // Called only after the inserts, because the service reads its rows when it starts.
        service.onCreate();
    }

    @After
    public void stopService() throws Exception {
        // Screens are closed before the service stops, and the silent socket is closed last.
        closeAll();
        service.onDestroy();
        silent.close();
    }

    private static RecyclerView list(String link) throws InterruptedException {
        RecyclerView list = (RecyclerView) open(DownloadListActivity.class, link).findViewById(com.dalvolor.base.R.id.base_list_recyclerview);
        // Without a measure and layout pass the RecyclerView creates no child views, and
        // getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        return list;
    }

    @Test
    public void listsTheStateAskedForAndOnlyTheMovieGiven() throws Exception {
        // Two rows are complete, aid=2 keeps only the second, and the one incomplete row is the
        // running one.
        assertEquals(2, list("xxkb://downloads?finish=true").getAdapter().getItemCount());
        assertEquals(1, list("xxkb://downloads?finish=true&aid=2").getAdapter().getItemCount());
        assertEquals(1, list("xxkb://downloads?finish=false").getAdapter().getItemCount());
    }

    @Test
    public void rowsPlayPauseResumeAndDelete() throws Exception {
        DownloadListActivity finished = open(DownloadListActivity.class, "xxkb://downloads?finish=true&aid=1");
        RecyclerView done = (RecyclerView) finished.findViewById(com.dalvolor.base.R.id.base_list_recyclerview);
        done.measure(0, 0);
        done.layout(0, 0, 600, 1000);
        done.getChildAt(0).performClick();
        String link = shadowOf(finished).getNextStartedActivity().getDataString();
        // The save path is URL-encoded in the link: "/downloads/1/movieheaven.mp4" becomes
        // "%2Fdownloads%2F1%2Fmovieheaven.mp4".
        assertTrue(link, link.startsWith("xxkb://localplay?aid=1&vid=1&path=%2Fdownloads%2F1%2Fmovieheaven.mp4"));

        RecyclerView pending = list("xxkb://downloads?finish=false");
        // Here isDownloaded is true while the row is downloading: the incomplete row started with
        // the service, and a tap turns it false.
        assertTrue(service.isDownloaded(running.getDownloadUrl()));
        pending.getChildAt(0).performClick();
        assertFalse("a running row pauses", service.isDownloaded(running.getDownloadUrl()));
        // Lets posted work run before the second tap, such as Butter Knife re-enabling clicks;
        // otherwise that tap can be ignored.
        settle(100);
        pending.getChildAt(0).performClick();
        assertTrue("a paused row resumes", service.isDownloaded(running.getDownloadUrl()));

        RecyclerView secondList = list("xxkb://downloads?finish=true&aid=2");
        // A delete removes the row from the list, from the database and from the service's
        // finished list, leaving only the first row.
        secondList.getChildAt(0).findViewById(R.id.view_item_download_tv_delete).performClick();
        assertEquals(0, secondList.getAdapter().getItemCount());
        assertEquals(null, MyApplication.app().getDaoSession().getDownloadVideoModelDao().loadByRowId(second.getId()));
        assertEquals(1, service.getFinishDownload().size());
        assertEquals(first.getId(), service.getFinishDownload().get(0).getId());
    }
}
