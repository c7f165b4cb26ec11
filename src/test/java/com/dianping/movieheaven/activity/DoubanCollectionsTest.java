package com.dianping.movieheaven.activity;

import static com.selnedor.xiaokanba.Screens.open;
import static com.selnedor.xiaokanba.Screens.settle;
import static com.selnedor.xiaokanba.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.selnedor.xiaokanba.retrofit.RetrofitUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DoubanCollectionsTest {

    /**
     * Every test points Retrofit at a fresh stub server before any screen is built.
     */
    @Before
    public void pointAtStandIn() throws Exception {
        RetrofitUtil.HOST = StubServer.start().apiHost();
    }

    /**
     * Builds the screen, then settles for 1000 so the rows from the stub server are bound before
     * the checks read them.
     */
    private static <T extends TempletActivity> T started(Class<T> screen) throws InterruptedException {
        T activity = Robolectric.setupActivity(screen);
        settle(1000);
        return activity;
    }

    /** Checks the title, the row count and the texts, taps row {@code tap} and returns what it started. */
    private Intent check(TempletActivity activity, String title, int rows, int tap, String... texts) {
        assertEquals(title, activity.getToolbar().getTitle().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(com.dalvolor.base.R.id.base_list_recyclerview);
        // The count includes any ad rows as well as data rows.
        assertEquals(rows, list.getAdapter().getItemCount());
        List<String> shown = shown(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
        // getChildAt indexes laid-out children, so tap must be a row that is on screen.
        list.getChildAt(tap).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void collectionsListAndOpenOne() throws Exception {
        // Row 1 is the second collection, whose link carries id 12.
        Intent next = check(started(AllDouBanListActivity.class), "影集", 2, 1,
                "星空与迷雾", "科幻与悬疑，一部电影一部剧", "家长里短");
        assertEquals(DoubanListDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getData().getQueryParameter("id"));
    }

    @Test
    public void collectionListsItsSubjectsUnderItsScreenTitle() throws Exception {
        // Opened by its link, since the screen reads the id from the link's query.
        Intent next = check(open(DoubanListDetailActivity.class, "xxkb://douban_list_detail?id=11"), "影集", 2, 0,
                "星海旅人", "8.4", "导演:林舟\n主演:周映川 白若溪", "雾港谜案", "暂无评分");
        // The title goes into the link Uri-encoded.
        assertEquals("xxkb://main_subject?id=1001&title=" + Uri.encode("星海旅人"), next.getDataString());
    }

    @Test
    public void topicsListAndOpenOne() throws Exception {
        Intent next = check(started(AllTopicListActivity.class), "影视", 2, 1,
                "看哭你的家庭故事", "一个人看的夜片", "适合深夜独自看完");
        assertEquals(DoubanTopicItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("22", next.getData().getQueryParameter("id"));
        // The topic title rides in the link, so the next screen can use it as its title without a
        // request.
        assertEquals("一个人看的夜片", next.getData().getQueryParameter("topicTitle"));
    }

    @Test
    public void topicListsItsSubjectsUnderItsTitle() throws Exception {
        // three subjects, then no ad row (one comes only after four)
        Intent next = check(open(DoubanTopicItemActivity.class, "xxkb://douban_topic_item?id=22&topicTitle=一个人看的夜片"), "一个人看的夜片", 3, 1,
                "雾港谜案", "星海旅人", "老街茶馆");
        assertEquals("xxkb://main_subject?id=1001&title=" + Uri.encode("星海旅人"), next.getDataString());
    }
}
