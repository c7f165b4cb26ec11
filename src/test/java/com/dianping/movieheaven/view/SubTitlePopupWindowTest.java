package com.dianping.movieheaven.view;

import static com.selnedor.xiaokanba.Screens.closeAll;
import static com.selnedor.xiaokanba.Screens.freshProxy;
import static com.selnedor.xiaokanba.Screens.network;
import static com.selnedor.xiaokanba.Screens.open;
import static com.selnedor.xiaokanba.Screens.settle;
import static com.selnedor.xiaokanba.Screens.untilPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dianping.movieheaven.activity.MovieInfoDetailActivity;
import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SubTitlePopupWindowTest {

    @After
    public void closeScreens() {
        closeAll();
    }

    private static View row(RecyclerView list, int index) {
        // Measure and layout make the popup list create its rows.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        return list.getChildAt(index);
    }

    @Test
    public void choosingASubtitleShowsItsLinesAndCancelHidesThem() throws Exception {
        // The API host is pointed at the stub server before the screen opens and asks for the
        // movie.
        RetrofitUtil.HOST = StubServer.start().apiHost();
        network(ConnectivityManager.TYPE_WIFI);
        // An empty proxy cache makes the play answer, and with it the subtitle hash, come from the
        // play server.
        freshProxy();
        MovieInfoDetailActivity activity = open(MovieInfoDetailActivity.class, "xxkb://movie_info?movieId=1");
        NewMovieVideoView player = (NewMovieVideoView) activity.findViewById(R.id.activity_videoplay_view);
        untilPlaying(player);
        View subtitles = player.findViewById(R.id.video_view_movie_subtitles);
        assertEquals("the play server gave a subtitle hash", View.VISIBLE, subtitles.getVisibility());

        subtitles.performClick();
        settle(500);
        PopupWindow popup = player.subTitlePopupWindow;
        assertTrue(popup.isShowing());
        RecyclerView list = (RecyclerView) popup.getContentView().findViewById(R.id.select_video_listview);
        // Three subtitles: the third fails to parse, and the first loads.
        assertEquals(3, list.getAdapter().getItemCount());

        row(list, 2).performClick();
        settle(300);
        assertEquals("字幕解析失败.", ShadowToast.getTextOfLatestToast());

        row(list, 0).performClick();
        settle(300);
        assertEquals("字幕加载成功.", ShadowToast.getTextOfLatestToast());
        // Seeks to 1500 ms, then waits a second for the shown subtitle line to update.
        player.getVideoView().seekTo(1500);
        settle(1000);
        TextView line = (TextView) player.findViewById(R.id.video_tv_subtitle);
        assertEquals(View.VISIBLE, line.getVisibility());
        assertTrue(line.getText().toString(), line.getText().length() > 0);

        // Cancel on the chosen row hides the line.
        row(list, 0).findViewById(R.id.item_select_view_btn_cancel).performClick();
        settle(1000);
        assertEquals(View.GONE, line.getVisibility());
    }
}
