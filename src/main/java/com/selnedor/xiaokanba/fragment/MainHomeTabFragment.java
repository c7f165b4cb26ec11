/*
 * Builds a two-tab pager with a movie list first and a TV list second; each tab fragment is
 * created once and reused when the pager is set up again.
 */
package com.selnedor.xiaokanba.fragment;

import com.dalvolor.base.BaseViewPagerFragment;

public class MainHomeTabFragment extends BaseViewPagerFragment {

    private MainHomeTabItemFragment movie;
    private MainHomeTabItemFragment tv;


    @Override
    protected void setupViewPager(ViewPagerAdapter adapter) {
        if (movie == null) {
            movie = MainHomeTabItemFragment.instance("movie");
        }
        if (tv == null) {
            tv = MainHomeTabItemFragment.instance("tv");
        }
        adapter.addFragment(movie, "电影");
        adapter.addFragment(tv, "电视");
    }
}
