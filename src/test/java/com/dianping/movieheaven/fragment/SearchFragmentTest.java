package com.dianping.movieheaven.fragment;

import static com.selnedor.xiaokanba.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.dianping.movieheaven.R;
import com.dianping.movieheaven.activity.SearchActivity;
import com.dianping.movieheaven.model.RealmSearchHistory;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private SearchActivity activity;
    private SearchFragment search;
    private FloatingSearchView box;
    private StubServer server;

    @Before
    public void openSearch() throws Exception {
        server = StubServer.start();
        RetrofitUtil.HOST = server.apiHost();
        // Saved searches are cleared so the order and counts below start from empty.
        Realm.getDefaultInstance().beginTransaction();
        Realm.getDefaultInstance().delete(RealmSearchHistory.class);
        Realm.getDefaultInstance().commitTransaction();
        activity = Robolectric.setupActivity(SearchActivity.class);
        // The activity's first fragment is the search fragment.
        search = (SearchFragment) activity.getSupportFragmentManager().getFragments().get(0);
        box = (FloatingSearchView) activity.findViewById(R.id.activity_search_floating_search_view);
    }

    /**
     * The listener is private to FloatingSearchView and read by reflection so tests can call it
     * directly.
     */
    private FloatingSearchView.OnSearchListener searchListener() throws Exception {
        Field field = FloatingSearchView.class.getDeclaredField("mSearchListener");
        field.setAccessible(true);
        return (FloatingSearchView.OnSearchListener) field.get(box);
    }

    /**
     * Any suggestion that is not a saved search is the clear row, listed by its label.
     */
    private static List<String> bodies(List<SearchSuggestion> suggestions) {
        List<String> bodies = new ArrayList<>();
        for (SearchSuggestion suggestion : suggestions) {
            bodies.add(suggestion instanceof RealmSearchHistory ? suggestion.getBody() : "清除搜索记录");
        }
        return bodies;
    }

    @Test
    public void historyKeepsOneEntryPerKeyNewestFirstAndClears() throws Exception {
        search.saveHistory("星海");
        // 2 ms pauses give each save a distinct time, so the newest-first order is defined.
        Thread.sleep(2);
        search.saveHistory("长河");
        Thread.sleep(2);
        // Saving 星海 again moves it to the front instead of adding a second entry.
        search.saveHistory("星海");
        // An empty key is not saved.
        search.saveHistory("");
        assertEquals(java.util.Arrays.asList("星海", "长河", "清除搜索记录"), bodies(search.loadRecentHistory()));
        // Filtering by 长 keeps only the matching saves, still followed by the clear row.
        assertEquals(java.util.Arrays.asList("长河", "清除搜索记录"), bodies(search.searchHistory("长")));

        for (int i = 0; i < 10; i++) {
            search.saveHistory("key" + i);
        }
        List<SearchSuggestion> recent = search.loadRecentHistory();
        // After 12 distinct keys the list holds 8 of them plus the clear row.
        assertEquals("eight and the clear row", 9, recent.size());

        // Index 8 is the clear row; clicking it empties the history.
        searchListener().onSuggestionClicked(recent.get(8));
        assertEquals(0, search.loadRecentHistory().size());
    }

    @Test
    public void suggestionsComeFromTheServerAndResultsOpenTheMovie() throws Exception {
        // Counted first; the assertions below compare against this count.
        int asked = server.hits("/newmovie/api/suggest");
        box.setSearchText("长河");
        settle(500);
        assertEquals("no saved search matches, so the server is asked", asked + 1, server.hits("/newmovie/api/suggest"));

        searchListener().onSearchAction("长河");
        settle(800);
        RecyclerView results = (RecyclerView) activity.findViewById(com.dalvolor.base.R.id.base_list_recyclerview);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("长河", search.loadRecentHistory().get(0).getBody());
        results.getChildAt(0).performClick();
        Uri link = shadowOf(activity).getNextStartedActivity().getData();
        // Compared only up to &name=, because the name and type are checked decoded below.
        assertEquals("movieheaven://movieinfodetail?from=filter&movieId=2", link.toString().substring(0, link.toString().indexOf("&name=")));
        assertEquals("长河远山", link.getQueryParameter("name"));
        assertEquals("电视剧", link.getQueryParameter("type"));

        // The text is cleared first, then set anew to a prefix that matches the saved search.
        box.setSearchText("");
        box.setSearchText("长");
        settle(300);
        assertEquals("a saved search matches: the server is not asked", asked + 1, server.hits("/newmovie/api/suggest"));
    }

    @Test
    public void aRecreatedScreenShowsItsFragmentOnce() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        controller.recreate();
        int shownInContent = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // The fragment list can hold null entries, which are skipped.
            if (fragment != null && fragment.getId() == R.id.templet_content_view) {
                shownInContent++;
            }
        }
        // Exactly one after recreate; two would mean a second fragment was added on top of the
        // restored one.
        assertEquals(1, shownInContent);
    }

    @Test
    public void leavingTheScreenClosesItsRealm() {
        // Counts open Realm instances before the screen opens; destroying it must bring the count
        // back to this number.
        int open = Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration());
        Robolectric.buildActivity(SearchActivity.class).setup().pause().stop().destroy();
        assertEquals(open, Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration()));
    }
}
