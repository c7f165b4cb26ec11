package com.dianping.movieheaven.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnedor.xiaokanba.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {

    @Test
    public void historyRowRoundTripsKeyedByMovie() {
        HistoryVideoModelDao dao = MyApplication.app().getDaoSession().getHistoryVideoModelDao();
        // The third argument, 2L, is the row key; loadByRowId(2) reads the row back by it.
        HistoryVideoModel history = new HistoryVideoModel("img", 22, 2L, "topic", 61000L, false, false, 2700000L,
                "电视剧", "长河远山第2集", "/sdcard/a.mp4", 1700000000000L, true, false, "m3u8", "高清线路");
        dao.insertOrReplace(history);
        // Clears the session's cache of loaded objects, so the load below reads the database
        // instead of returning the object just inserted.
        MyApplication.app().getDaoSession().clear();

        HistoryVideoModel read = dao.loadByRowId(2);
        assertEquals("img", read.getUrl());
        assertEquals(22, read.getVid());
        assertEquals(61000L, read.getPosition());
        assertEquals(2700000L, read.getDurationTime());
        assertEquals("长河远山第2集", read.getName());
        assertEquals(1700000000000L, read.getPlayTime());
        assertTrue(read.getIsAlbun());
        assertEquals("m3u8", read.getSt());
        assertEquals("高清线路", read.getSn());

        read.setLocal(true);
        read.setComplete(true);
        // An empty string is stored and read back as "", not as null.
        read.setSn("");
        dao.update(read);
        HistoryVideoModel updated = dao.loadByRowId(2);
        assertTrue(updated.isLocal());
        assertTrue(updated.getIsComplete());
        assertEquals("", updated.getSn());
        // Only key 2 exists, so loading any other key gives null.
        assertNull(dao.loadByRowId(3));
    }

    @Test
    public void downloadRowsAreFoundByUrlAndState() {
        DownloadVideoModelDao dao = MyApplication.app().getDaoSession().getDownloadVideoModelDao();
        DownloadVideoModel first = new DownloadVideoModel();
        first.setDownloadUrl("http://127.0.0.1/play/2/m3u8/1/MoviePlay.m3u8");
        first.setMovieId("2");
        first.setMovieName("长河远山 第1集");
        first.setCompletePercent(0f);
        dao.insert(first);
        DownloadVideoModel second = new DownloadVideoModel();
        second.setDownloadUrl("http://127.0.0.1/play/2/m3u8/2/MoviePlay.m3u8");
        // A row with only a URL set still inserts.
        dao.insert(second);

        List<DownloadVideoModel> byUrl = dao.queryBuilder().where(DownloadVideoModelDao.Properties.DownloadUrl.eq(first.getDownloadUrl())).build().list();
        assertEquals(1, byUrl.size());
        assertEquals("长河远山 第1集", byUrl.get(0).getMovieName());

        first.setComplete(true);
        first.setSavePath("/sdcard/movieheaven.m3u8");
        first.setCompletePercent(100f);
        dao.update(first);
        // Cleared again so the query returns the updated columns as stored, not the objects held
        // in memory.
        MyApplication.app().getDaoSession().clear();
        List<DownloadVideoModel> done = dao.queryBuilder().where(DownloadVideoModelDao.Properties.IsComplete.eq(true)).build().list();
        assertEquals(1, done.size());
        assertEquals("/sdcard/movieheaven.m3u8", done.get(0).getSavePath());
        assertEquals(100f, done.get(0).getCompletePercent(), 0f);
        // The second row was never marked complete, so it counts as incomplete.
        assertEquals(1, dao.queryBuilder().where(DownloadVideoModelDao.Properties.IsComplete.eq(false)).build().list().size());

        dao.delete(done.get(0));
        // The delete removes exactly the one row.
        assertEquals(1, dao.loadAll().size());
    }
}
