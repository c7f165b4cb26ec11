/*
 * Movie filter screen titled 影视筛选 that returns true from useScrollLayout and shows a freshly
 * constructed FindMovieFragment.
 */
package com.dianping.movieheaven.activity;

import com.selnedor.xiaokanba.fragment.FindMovieFragment;

public class FiltersActivity extends TempletActivity {

    @Override
    protected boolean useScrollLayout() {
        return true;
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("影视筛选");
        showFragment(new FindMovieFragment());
    }
}
