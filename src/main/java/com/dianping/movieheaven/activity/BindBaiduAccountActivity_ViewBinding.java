/*
 * Binds the activity's progress web view field from its view tree, and clears the field again on
 * unbind. One binder instance serves one activity, and it can be unbound only once.
 */
package com.dianping.movieheaven.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnedor.xiaokanba.R;
import com.tamic.jswebview.view.ProgressBarWebView;

public class BindBaiduAccountActivity_ViewBinding implements Unbinder {
  private BindBaiduAccountActivity target;

  @UiThread
  public BindBaiduAccountActivity_ViewBinding(BindBaiduAccountActivity target) {
    // Using the window's decor view as the root lets the lookup reach any view placed in the
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindBaiduAccountActivity_ViewBinding(BindBaiduAccountActivity target, View source) {
    this.target = target;

    // Throws if no view with this id exists or if it is not a ProgressBarWebView. That way a
    // layout mismatch fails at bind time rather than later as a null field.
    target.progressBarWebView = Utils.findRequiredViewAsType(source, R.id.login_progress_webview, "field 'progressBarWebView'", ProgressBarWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindBaiduAccountActivity target = this.target;
    // Clearing target on the first call makes any second unbind fail instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarWebView = null;
  }
}
