/*
 * Butter Knife view binder for MovieInfoDetailStoreActivity: bind passes target, finder and source
 * to a new MovieInfoDetailStoreActivityUnbinder and returns it.
 */
package com.dianping.movieheaven.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MovieInfoDetailStoreActivity_ViewBinder implements ViewBinder<MovieInfoDetailStoreActivity> {
    @Override
    public Unbinder bind(Finder finder, MovieInfoDetailStoreActivity target, Object source) {
        return new MovieInfoDetailStoreActivityUnbinder<>(target, finder, source);
    }
}
