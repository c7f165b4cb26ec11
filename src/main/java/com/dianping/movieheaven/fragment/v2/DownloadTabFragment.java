package com.dianping.movieheaven.fragment.v2;

import com.dalvolor.base.BaseViewPagerFragment;

/**
 * My downloads: the running ones and the finished ones.
 */
public class DownloadTabFragment extends BaseViewPagerFragment {

    @Override
    protected void setupViewPager(ViewPagerAdapter adapter) {
        // A null aid means each tab lists the downloads of every movie.
        adapter.addFragment(DownloadFragment.instance(false, null), "正在下载");
        adapter.addFragment(DownloadFragment.instance(true, null), "下载完成");
    }
}
