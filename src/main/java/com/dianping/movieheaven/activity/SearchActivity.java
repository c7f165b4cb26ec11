/*
 * Search screen that hides the template toolbar and fills the content area with a new
 * SearchFragment.
 */
package com.dianping.movieheaven.activity;

import com.dianping.movieheaven.fragment.SearchFragment;

/**
 * 搜索界面
 */

public class SearchActivity extends TempletActivity {

    @Override
    public void initView() {
        super.initView();
        showFragment(new SearchFragment());
    }

    @Override
    protected boolean showsToolbar() {
        return false;
    }
}
