package com.selnedor.xiaokanba.fragment;

import com.dalvolor.base.BaseViewPagerFragment;

/**
 * Two tabs showing the same review list, hot (sort 0) and latest (sort 1).
 */
public class DoubanCommentTabFragment extends BaseViewPagerFragment {
    DoubanCommentListFragment fragment1, fragment2;

    @Override
    protected void setupViewPager(ViewPagerAdapter adapter) {
        // Instances are kept, so rebuilding the pager reuses them instead of creating new
        // fragments.
        if (fragment1 == null) {
            fragment1 = DoubanCommentListFragment.instance(0);
        }
        if (fragment2 == null) {
            fragment2 = DoubanCommentListFragment.instance(1);
        }
        adapter.addFragment(fragment1, "热门");
        adapter.addFragment(fragment2, "最新");
    }
}
