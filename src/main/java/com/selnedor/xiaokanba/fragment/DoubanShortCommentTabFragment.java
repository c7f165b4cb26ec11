/*
 * Tab page with hot and latest short-comment lists, built from DoubanShortCommentListFragment.
 */
package com.selnedor.xiaokanba.fragment;

import com.dalvolor.base.BaseViewPagerFragment;

public class DoubanShortCommentTabFragment extends BaseViewPagerFragment {
    DoubanShortCommentListFragment hotFragment, latestFragment;

    @Override
    protected void setupViewPager(ViewPagerAdapter adapter) {
        // Each list is created once and kept for later setups of the pager.
        if (hotFragment == null) {
            hotFragment = DoubanShortCommentListFragment.instance(0);
        }
        if (latestFragment == null) {
            latestFragment = DoubanShortCommentListFragment.instance(1);
        }
        adapter.addFragment(hotFragment, "热门");
        adapter.addFragment(latestFragment, "最新");
    }
}
