package com.selnedor.xiaokanba.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.widget.ClearEditTextView;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  private View viewCancel;

  @UiThread
  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    View view;
    target.editTextView = Utils.findRequiredViewAsType(source, R.id.fragment_search_clear_edittext, "field 'editTextView'", ClearEditTextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.activity_search_progressbar, "field 'progressBar'", ProgressBar.class);
    // Kept so unbind can remove the click listener.
    view = Utils.findRequiredView(source, R.id.fragment_search_tv_cancel, "method 'onClick'");
    viewCancel = view;
    // Debouncing ignores further clicks until this one is handled, so a double tap calls onClick
    // once.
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
    // Unbinding twice throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment outlive its views without keeping them alive.
    target.editTextView = null;
    target.progressBar = null;

    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
