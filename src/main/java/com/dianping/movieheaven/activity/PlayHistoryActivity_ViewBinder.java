/*
 * Lets ButterKnife bind PlayHistoryActivity by creating a PlayHistoryActivity_ViewBinding from the
 * given target, finder and source object.
 */
package com.dianping.movieheaven.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PlayHistoryActivity_ViewBinder implements ViewBinder<PlayHistoryActivity> {
  @Override
  public Unbinder bind(Finder finder, final PlayHistoryActivity target, Object source) {
    return new PlayHistoryActivity_ViewBinding<>(target, finder, source);
  }
}
