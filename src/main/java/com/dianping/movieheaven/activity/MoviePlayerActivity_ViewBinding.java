package com.dianping.movieheaven.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dianping.movieheaven.R;
import com.dianping.movieheaven.view.NewMovieVideoView;

public class MoviePlayerActivity_ViewBinding implements Unbinder {
  private MoviePlayerActivity target;

  @UiThread
  public MoviePlayerActivity_ViewBinding(MoviePlayerActivity target) {
    // Looks views up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoviePlayerActivity_ViewBinding(MoviePlayerActivity target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or its view is not a NewMovieVideoView.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.new_movie_videoview, "field 'videoView'", NewMovieVideoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoviePlayerActivity target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
  }
}
