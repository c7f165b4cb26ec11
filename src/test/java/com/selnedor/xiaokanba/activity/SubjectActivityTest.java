package com.selnedor.xiaokanba.activity;

import static com.selnedor.xiaokanba.Screens.open;
import static com.selnedor.xiaokanba.Screens.settle;
import static com.selnedor.xiaokanba.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SubjectActivityTest {

    private StubServer server;

    @Before
    public void pointAtStandIn() throws Exception {
        server = StubServer.start();
        RetrofitUtil.HOST = server.apiHost();
    }

    @Test
    public void subjectPageShowsTheSubject() throws Exception {
        SubjectActivity activity = open(SubjectActivity.class, "xxkb://main_subject?id=2001&title=长河远山");
        List<String> shown = shown(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("长河远山", "2022/大陆/剧情/家庭\n播出时间:2022-03-02(中国大陆)\n共40集/更新到第40集/单片时长:45分钟",
                "8.9", "96004人", "查看全部短评2条", "看哭了三次。", "查看全部影评1条", "一条河的五十年", "880有用", "雾港谜案", "许望", "唐晚")));
        assertEquals("长河远山", activity.getToolbar().getTitle().toString());

        activity.findViewById(R.id.frag_main_subject_tv_reviews_count).performClick();
        assertEquals("xxkb://douban_comment?id=2001&title=" + Uri.encode("长河远山"), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void failedLoadShowsTheErrorAndATapLoadsAgain() throws Exception {
        SubjectActivity activity = open(SubjectActivity.class, "xxkb://main_subject?id=0&title=x");
        View error = activity.findViewById(R.id.act_templet_empty_tv_msg);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Counted before the tap, so the check below sees a new request and not the first load.
        int asked = server.hits("/data/douban/subjects.json");
        activity.findViewById(R.id.templet_empty_view).performClick();
        settle(500);
        assertTrue("the subject is asked for again", server.hits("/data/douban/subjects.json") > asked);
        // Id 0 fails again, so the error stays.
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void resourceSheetListsFindsNothingOrFailsWithRetry() throws Exception {
        SubjectActivity found = open(SubjectActivity.class, "xxkb://main_subject?id=1001&title=星海旅人");
        found.findViewById(R.id.frag_main_subject_query_resources).performClick();
        settle(500);
        // getLatestDialog is the dialog shown last, so each sheet is read right after its own tap.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("星海旅人的在线资源", ((TextView) sheet.findViewById(R.id.view_dialog_query_resources_tv_title)).getText().toString());
        RecyclerView list = (RecyclerView) sheet.findViewById(R.id.view_dialog_query_resources_listview);
        assertEquals(1, list.getAdapter().getItemCount());
        // RecyclerView makes no child views until measured and laid out; without these two lines
        // getChildAt(0) is null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        assertEquals("xxkb://movie_info?movieId=1", shadowOf(found).getNextStartedActivity().getDataString());

        SubjectActivity none = open(SubjectActivity.class, "xxkb://main_subject?id=2002&title=雾港谜案");
        none.findViewById(R.id.frag_main_subject_query_resources).performClick();
        settle(500);
        TextView empty = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_query_resources_tv_empty);
        assertEquals("未找到相关资源\n点击重试", empty.getText().toString());

        // Nothing is expected to listen on port 9 here, so the resource query fails and the sheet
        // shows its error.
        RetrofitUtil.HOST = "http://127.0.0.1:9/newmovie/";
        SubjectActivity failing = open(SubjectActivity.class, "xxkb://main_subject?id=1001&title=星海旅人");
        failing.findViewById(R.id.frag_main_subject_query_resources).performClick();
        settle(500);
        Dialog failed = ShadowDialog.getLatestDialog();
        TextView message = (TextView) failed.findViewById(R.id.view_dialog_query_resources_tv_empty);
        assertEquals("查找资源失败\n点击重试", message.getText().toString());
        // Put back before the tap: the retry must use the host as it is then to find the one
        // resource.
        RetrofitUtil.HOST = server.apiHost();
        message.performClick();
        settle(500);
        // The message hides once the list has rows.
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(1, ((RecyclerView) failed.findViewById(R.id.view_dialog_query_resources_listview)).getAdapter().getItemCount());
    }

    @Test
    public void reviewAndShortCommentListsShowTheSubjectsRows() throws Exception {
        DoubanCommentActivity reviews = open(DoubanCommentActivity.class, "xxkb://douban_comment?id=1001&title=星海旅人");
        List<String> shown = shown(reviews.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("热门", "最新", "在航线尽头", "1024有用")));
        assertTrue("hot first", shown.indexOf("1024有用") < shown.indexOf("210有用"));
        // Three rows, the review total that RetrofitUtilTest also expects for 1001.
        assertEquals(3, ((RecyclerView) reviews.findViewById(com.dalvolor.base.R.id.base_list_recyclerview)).getAdapter().getItemCount());

        DoubanShortCommentActivity comments = open(DoubanShortCommentActivity.class, "xxkb://douban_short_comment?id=1001&title=星海旅人");
        shown = shown(comments.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("北岸", "结尾那段独白让人久久不能平静。", "2023-07-15 21:04:11")));
        // six comments and, after the fourth, one ad row (empty: the ad stand-in has none)
        assertEquals(7, ((RecyclerView) comments.findViewById(com.dalvolor.base.R.id.base_list_recyclerview)).getAdapter().getItemCount());
    }
}
