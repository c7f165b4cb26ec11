package com.dalvolor.base;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dianping.movieheaven.activity.TempletActivity;
import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.fragment.BaseRecyclerListFragmentWithAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerListFragmentTest {

    /**
     * A list of 12 numbered rows in pages of 5, or an error or nothing, as the test sets it; with ads on,
     * the app's ad rows (the ad stand-in has none to give) and no divider, as the Douban lists have.
     */
    public static class NumberList extends BaseRecyclerListFragmentWithAds<String, BaseRecyclerListStore<String>, BaseRecyclerListActionCreator<String>> {
        final List<Integer> pagesAsked = new ArrayList<>();
        int total = 12;
        int pageSize = 5;
        boolean fail;
        boolean ads;

        @Override
        protected boolean showAds() {
            return ads;
        }

        @Override
        protected int dividerColor() {
            return 0;
        }

        @Override
        protected Observable<List<String>> observable(int page, int pageSize) {
            // Recorded before the failure check, so requests that fail are counted too.
            pagesAsked.add(page);
            if (fail) {
                return Observable.error(new Exception("down"));
            }
            List<String> rows = new ArrayList<>();
            // Pages start at 1: with a page size of 5, page 1 gives rows 0 to 4 and page 3 gives
            // rows 10 and 11.
            for (int i = (page - 1) * pageSize; i < Math.min(total, page * pageSize); i++) {
                rows.add("row " + i);
            }
            return Observable.just(rows);
        }

        @Override
        protected int pageSize() {
            return pageSize;
        }

        @Override
        protected int getListItemLayoutId() {
            return R.layout.movie_item1;
        }

        @Override
        protected void convert(BaseAdapterHelper helper, String item) {
            helper.setText(R.id.movie_item1_tv_name, item);
        }
    }

    public static class Host extends TempletActivity {
        final NumberList list = new NumberList();

        @Override
        public void initView() {
            super.initView();
            showFragment(list);
        }
    }

    private static NumberList start() {
        NumberList list = Robolectric.setupActivity(Host.class).list;
        // Runs posted work, so the first page, asked for on start, has arrived before the test
        // reads it.
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void pagesAreOneBasedAppendedAndStopAfterAShortPage() {
        NumberList list = start();
        assertEquals(Arrays.asList(1), list.pagesAsked.subList(0, 1));
        list.pagesAsked.clear();
        list.loadMore();
        list.loadMore();
        list.loadMore();
        // Pages of 5, 5 and 2 rows. The third loadMore asks for nothing because page 3 was short.
        assertEquals("page 3 had 2 rows, so no page 4", Arrays.asList(2, 3), list.pagesAsked);
        assertEquals(12, list.store().getItems().size());
        assertEquals("row 11", list.store().getItems().get(11));
        // With ads off, the adapter holds exactly the 12 rows and nothing more.
        assertEquals(12, list.mListView.getAdapter().getItemCount());

        // A refresh asks for page 1 again and replaces the 12 rows with 5.
        list.onRefresh();
        assertEquals(Integer.valueOf(1), list.pagesAsked.get(2));
        assertEquals("a refresh starts the list anew", 5, list.store().getItems().size());
    }

    @Test
    public void emptyAndFailedAnswersShowTheEmptyViewAndAPullReloads() {
        NumberList list = start();
        list.total = 0;
        list.onRefresh();
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        assertEquals("暂无数据", ((TextView) list.emptyView).getText().toString());

        list.fail = true;
        list.onRefresh();
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        assertEquals("加载失败，点击重试", ((TextView) list.emptyView).getText().toString());
        list.loadMore();
        // Three requests so far: the start and two refreshes. This loadMore adds none.
        assertEquals("no paging after an empty page", 3, list.pagesAsked.size());

        list.fail = false;
        list.total = 3;
        // A tap on the empty view reloads. Three rows arrive, so the empty view hides.
        list.emptyView.performClick();
        assertEquals(View.GONE, list.emptyView.getVisibility());
        assertEquals(3, list.mListView.getAdapter().getItemCount());
    }

    @Test
    public void aFullPageWithAdRowsLoadsTheNextAtItsEnd() {
        NumberList list = start();
        list.ads = true;
        // With pages of 8, page 1 is full (8 of 12 rows), so paging must go on.
        list.pageSize = 8;
        list.onRefresh();
        list.pagesAsked.clear();
        // Scrolling to the last adapter row, ad rows included, must ask for page 2.
        list.mListView.scrollToPosition(list.mListView.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(2), list.pagesAsked);
    }
}
