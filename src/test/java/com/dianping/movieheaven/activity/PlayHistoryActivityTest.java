package com.dianping.movieheaven.activity;

import static com.selnedor.xiaokanba.Screens.settle;
import static com.selnedor.xiaokanba.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.dianping.movieheaven.R;
import com.dianping.movieheaven.model.HistoryVideoModel;
import com.dianping.movieheaven.model.HistoryVideoModelDao;
import com.selnedor.xiaokanba.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayHistoryActivityTest {

    @Test
    public void listsNewestFirstOpensEachRowAndDeletesOne() throws Exception {
        HistoryVideoModelDao history = MyApplication.app().getDaoSession().getHistoryVideoModelDao();
        // The rows differ in the 1000L/3000L/2000L field, which orders the list: vid 22 first,
        // then 3, then 11.
        history.insertOrReplace(new HistoryVideoModel("", 11, 1, null, 1500, false, false, 3000, "", "星海旅人高清", null, 1000L, true, false, "m3u8", "高清线路"));
        history.insertOrReplace(new HistoryVideoModel("", 22, 2, null, 65000, false, false, 3723000, "", "长河远山第2集", null, 3000L, true, false, "m3u8", "高清线路"));
        // The local row has a file path and no source type or name, and is listed as 本地.
        history.insertOrReplace(new HistoryVideoModel("", 3, 3, null, 0, true, false, 3000, "", "老街茶馆", "/movies/3/movieheaven.mp4", 2000L, false, false, null, null));

        PlayHistoryActivity activity = Robolectric.setupActivity(PlayHistoryActivity.class);
        settle(300);
        assertEquals("播放记录", activity.getToolbar().getTitle().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(com.dalvolor.base.R.id.base_list_recyclerview);
        // The position 65000 ms shows as 01:05 and the length 3723000 ms as 01:02:03; 1500 ms
        // rounds down to 00:01.
        assertEquals(Arrays.asList("长河远山第2集", "观看至 01:05 / 01:02:03", "在线", "老街茶馆", "观看至 00:00 / 00:03", "本地",
                "星海旅人高清", "观看至 00:01 / 00:03", "在线"), shown(list));

        // An online row opens the movie page by movieId; the local row opens localplay with its
        // path and name.
        list.getChildAt(0).performClick();
        assertEquals("xxkb://movie_info?movieId=2", shadowOf(activity).getNextStartedActivity().getDataString());
        list.getChildAt(1).performClick();
        Uri local = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("localplay", local.getHost());
        assertEquals("3", local.getQueryParameter("aid"));
        assertEquals("/movies/3/movieheaven.mp4", local.getQueryParameter("path"));
        assertEquals("老街茶馆", local.getQueryParameter("name"));

        // The third row is the oldest, which is also the first one inserted, so row id 1 must be
        // gone.
        list.getChildAt(2).findViewById(R.id.item_history_iv_delete).performClick();
        settle(100);
        assertEquals(2, list.getAdapter().getItemCount());
        assertNull(history.loadByRowId(1));
    }
}
