package com.dianping.movieheaven.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.dianping.movieheaven.activity.LocalVideoPlayActivity;
import com.dianping.movieheaven.model.HistoryVideoModel;

import java.net.URLEncoder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player of a downloaded video: the file is served to the player by the app's local proxy, and
 * progress, errors and the end go to LocalVideoPlayActivity.
 */
public class LocalVideoView extends BaseVideoView {

    /**
     * Must be set before a video plays. The overrides below call it without a null check.
     */
    private LocalVideoPlayActivity localVideoActivity;

    public LocalVideoView(Context context) {
        super(context);
    }

    public LocalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocalVideoActivity(LocalVideoPlayActivity localVideoActivity) {
        this.localVideoActivity = localVideoActivity;
    }

    @Override
    public void startPlayVideo(String path) {
        super.startPlayVideo(path);
        // Downloaded playlists name their pieces as file:// paths; the proxy's /fileproxy path
        // serves the file and rewrites those lines into links of its own.
        getVideoView().setVideoURI(Uri.parse("http://127.0.0.1:8906/fileproxy?path=" + URLEncoder.encode(path)), null);
    }

    @Override
    public void handlerBackPress() {
        // While the screen is locked, back does nothing.
        if (!isLocked()) {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void handlerLoadVideoError() {
        localVideoActivity.handlePlayError();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // The history row is brought up to date first, so the seek below starts where it says.
        localVideoActivity.handleOnprepared();
        super.onPrepared(mp);
    }

    @Override
    public void updateVideoPlayInfo(IMediaPlayer mp) {
        localVideoActivity.hanldeUpdatePlayInfo(mp);
    }

    @Override
    public long seekTo() {
        HistoryVideoModel history = localVideoActivity.getHistoryVideoModel();
        // Without a history row, playback starts at 0.
        return history == null ? 0 : history.getPosition();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // The end of the video goes only to the listener, and only if one is set.
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion();
        }
    }
}
