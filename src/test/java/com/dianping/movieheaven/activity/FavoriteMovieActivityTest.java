package com.dianping.movieheaven.activity;

import static com.selnedor.xiaokanba.Screens.settle;
import static com.selnedor.xiaokanba.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.dianping.movieheaven.utils.PreferenceManager;
import com.selnedor.xiaokanba.retrofit.ApiService;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FavoriteMovieActivityTest {

    /**
     * Clear the token so later tests run signed out.
     */
    @After
    public void signOut() {
        PreferenceManager.getInstance().remove("token");
    }

    @Test
    public void listsTheServersFavouritesAndOpensOne() throws Exception {
        RetrofitUtil.HOST = StubServer.start().apiHost();
        // The token must match the one the favourites below are sent with.
        PreferenceManager.getInstance().saveString("token", "favorites-test");
        // What the store screen's favourite toggle sends: three added, then one removed.
        ApiService api = RetrofitUtil.getService();
        // toBlocking().first() waits for each call, so the add and then the removal both land
        // before the screen loads. Reversing them would leave three rows.
        api.videofavorite("favorites-test", "[1,2,3]", true).toBlocking().first();
        api.videofavorite("favorites-test", "[2]", false).toBlocking().first();

        FavoriteMovieActivity activity = Robolectric.setupActivity(FavoriteMovieActivity.class);
        settle(1000);
        assertEquals("我的收藏", activity.getToolbar().getTitle().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(com.dalvolor.base.R.id.base_list_recyclerview);
        // Three added, one removed: 2 rows.
        assertEquals(2, list.getAdapter().getItemCount());
        List<String> shown = shown(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("星海旅人", "8.3", "老街茶馆", "7.6", "电影")));
        // The removed id 2 must not show.
        assertFalse(shown.contains("长河远山"));
        // Row 1 is id 3, so its link carries movieId=3.
        list.getChildAt(1).performClick();
        assertEquals("movieheaven://movieinfodetail?from=favorite&movieId=3&name=老街茶馆&type=电影",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
