/*
 * Connects MovieInfoDetailActivity's annotated fields to views found under a root view and routes
 * the share, download and feedback buttons to its onClick. The constructor fills the fields and
 * attaches the listeners; unbind undoes both and may run only once.
 */
package com.dianping.movieheaven.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dianping.movieheaven.view.NewMovieVideoView;
import com.selnedor.xiaokanba.R;

public class MovieInfoDetailActivity_ViewBinding implements Unbinder {
  private MovieInfoDetailActivity target;

  private View viewShare;
  private View viewDownload;
  private View viewFeedback;

  @UiThread
  public MovieInfoDetailActivity_ViewBinding(MovieInfoDetailActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MovieInfoDetailActivity_ViewBinding(final MovieInfoDetailActivity target, View source) {
    this.target = target;

    View view;
    // Throws if a view is missing or has the wrong type; the quoted text names the field in that
    // error.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.activity_videoplay_view, "field 'videoView'", NewMovieVideoView.class);
    target.dropDownLayout = Utils.findRequiredViewAsType(source, R.id.activity_videoplay_drop_down, "field 'dropDownLayout'", LinearLayout.class);
    target.dropDownIv = Utils.findRequiredViewAsType(source, R.id.activity_videoplay_drop_down_iv, "field 'dropDownIv'", ImageView.class);
    target.ivCollection = Utils.findRequiredViewAsType(source, R.id.activity_videoplay_collection, "field 'ivCollection'", ImageButton.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.activity_videoplay_share, "method 'onClick'");
    // Each clickable view is kept so unbind can detach its listener.
    viewShare = view;
    // The debouncing listener drops rapid repeat clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_videoplay_download, "method 'onClick'");
    viewDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_videoplay_feedback, "method 'onClick'");
    viewFeedback = view;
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
    MovieInfoDetailActivity target = this.target;
    // A second unbind throws because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.dropDownLayout = null;
    target.dropDownIv = null;
    target.ivCollection = null;
    target.bannerContainer = null;

    // Removes the listeners so the views stop referencing the activity.
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewDownload.setOnClickListener(null);
    viewDownload = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
  }
}
