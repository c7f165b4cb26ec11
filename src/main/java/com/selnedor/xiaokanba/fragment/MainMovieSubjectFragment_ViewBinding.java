/*
 * Connects a MainMovieSubjectFragment to the views of its layout. The constructor looks up each
 * view by id inside source, casts it and stores it in the fragment's fields. It also sends clicks
 * on the query-resources view to the fragment's onClick. unbind undoes all of this, clearing every
 * field and the click listener, and can succeed only once per binding object.
 */
package com.selnedor.xiaokanba.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnedor.xiaokanba.R;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class MainMovieSubjectFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; this is how a second unbind is detected.
   */
  private MainMovieSubjectFragment target;

  /**
   * Kept apart from the fragment's field so unbind can still detach the listener after that field
   * is cleared.
   */
  private View viewQueryResources;

  @UiThread
  public MainMovieSubjectFragment_ViewBinding(final MainMovieSubjectFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws an error naming the quoted field when the id is missing from source or
    // the view has another class.
    target.expandableTextView = Utils.findRequiredViewAsType(source, R.id.expandable_text_layout, "field 'expandableTextView'", ExpandableTextView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.frag_main_subject_layout, "field 'rootLayout'", LinearLayout.class);
    target.layoutImg = Utils.findRequiredViewAsType(source, R.id.frag_main_subject_layout_img, "field 'layoutImg'", FrameLayout.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.frag_main_subject_img, "field 'img'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.subject_title, "field 'tvTitle'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.subject_info, "field 'tvInfo'", TextView.class);
    target.tvRatingGrade = Utils.findRequiredViewAsType(source, R.id.rating_grade, "field 'tvRatingGrade'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.subject_ratingBar, "field 'ratingBar'", MaterialRatingBar.class);
    target.tvRatingInfo = Utils.findRequiredViewAsType(source, R.id.subject_rating_info, "field 'tvRatingInfo'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.expandable_text, "field 'tvDesc'", TextView.class);
    target.layoutReviews = Utils.findRequiredViewAsType(source, R.id.frag_main_subject_reviews_layout, "field 'layoutReviews'", LinearLayout.class);
    target.tvInterestsCount = Utils.findRequiredViewAsType(source, R.id.frag_main_subject_tv_interests_count, "field 'tvInterestsCount'", TextView.class);
    target.layoutInterests = Utils.findRequiredViewAsType(source, R.id.frag_main_subject_interests_layout, "field 'layoutInterests'", LinearLayout.class);
    target.tvReviewsCount = Utils.findRequiredViewAsType(source, R.id.frag_main_subject_tv_reviews_count, "field 'tvReviewsCount'", TextView.class);
    target.layoutRecommendations = Utils.findRequiredViewAsType(source, R.id.frag_main_subject_recommendations_layout, "field 'layoutRecommendations'", LinearLayout.class);
    target.layoutAcotrs = Utils.findRequiredViewAsType(source, R.id.frag_main_subject_actors, "field 'layoutAcotrs'", LinearLayout.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.frag_main_subject_ad_banner, "field 'bannerContainer'", FrameLayout.class);
    target.nativeContainer1 = Utils.findRequiredViewAsType(source, R.id.frag_main_subject_ad_native1, "field 'nativeContainer1'", FrameLayout.class);
    target.nativeContainer2 = Utils.findRequiredViewAsType(source, R.id.frag_main_subject_ad_native2, "field 'nativeContainer2'", FrameLayout.class);
    target.nativeContainer3 = Utils.findRequiredViewAsType(source, R.id.frag_main_subject_ad_native3, "field 'nativeContainer3'", FrameLayout.class);
    target.nativeContainer4 = Utils.findRequiredViewAsType(source, R.id.frag_main_subject_ad_native4, "field 'nativeContainer4'", FrameLayout.class);
    // This view is stored with no cast and is the only one given a click handler.
    view = Utils.findRequiredView(source, R.id.frag_main_subject_query_resources, "field 'queryResourceLayout' and method 'onClick'");
    target.queryResourceLayout = view;
    viewQueryResources = view;
    // The debouncing listener filters rapid repeat clicks, so a quick double tap normally reaches
    // onClick once.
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
    MainMovieSubjectFragment target = this.target;
    // A second call throws instead of clearing an already released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the old view tree be freed while the fragment object lives
    // on.
    target.expandableTextView = null;
    target.rootLayout = null;
    target.layoutImg = null;
    target.img = null;
    target.tvTitle = null;
    target.tvInfo = null;
    target.tvRatingGrade = null;
    target.ratingBar = null;
    target.tvRatingInfo = null;
    target.tvDesc = null;
    target.layoutReviews = null;
    target.tvInterestsCount = null;
    target.layoutInterests = null;
    target.tvReviewsCount = null;
    target.layoutRecommendations = null;
    target.layoutAcotrs = null;
    target.bannerContainer = null;
    target.nativeContainer1 = null;
    target.nativeContainer2 = null;
    target.nativeContainer3 = null;
    target.nativeContainer4 = null;
    target.queryResourceLayout = null;

    // Removing the listener drops the reference to the fragment that the anonymous listener holds.
    viewQueryResources.setOnClickListener(null);
    viewQueryResources = null;
  }
}
