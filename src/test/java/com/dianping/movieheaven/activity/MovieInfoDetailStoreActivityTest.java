package com.dianping.movieheaven.activity;

import static com.selnedor.xiaokanba.Screens.closeAll;
import static com.selnedor.xiaokanba.Screens.open;
import static com.selnedor.xiaokanba.Screens.settle;
import static com.selnedor.xiaokanba.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.dianping.movieheaven.Constant;
import com.dianping.movieheaven.R;
import com.dianping.movieheaven.model.RealmCollectionModel;
import com.dianping.movieheaven.model.RealmHistoryVideoModel;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MovieInfoDetailStoreActivityTest {

    private StubServer server;

    /**
     * Empty both Realm tables so favourites and history from other tests do not change the counts.
     */
    @Before
    public void pointAtStandIn() throws Exception {
        server = StubServer.start();
        RetrofitUtil.HOST = server.apiHost();
        Realm.getDefaultInstance().beginTransaction();
        Realm.getDefaultInstance().delete(RealmCollectionModel.class);
        Realm.getDefaultInstance().delete(RealmHistoryVideoModel.class);
        Realm.getDefaultInstance().commitTransaction();
    }

    @After
    public void closeScreens() {
        // STORE_MODE is static. Reset it, or later tests run in store mode.
        Constant.STORE_MODE = false;
        closeAll();
    }

    /**
     * The heart is identified by the drawable resource its icon was created from.
     */
    private static int heart(MovieInfoDetailStoreActivity activity) {
        MenuItem item = activity.getToolbar().getMenu().findItem(R.id.menu_main_act_favorite);
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void aSearchResultInStoreModeOpensTheStoreScreen() throws Exception {
        // In store mode, search results open the store screen.
        Constant.STORE_MODE = true;
        SearchActivity search = open(SearchActivity.class, new Intent());
        FloatingSearchView box = (FloatingSearchView) search.findViewById(R.id.activity_search_floating_search_view);
        // The search listener is private in the library. Calling it directly acts like a submitted
        // search.
        Field listener = FloatingSearchView.class.getDeclaredField("mSearchListener");
        listener.setAccessible(true);
        ((FloatingSearchView.OnSearchListener) listener.get(box)).onSearchAction("长河");
        settle(800);
        ((RecyclerView) search.findViewById(com.dalvolor.base.R.id.base_list_recyclerview)).getChildAt(0).performClick();
        Intent link = shadowOf(search).getNextStartedActivity();
        // resolveActivity proves the link maps to the store screen through the manifest, not just
        // by class name.
        assertEquals(MovieInfoDetailStoreActivity.class.getName(),
                search.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        MovieInfoDetailStoreActivity activity = open(MovieInfoDetailStoreActivity.class, link.getDataString());
        List<String> shown = shown(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("长河远山", "上映: 2022", "类型: 剧情/家庭", "演员: 周映川 唐晚",
                "地区: 大陆", "来源: HLS", "详情", "评论", "共3集", "看哭了三次。")));
        assertTrue("the poster is asked for", server.hits("/img/m_2.png") > 0);
    }

    @Test
    public void theHeartTogglesTheFavouriteAndShareOpensAChooser() throws Exception {
        // A local-only favourite, id 3, exists before movie 2 opens.
        Realm.getDefaultInstance().beginTransaction();
        Realm.getDefaultInstance().createObject(RealmCollectionModel.class).setVideoId("3");
        Realm.getDefaultInstance().commitTransaction();
        MovieInfoDetailStoreActivity activity = open(MovieInfoDetailStoreActivity.class,
                "movieheaven://movieinfodetail_store?from=filter&movieId=2&name=长河远山&type=电视剧");
        assertEquals(R.drawable.ic_favorite_border_white_24dp, heart(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_main_act_favorite);
        shadowOf(activity).clickMenuItem(R.id.menu_main_act_favorite);
        // Two quick taps: only the first flips the heart.
        assertEquals("the second tap comes too soon and is ignored", R.drawable.ic_favorite_white_24dp, heart(activity));
        settle(600);
        // Sending the favourite also sent the local one, which was then removed, leaving 0.
        assertEquals("the local favourites went up with it", 0, Realm.getDefaultInstance().where(RealmCollectionModel.class).findAll().size());

        shadowOf(activity).clickMenuItem(R.id.menu_main_act_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text names the movie and its first episode.
        assertEquals("我正在用电影天堂APP看长河远山 第1集, 最新最全没广告,你也来试试吧 http://share.example/app.html",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        MovieInfoDetailStoreActivity uploaded = open(MovieInfoDetailStoreActivity.class,
                "movieheaven://movieinfodetail_store?from=filter&movieId=3&name=老街茶馆&type=电影");
        // Movie 3 shows as a favourite because the earlier send included it.
        assertEquals(R.drawable.ic_favorite_white_24dp, heart(uploaded));
        // This local favourite is added after the screen opened, so the next send must leave it
        // alone.
        Realm.getDefaultInstance().beginTransaction();
        Realm.getDefaultInstance().createObject(RealmCollectionModel.class).setVideoId("4");
        Realm.getDefaultInstance().commitTransaction();
        shadowOf(uploaded).clickMenuItem(R.id.menu_main_act_favorite);
        assertEquals(R.drawable.ic_favorite_border_white_24dp, heart(uploaded));
        settle(600);
        assertEquals("only this one was sent: the local favourite stays", 1,
                Realm.getDefaultInstance().where(RealmCollectionModel.class).findAll().size());
    }
}
