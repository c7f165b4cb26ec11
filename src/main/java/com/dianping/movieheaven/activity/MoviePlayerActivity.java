/*
 * Plays one episode from a list, in full screen with the screen kept on. The list comes from
 * intent extras and the index from a query parameter. NewMovieVideoView reports back through the
 * EventListener methods. onPrepared creates or refreshes a single Realm history row for the album,
 * updateVideoPosition saves the position into it, and onCompletion either plays the next episode
 * or marks the row complete. The Realm opened in init is closed in onDestroy after playback stops.
 * Each load success or failure is sent as an analytics event.
 */
package com.dianping.movieheaven.activity;

import android.os.Bundle;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dianping.movieheaven.R;
import com.dianping.movieheaven.model.RealmHistoryVideoModel;
import com.dianping.movieheaven.model.VideoSource;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.dianping.movieheaven.view.NewMovieVideoView;
import com.dalvolor.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoviePlayerActivity extends BaseActivity implements NewMovieVideoView.EventListener {
    @BindView(R.id.new_movie_videoview)
    NewMovieVideoView videoView;

    List<VideoSource> sources;
    String title;
    String sourceName;
    String sourceCategory;
    int index;
    String movieType;
    String imageUrl;
    RealmHistoryVideoModel historyVideo;
    Realm realm;
    VideoSource currentSource;
    /**
     * Set by onLoadVideoError and never reset; once set, onCompletion neither advances nor marks
     * anything complete.
     */
    private boolean playbackFailed = false;

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();

        // Keeps the display awake while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_movie_player;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // All history writes go through this instance until onDestroy closes it.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void initView() {
        super.initView();
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        super.initData();

        // Set before startPlayVideo so this activity receives every playback callback.
        videoView.setEventListener(this);

        sources = getIntent().getParcelableArrayListExtra("sources");
        index = Integer.parseInt(getQueryParameter("index"));

        currentSource = sources.get(index);

        title = getQueryParameter("title");
        sourceCategory = getQueryParameter("st");
        sourceName = getQueryParameter("sn");

        movieType = getQueryParameter("type");
        imageUrl = getQueryParameter("imageUrl");

        // Looks the row up by album id, so one row is shared by all episodes of the album.
        historyVideo = realm.where(RealmHistoryVideoModel.class).equalTo("aid", currentSource.getAid()).findFirst();

        videoView.setVideoTitle(title + " " + currentSource.getName());

        // Resume from the saved position only when the same episode was played last time
        long seek = 0;
        // For example, with history vid 7 and position 90000, playing vid 7 seeks to 90000, while
        // vid 8 starts at 0.
        if (historyVideo != null && historyVideo.getVid() == currentSource.getVid()) {
            seek = historyVideo.getPosition();
        }

        videoView.startPlayVideo(currentSource.getPlayUrl(), seek);
    }

    @Override
    protected boolean fullScreen() {
        return true;
    }

    @Override
    public void onCompletion() {
        if (playbackFailed) {
            return;
        }

        if (historyVideo != null) {
            // With 10 episodes, index 8 moves to index 9 and plays it from the start. At index 9
            // there is no next episode, so the row is marked complete.
            if (index < sources.size() - 1) {
                index ++;
                currentSource = sources.get(index);
                videoView.setVideoTitle(title + " " + currentSource.getName());
                videoView.startPlayVideo(currentSource.getPlayUrl(), 0);
                showToast("已为您自动播放下一集");
            } else {
                realm.beginTransaction();
                historyVideo.setComplete(true);
                realm.commitTransaction();
            }
        }
    }

    @Override
    public void updateVideoPosition(long position) {
        // Skipped until a history row exists, which onPrepared creates if needed.
        if (historyVideo != null) {
            realm.beginTransaction();
            historyVideo.setPosition(position);
            realm.commitTransaction();
        }
    }

    @Override
    public void onLoadVideoError() {
        Map<String, String> map = new HashMap<>();
        map.put("success", "false");
        map.put("path", "newvideoplay");
        MobclickAgent.onEvent(this, "play", map);

        playbackFailed = true;
    }

    @Override
    public void onPrepared(long durationTime) {
        Map<String, String> map = new HashMap<>();
        map.put("path", "newvideoplay");
        map.put("success", "true");
        MobclickAgent.onEvent(this, "play", map);

        // One transaction covers the creation and every setter. Position goes back to 0 here, and
        // later updateVideoPosition calls overwrite it.
        realm.beginTransaction();
        if (historyVideo == null) {
            historyVideo = realm.createObject(RealmHistoryVideoModel.class);
        }

        historyVideo.setPlayTime(System.currentTimeMillis());
        // aid and vid are rewritten so the row follows the episode now playing, including after an
        // auto-advance.
        historyVideo.setAid(currentSource.getAid());
        historyVideo.setVid(currentSource.getVid());
        historyVideo.setSn(sourceName);
        historyVideo.setSt(sourceCategory);
        historyVideo.setComplete(false);
        historyVideo.setDurationTime(durationTime);
        historyVideo.setLocal(false);
        historyVideo.setName(title);
        historyVideo.setPosition(0L);
        historyVideo.setUrl(imageUrl);
        historyVideo.setType(movieType);
        historyVideo.setAlbun(true);
        historyVideo.setCloudPlay(false);
        realm.commitTransaction();

        int times = PreferenceManager.getInstance().getIntegerValue("jike_query_free_count", 0);
        // Counts prepared playbacks up to 100 and then stays at 100.
        if (times < 100) {
            times++;
            PreferenceManager.getInstance().saveInteger("jike_query_free_count", times);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Playback stops before the Realm closes.
        videoView.getVideoView().stopPlayback();
        realm.close();
    }
}
