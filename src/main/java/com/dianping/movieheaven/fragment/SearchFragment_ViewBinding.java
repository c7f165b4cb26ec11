package com.dianping.movieheaven.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.dianping.movieheaven.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  private View viewTipClose;

  @UiThread
  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    View view;
    // Each id must be in the layout with this type, or building the binding throws.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.activity_search_progressbar, "field 'progressBar'", ProgressBar.class);
    target.activitySearchFloatingSearchView = Utils.findRequiredViewAsType(source, R.id.activity_search_floating_search_view, "field 'activitySearchFloatingSearchView'", FloatingSearchView.class);
    target.linearLayoutTip = Utils.findRequiredViewAsType(source, R.id.activity_search_linear_tip, "field 'linearLayoutTip'", LinearLayout.class);
    // The close icon is bound for its click only and has no field.
    view = Utils.findRequiredView(source, R.id.activity_search_iv_tip_close, "method 'onClick'");
    viewTipClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFragment target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.activitySearchFloatingSearchView = null;
    target.linearLayoutTip = null;

    // Removes the listener so the icon no longer calls into the unbound fragment.
    viewTipClose.setOnClickListener(null);
    viewTipClose = null;
  }
}
