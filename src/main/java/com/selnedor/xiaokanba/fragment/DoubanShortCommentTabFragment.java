package com.selnedor.xiaokanba.fragment;

import com.dalvolor.base.BaseViewPagerFragment;

/**
 * Two tabs showing short comments, hot (sort 0) and latest (sort 1).
 */
public class DoubanShortCommentTabFragment extends BaseViewPagerFragment {
    DoubanShortCommentListFragment fragment1, fragment2;

    @Override
    protected void setupViewPager(ViewPagerAdapter adapter) {
        // Fragments are created once and reused whenever the pager is set up again.
        if (fragment1 == null) {
            fragment1 = DoubanShortCommentListFragment.instance(0);
        }
        if (fragment2 == null) {
            fragment2 = DoubanShortCommentListFragment.instance(1);
        }
        adapter.addFragment(fragment1, "热门");
        adapter.addFragment(fragment2, "最新");
    }
}
