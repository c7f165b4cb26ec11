/*
 * Favorites screen that sets 我的收藏 directly on the toolbar rather than through setTitle, then shows
 * a FavoriteMovieFragment.
 */
package com.dianping.movieheaven.activity;

import com.dianping.movieheaven.fragment.FavoriteMovieFragment;

public class FavoriteMovieActivity extends TempletActivity {
    @Override
    public void initView() {
        super.initView();
        getToolbar().setTitle("我的收藏");
        showFragment(FavoriteMovieFragment.instantiate(this, FavoriteMovieFragment.class.getName()));
    }
}
