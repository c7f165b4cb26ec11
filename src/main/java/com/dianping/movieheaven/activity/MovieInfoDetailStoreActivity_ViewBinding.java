package com.dianping.movieheaven.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dianping.movieheaven.R;

public class MovieInfoDetailStoreActivity_ViewBinding implements Unbinder {
  private MovieInfoDetailStoreActivity target;

  @UiThread
  public MovieInfoDetailStoreActivity_ViewBinding(MovieInfoDetailStoreActivity target) {
    // Views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MovieInfoDetailStoreActivity_ViewBinding(MovieInfoDetailStoreActivity target, View source) {
    this.target = target;

    // Each id must be in the layout with the type named here, or building the binding throws.
    target.ivImg = Utils.findRequiredViewAsType(source, R.id.act_movie_play_iv_img, "field 'ivImg'", ImageView.class);
    target.tvActors = Utils.findRequiredViewAsType(source, R.id.act_movie_play_tv_actors, "field 'tvActors'", TextView.class);
    target.tvArea = Utils.findRequiredViewAsType(source, R.id.act_movie_play_tv_area, "field 'tvArea'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.act_movie_play_tv_status, "field 'tvStatus'", TextView.class);
    target.tvSource = Utils.findRequiredViewAsType(source, R.id.act_movie_play_tv_source, "field 'tvSource'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.act_movie_play_tv_type, "field 'tvType'", TextView.class);
    target.activityVideoplayTablayout = Utils.findRequiredViewAsType(source, R.id.activity_videoplay_tablayout, "field 'activityVideoplayTablayout'", TabLayout.class);
    target.activityVideoplayViewpager = Utils.findRequiredViewAsType(source, R.id.activity_videoplay_viewpager, "field 'activityVideoplayViewpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MovieInfoDetailStoreActivity target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All views are nulled so the activity holds none of them after unbinding.
    target.ivImg = null;
    target.tvActors = null;
    target.tvArea = null;
    target.tvStatus = null;
    target.tvSource = null;
    target.tvType = null;
    target.activityVideoplayTablayout = null;
    target.activityVideoplayViewpager = null;
  }
}
