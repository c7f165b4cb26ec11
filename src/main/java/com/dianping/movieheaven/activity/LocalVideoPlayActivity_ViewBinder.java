/*
 * ButterKnife binder for LocalVideoPlayActivity whose bind method returns a new
 * LocalVideoPlayActivityUnbinder built from the target, finder and source objects.
 */
package com.dianping.movieheaven.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LocalVideoPlayActivity_ViewBinder implements ViewBinder<LocalVideoPlayActivity> {
  @Override
  public Unbinder bind(Finder finder, LocalVideoPlayActivity target, Object source) {
    return new LocalVideoPlayActivityUnbinder<>(target, finder, source);
  }
}
