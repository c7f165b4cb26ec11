/*
 * Builds the Butter Knife binding for a ThunderVodFragment by constructing
 * ThunderVodFragment_ViewBinding with the target, finder and source it is given.
 */
package com.dianping.movieheaven.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class ThunderVodFragment_ViewBinder implements ViewBinder<ThunderVodFragment> {
  @Override
  public Unbinder bind(Finder finder, ThunderVodFragment target, Object source) {
    return new ThunderVodFragment_ViewBinding<>(target, finder, source);
  }
}
