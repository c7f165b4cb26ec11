/*
 * ButterKnife binder for DebugActivity: bind passes the target, finder and source to a new
 * DebugActivityUnbinder and returns it.
 */
package com.dianping.movieheaven.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DebugActivity_ViewBinder implements ViewBinder<DebugActivity> {
  @Override
  public Unbinder bind(Finder finder, DebugActivity target, Object source) {
    return new DebugActivityUnbinder<>(target, finder, source);
  }
}
