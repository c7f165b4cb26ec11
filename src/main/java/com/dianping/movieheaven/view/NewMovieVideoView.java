/*
 * Customises the base player view to resume from a saved position. It reports progress,
 * completion, errors and readiness to an EventListener, and tells LocalProxyServer whether a play
 * attempt worked. startPlayVideo stores the resume position and clears the prepared flag;
 * updateVideoPlayInfo keeps that position current, and seekTo hands it back. While attached to a
 * window, the view listens on RxBus for play-url change events and shows the current quality label
 * from them.
 */
package com.dianping.movieheaven.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dianping.movieheaven.busEvent.KankanPlayUrlChangeEvent;
import com.dianping.movieheaven.busEvent.RxBus;
import com.dianping.movieheaven.utils.LocalProxyServer;
import com.dalvolor.utils.Log;

import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class NewMovieVideoView extends BaseVideoView {

    private EventListener eventListener;

    /**
     * Last list received from a KankanPlayUrlChangeEvent; each map is read for an isCurrect flag
     * and an info label.
     */
    List<Map<String, Object>> playUrls;

    /**
     * 记录播放进度
     */
    private long position;

    /**
     * Reset by every startPlayVideo until the player reports prepared. onError uses it so that
     * only failures before preparation are posted as failed plays.
     */
    private boolean onPrepared = false;

    Subscription subscription = null;


    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface EventListener {

        /**
         * 视频播放完成
         */
        void onCompletion();

        /**
         * 获取播放进度
         *
         * @param position
         */
        void updateVideoPosition(long position);


        /**
         * 视频加载失败
         */
        void onLoadVideoError();


        /**
         * 视频准备完成
         */
        void onPrepared(long duration);
    }


    public NewMovieVideoView(Context context) {
        super(context);
    }

    public NewMovieVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the resume point and resets the prepared flag before delegating, so state from a
     * previous video does not carry over.
     */
    public void startPlayVideo(String videoUrl, long position) {
        this.position = position;
        onPrepared = false;
        super.startPlayVideo(videoUrl);
    }

    @Override
    protected boolean forceFullScreen() {
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Errors after preparation pass on without a proxy event, since onPrepared already posted
        // the start.
        if (!onPrepared) {
            LocalProxyServer.postVideoPlayEvent(playPath, false);
        }
        return super.onError(iMediaPlayer, what, extra);
    }

    @Override
    public void handlerBackPress() {

        // While locked, back does nothing. Otherwise the latest position goes to the listener
        // first. In landscape the press only returns to portrait and re-shows the fullscreen
        // button; in portrait it finishes the hosting Activity, which requires the view's Context
        // to be an Activity.
        if (!isLocked()) {
            if (eventListener != null) {
                eventListener.updateVideoPosition(position);
            }
            if (isLan) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                imgBtnFullScreen.setVisibility(VISIBLE);
                isLan = false;
            } else {
                ((Activity) getContext()).finish();
            }
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (eventListener != null) {
            eventListener.onCompletion();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        super.onPrepared(iMediaPlayer);
        onPrepared = true;
        // Posts whether the duration exceeds one minute: a 45000 ms clip posts false, a 90000 ms
        // clip posts true.
        LocalProxyServer.postVideoPlayEvent(playPath, iMediaPlayer.getDuration() > 60 * 1000);
        if (eventListener != null) {
            eventListener.onPrepared(iMediaPlayer.getDuration());
        }
    }

    @Override
    public void updateVideoPlayInfo(IMediaPlayer iMediaPlayer) {

        // Overwrites the resume point on each progress update, so a later back press reports the
        // latest time.
        position = iMediaPlayer.getCurrentPosition();
        if (eventListener != null) {
            eventListener.updateVideoPosition(position);
        }
    }

    @Override
    public long seekTo() {

        return position;
    }

    @Override
    public void handlerLoadVideoError() {
        if (eventListener != null) {
            eventListener.onLoadVideoError();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new subscription is made on each attach and ended in onDetachedFromWindow.
        subscription = RxBus.getDefault().toObservable(KankanPlayUrlChangeEvent.class)
                .subscribe(new Action1<KankanPlayUrlChangeEvent>() {
                    @Override
                    public void call(KankanPlayUrlChangeEvent kankanPlayUrlChangeEvent) {
                        Log.d(kankanPlayUrlChangeEvent.getPlayUrls().toString());
                        tvHds.setVisibility(View.VISIBLE);
                        playUrls = kankanPlayUrlChangeEvent.getPlayUrls();
                        for (Map<String, Object> map : playUrls) {
                            // Boolean.valueOf yields true only for the text true in any letter
                            // case, so the first map whose flag reads that way supplies the label.
                            // If none does, the label keeps its previous text.
                            if (Boolean.valueOf(map.get("isCurrect").toString())) {
                                tvHds.setText((String) map.get("info"));
                                break;
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {


        super.onClick(v);

    }

    private void selectHdVideo(String playUrl) {

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v, event);
    }

    @Override
    protected void showOrHideControllerView(boolean visible) {
        super.showOrHideControllerView(visible);
    }
}
