package com.selnedor.xiaokanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.selnedor.xiaokanba.Screens.settle;
import static com.selnedor.xiaokanba.Screens.shown;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dalvolor.base.widget.FlowLayout;
import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheMovieAndTvFeed() throws Exception {
        RetrofitUtil.HOST = StubServer.start().apiHost();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle(1500);
        List<String> shown = shown(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("电影", "电视", "影院热映", "本周榜首：星海旅人",
                "星海旅人", "8.4", "为你推荐", "导演:林舟\n主演:周映川/白若溪", "口碑科幻新作", "热播新剧", "雾港谜案", "暂无评分")));
        assertTrue("the review item is skipped", shown.indexOf("为你推荐") > 0);

        FlowLayout posters = (FlowLayout) activity.findViewById(R.id.flowlayout);
        assertEquals(2, posters.getChildCount());
        // The first poster opens subject 1001; Uri.encode percent-encodes the title as UTF-8, so
        // the link holds no raw Chinese.
        posters.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("xxkb://main_subject?id=1001&title=" + Uri.encode("星海旅人"), next.getDataString());
    }
}
