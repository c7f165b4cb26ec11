/*
 * Connects the fragment's seven annotated view fields to the matching views in its inflated
 * layout, and clears them again. The constructor does the lookups, and unbind releases the fields.
 * The two calls are expected in that order, once each.
 */
package com.dianping.movieheaven.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnedor.xiaokanba.R;
import com.dalvolor.base.widget.FlowLayout;

public class MoviePlayDetailLeftFragment_ViewBinding implements Unbinder {
  private MoviePlayDetailLeftFragment target;

  @UiThread
  public MoviePlayDetailLeftFragment_ViewBinding(MoviePlayDetailLeftFragment target, View source) {
    this.target = target;

    target.fragmentVideoDetailVideocount = Utils.findRequiredViewAsType(source, R.id.fragment_video_detail_videocount, "field 'fragmentVideoDetailVideocount'", TextView.class);
    target.fragmentVideoDetailVideos = Utils.findRequiredViewAsType(source, R.id.fragment_video_detail_videos, "field 'fragmentVideoDetailVideos'", LinearLayout.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.frag_moie_play_left_tv_desc, "field 'tvDesc'", TextView.class);
    target.videosInfo = Utils.findRequiredViewAsType(source, R.id.videos_info, "field 'videosInfo'", RelativeLayout.class);
    target.ivVideosInfoClose = Utils.findRequiredViewAsType(source, R.id.videos_info_iv_close, "field 'ivVideosInfoClose'", ImageView.class);
    target.flVideoInfo = Utils.findRequiredViewAsType(source, R.id.videos_info_flowlayout, "field 'flVideoInfo'", FlowLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.video_detail, "field 'scrollView'", ScrollView.class);
  }

  /**
   * The target is nulled before the fields, so a second call finds null and throws instead of
   * clearing twice. After the call the fragment holds no references to the old views.
   */
  @Override
  @CallSuper
  public void unbind() {
    MoviePlayDetailLeftFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragmentVideoDetailVideocount = null;
    target.fragmentVideoDetailVideos = null;
    target.tvDesc = null;
    target.videosInfo = null;
    target.ivVideosInfoClose = null;
    target.flVideoInfo = null;
    target.scrollView = null;
  }
}
