/*
 * ButterKnife binder for DownloadActivity: bind passes the target, finder and source to a new
 * DownloadActivityUnbinder and returns it.
 */
package com.dianping.movieheaven.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DownloadActivity_ViewBinder implements ViewBinder<DownloadActivity> {
  @Override
  public Unbinder bind(Finder finder, DownloadActivity target, Object source) {
    return new DownloadActivityUnbinder<>(target, finder, source);
  }
}
