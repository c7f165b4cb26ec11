/*
 * Tab page with two review lists, hot and latest, built from DoubanCommentListFragment.
 */
package com.selnedor.xiaokanba.fragment;

import com.dalvolor.base.BaseViewPagerFragment;

public class DoubanCommentTabFragment extends BaseViewPagerFragment {
    DoubanCommentListFragment hotFragment, latestFragment;

    @Override
    protected void setupViewPager(ViewPagerAdapter adapter) {
        // Instances are created only once and reused if the pager is set up again.
        if (hotFragment == null) {
            hotFragment = DoubanCommentListFragment.instance(0);
        }
        if (latestFragment == null) {
            latestFragment = DoubanCommentListFragment.instance(1);
        }
        adapter.addFragment(hotFragment, "热门");
        adapter.addFragment(latestFragment, "最新");
    }
}
