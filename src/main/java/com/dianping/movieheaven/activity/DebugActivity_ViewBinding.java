package com.dianping.movieheaven.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dianping.movieheaven.R;

public class DebugActivity_ViewBinding implements Unbinder {
  private DebugActivity target;

  private View viewSetIp;

  @UiThread
  public DebugActivity_ViewBinding(DebugActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DebugActivity_ViewBinding(final DebugActivity target, View source) {
    this.target = target;

    View view;
    target.inputIp = Utils.findRequiredViewAsType(source, R.id.activity_debug_input_ip, "field 'inputIp'", EditText.class);
    // Bound for its click only, so no field holds this button.
    view = Utils.findRequiredView(source, R.id.activity_debug_btn_setip, "method 'onClick'");
    // Kept so unbind can remove the listener.
    viewSetIp = view;
    // The debouncing listener drops a second click that comes before the first has been handled.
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
    DebugActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputIp = null;

    // Without this the button would still call into the activity after unbinding.
    viewSetIp.setOnClickListener(null);
    viewSetIp = null;
  }
}
