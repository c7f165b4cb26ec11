/*
 * Connects a BaseVideoView to the child views of its player layout and later releases them. The
 * constructor looks up each view by resource id inside a source view and writes it into the
 * matching field of the target. unbind sets those same fields back to null. The target is held
 * only between binding and unbinding, so unbind works once; a second call throws because the
 * stored target is already gone.
 */
package com.dianping.movieheaven.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnedor.xiaokanba.R;

import tcking.github.com.giraffeplayer.IjkVideoView;

public class BaseVideoView_ViewBinding implements Unbinder {

    private BaseVideoView target;

    /**
     * Searches the target's own view tree, so the BaseVideoView must already have inflated its
     * layout.
     */
    @UiThread
    public BaseVideoView_ViewBinding(BaseVideoView target) {
        this(target, target);
    }

    /**
     * Each lookup throws an exception naming the field if the id is absent from source or the view
     * found is not of the stated class. A layout change that drops or retypes one of these views
     * therefore breaks binding at once rather than leaving a null field.
     */
    @UiThread
    public BaseVideoView_ViewBinding(BaseVideoView target, View source) {
        // Stored first, because unbind uses it both to reach the fields and to detect a repeated
        // call.
        this.target = target;

        // The lookups are independent of one another, so adding or removing a binding here only
        // needs the matching null assignment in unbind.
        target.frameLayoutAdView = Utils.findRequiredViewAsType(source,
                R.id.video_view_ad, "field 'frameLayoutAdView'", FrameLayout.class);
        target.frameLayoutVideoView = Utils.findRequiredViewAsType(source,
                R.id.video_view_play, "field 'frameLayoutVideoView'", FrameLayout.class);
        // The player view must be declared in the layout with the ijk player library's
        // IjkVideoView type at this id, or the typed lookup fails.
        target.videoView = Utils.findRequiredViewAsType(source,
                R.id.videoview, "field 'videoView'", IjkVideoView.class);
        target.topBar = Utils.findRequiredViewAsType(source,
                R.id.view_title_bar, "field 'topBar'", LinearLayout.class);
        target.btnPlayLock = Utils.findRequiredViewAsType(source,
                R.id.btn_player_lock, "field 'btnPlayLock'", ImageButton.class);
        target.bottomController = Utils.findRequiredViewAsType(source,
                R.id.rtlController, "field 'bottomController'", LinearLayout.class);
        target.viewTip = Utils.findRequiredViewAsType(source,
                R.id.video_view_tip, "field 'viewTip'", LinearLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source,
                R.id.infoProgressBar, "field 'progressBar'", ProgressBar.class);
        target.btnBack = Utils.findRequiredViewAsType(source,
                R.id.imgBtnBack, "field 'btnBack'", ImageButton.class);
        target.tvTitle = Utils.findRequiredViewAsType(source,
                R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.btnPlayOrPause = Utils.findRequiredViewAsType(source,
                R.id.imgBtnPlayOrPause, "field 'btnPlayOrPause'", ImageButton.class);
        target.mProgress = Utils.findRequiredViewAsType(source,
                R.id.skBarTime, "field 'mProgress'", SeekBar.class);
        target.tvCurrentTimeMini = Utils.findRequiredViewAsType(source,
                R.id.tvCurrentTimeMini, "field 'tvCurrentTimeMini'", TextView.class);
        target.tvDriverMini = Utils.findRequiredViewAsType(source,
                R.id.tvDriverMini, "field 'tvDriverMini'", TextView.class);
        target.tvDurationTime = Utils.findRequiredViewAsType(source,
                R.id.tvDurationTime, "field 'tvDurationTime'", TextView.class);
        target.imgBtnFullScreen = Utils.findRequiredViewAsType(source,
                R.id.imgBtnFullScreen, "field 'imgBtnFullScreen'", ImageButton.class);
        // Fields are assigned directly, so each must stay a non-private field of BaseVideoView
        // with exactly this spelling and a compatible type.
        target.gesture_volume_layout = Utils.findRequiredViewAsType(source,
                R.id.gesture_volume_layout, "field 'gesture_volume_layout'", RelativeLayout.class);
        target.gesture_bright_layout = Utils.findRequiredViewAsType(source,
                R.id.gesture_bright_layout, "field 'gesture_bright_layout'", RelativeLayout.class);
        target.gesture_progress_layout = Utils.findRequiredViewAsType(source,
                R.id.gesture_progress_layout, "field 'gesture_progress_layout'", RelativeLayout.class);
        target.geture_tv_volume_percentage = Utils.findRequiredViewAsType(source,
                R.id.geture_tv_volume_percentage, "field 'geture_tv_volume_percentage'", TextView.class);
        target.geture_tv_bright_percentage = Utils.findRequiredViewAsType(source,
                R.id.geture_tv_bright_percentage, "field 'geture_tv_bright_percentage'", TextView.class);
        target.geture_tv_progress_time = Utils.findRequiredViewAsType(source,
                R.id.geture_tv_progress_time, "field 'geture_tv_progress_time'", TextView.class);
        target.gesture_iv_progress = Utils.findRequiredViewAsType(source,
                R.id.gesture_iv_progress, "field 'gesture_iv_progress'", ImageView.class);
        target.gesture_iv_player_volume = Utils.findRequiredViewAsType(source,
                R.id.gesture_iv_player_volume, "field 'gesture_iv_player_volume'", ImageView.class);
        target.gesture_iv_player_bright = Utils.findRequiredViewAsType(source,
                R.id.gesture_iv_player_bright, "field 'gesture_iv_player_bright'", ImageView.class);
        target.tvInfoSpeed = Utils.findRequiredViewAsType(source,
                R.id.tvInfoSpeed, "field 'tvInfoSpeed'", TextView.class);
        target.tvDlna = Utils.findRequiredViewAsType(source,
                R.id.video_view_tv_dlna, "field 'tvDlna'", TextView.class);
        target.tvSubtitle = Utils.findRequiredViewAsType(source,
                R.id.video_tv_subtitle, "field 'tvSubtitle'", TextView.class);
        target.tvDownload = Utils.findRequiredViewAsType(source,
                R.id.video_view_tv_download, "field 'tvDownload'", TextView.class);
        target.tvSelectVideo = Utils.findRequiredViewAsType(source,
                R.id.video_view_tv_select_video, "field 'tvSelectVideo'", TextView.class);
        target.tvSubtitles = Utils.findRequiredViewAsType(source,
                R.id.video_view_movie_subtitles, "field 'tvSubtitles'", TextView.class);
        target.tvChangePlaySpeed = Utils.findRequiredViewAsType(source,
                R.id.video_view_movie_speed, "field 'tvChangePlaySpeed'", TextView.class);
        target.tvHds = Utils.findRequiredViewAsType(source,
                R.id.video_view_movie_hds, "field 'tvHds'", TextView.class);
        target.frameLayoutTopTip = Utils.findRequiredViewAsType(source,
                R.id.video_view_top_tip, "field 'frameLayoutTopTip'", FrameLayout.class);
        target.tvTopTip = Utils.findRequiredViewAsType(source,
                R.id.video_view_top_tip_textview, "field 'tvTopTip'", TextView.class);
    }

    /**
     * CallSuper obliges any overriding unbind to still call this one, which clears the fields
     * declared on BaseVideoView.
     */
    @Override
    @CallSuper
    public void unbind() {
        BaseVideoView target = this.target;
        // A second call lands here, because the first call nulls the stored target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so this binding no longer keeps
        // the view reachable.
        this.target = null;

        // Each field set in the constructor is nulled here. Code that touches these fields after
        // unbind sees null.
        target.frameLayoutAdView = null;
        target.frameLayoutVideoView = null;
        target.videoView = null;
        target.topBar = null;
        target.btnPlayLock = null;
        target.bottomController = null;
        target.viewTip = null;
        target.progressBar = null;
        target.btnBack = null;
        target.tvTitle = null;
        target.btnPlayOrPause = null;
        target.mProgress = null;
        target.tvCurrentTimeMini = null;
        target.tvDriverMini = null;
        target.tvDurationTime = null;
        target.imgBtnFullScreen = null;
        target.gesture_volume_layout = null;
        target.gesture_bright_layout = null;
        target.gesture_progress_layout = null;
        target.geture_tv_volume_percentage = null;
        target.geture_tv_bright_percentage = null;
        target.geture_tv_progress_time = null;
        target.gesture_iv_progress = null;
        target.gesture_iv_player_volume = null;
        target.gesture_iv_player_bright = null;
        target.tvInfoSpeed = null;
        target.tvDlna = null;
        target.tvSubtitle = null;
        target.tvDownload = null;
        target.tvSelectVideo = null;
        target.tvSubtitles = null;
        target.tvChangePlaySpeed = null;
        target.tvHds = null;
        target.frameLayoutTopTip = null;
        target.tvTopTip = null;
    }
}
