/*
 * Screen titled 影集 that runs the base TempletActivity setup, then hosts a
 * DoubanCollectionListFragment as its only content.
 */
package com.dianping.movieheaven.activity;

import com.dianping.movieheaven.fragment.DoubanCollectionListFragment;

public class AllDouBanListActivity extends TempletActivity {
    @Override
    public void initView() {
        super.initView();
        setTitle("影集");
        showFragment(DoubanCollectionListFragment.instantiate(this, DoubanCollectionListFragment.class.getName()));
    }
}
