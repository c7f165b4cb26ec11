/*
 * Binds the activity's LocalVideoView field from its view tree, and clears it again on unbind.
 * Each binder serves one activity and allows a single unbind.
 */
package com.dianping.movieheaven.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dianping.movieheaven.view.LocalVideoView;
import com.selnedor.xiaokanba.R;

public class LocalVideoPlayActivity_ViewBinding implements Unbinder {
  private LocalVideoPlayActivity target;

  @UiThread
  public LocalVideoPlayActivity_ViewBinding(LocalVideoPlayActivity target) {
    // The decor view is used as the search root, so the lookup covers the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocalVideoPlayActivity_ViewBinding(LocalVideoPlayActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a LocalVideoView, so a layout mismatch fails
    // at bind time.
    target.activityLocalVideoView = Utils.findRequiredViewAsType(source, R.id.activity_local_video_view, "field 'activityLocalVideoView'", LocalVideoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalVideoPlayActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activityLocalVideoView = null;
  }
}
