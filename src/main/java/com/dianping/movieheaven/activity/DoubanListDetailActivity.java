/*
 * Screen titled 影集 that runs the base setup, then shows a DoubanListDetailFragment as its content.
 */
package com.dianping.movieheaven.activity;

import com.dianping.movieheaven.fragment.DoubanListDetailFragment;

public class DoubanListDetailActivity extends TempletActivity {
    @Override
    public void initView() {
        super.initView();
        setTitle("影集");
        showFragment(DoubanListDetailFragment.instantiate(this, DoubanListDetailFragment.class.getName()));
    }
}
