/*
 * Butter Knife view binder for MoviePlayerActivity: bind returns a new MoviePlayerActivityUnbinder
 * built from target, finder and source.
 */
package com.dianping.movieheaven.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MoviePlayerActivity_ViewBinder implements ViewBinder<MoviePlayerActivity> {
    @Override
    public Unbinder bind(Finder finder, MoviePlayerActivity target, Object source) {
        return new MoviePlayerActivityUnbinder<>(target, finder, source);
    }
}
