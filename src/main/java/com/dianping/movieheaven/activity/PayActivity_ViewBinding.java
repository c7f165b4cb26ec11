package com.dianping.movieheaven.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dianping.movieheaven.R;

public class PayActivity_ViewBinding implements Unbinder {
  private PayActivity target;

  private View viewPay;
  private View viewQuery;

  @UiThread
  public PayActivity_ViewBinding(PayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayActivity_ViewBinding(final PayActivity target, View source) {
    this.target = target;

    View view;
    target.cbAlipay = Utils.findRequiredViewAsType(source, R.id.activity_pay_cb_alipay, "field 'cbAlipay'", CheckBox.class);
    target.cbWechat = Utils.findRequiredViewAsType(source, R.id.activity_pay_cb_wechat, "field 'cbWechat'", CheckBox.class);
    target.cbQQPay = Utils.findRequiredViewAsType(source, R.id.activity_pay_cb_qq, "field 'cbQQPay'", CheckBox.class);
    // The pay button is both a field and a click target, so it is found once and used for both.
    view = Utils.findRequiredView(source, R.id.activity_pay_btn_pay, "field 'btnPay' and method 'onClick'");
    // Throws if the view under this id is not a Button.
    target.btnPay = Utils.castView(view, R.id.activity_pay_btn_pay, "field 'btnPay'", Button.class);
    // Kept so unbind can remove the listener.
    viewPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.activity_pay_tv_name, "field 'tvName'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.activity_pay_tv_price, "field 'tvPrice'", TextView.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    // The query button is bound for its click only and has no field.
    view = Utils.findRequiredView(source, R.id.activity_pay_btn_query, "method 'onClick'");
    viewQuery = view;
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
    PayActivity target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbAlipay = null;
    target.cbWechat = null;
    target.cbQQPay = null;
    target.btnPay = null;
    target.tvName = null;
    target.tvPrice = null;
    target.webview = null;

    // Both listeners are removed so the buttons no longer call into the unbound activity.
    viewPay.setOnClickListener(null);
    viewPay = null;
    viewQuery.setOnClickListener(null);
    viewQuery = null;
  }
}
