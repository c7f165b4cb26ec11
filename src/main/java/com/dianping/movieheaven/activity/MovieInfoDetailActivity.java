/*
 * Shows one movie's details and plays its episodes inline. The base loader fetches a MovieDetail
 * through createRequest, and bindView picks the source type and episode, restoring them from the
 * saved history row when name, type and vid match. It then hosts the episode list fragment, builds
 * a source-type dropdown and starts playback after a network check. Episode and source changes
 * travel over the event bus, and player callbacks write progress back into the same history row. A
 * banner shows only outside full screen, and a download sheet lets each episode be queued once.
 */
package com.dianping.movieheaven.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dianping.movieheaven.Constant;
import com.dianping.movieheaven.busEvent.BusProvider;
import com.dianping.movieheaven.busEvent.EventMsg;
import com.dianping.movieheaven.fragment.MoviePlayDetailLeftFragment;
import com.dianping.movieheaven.model.DownloadVideoModel;
import com.dianping.movieheaven.model.DownloadVideoModelDao;
import com.dianping.movieheaven.model.HistoryVideoModel;
import com.dianping.movieheaven.model.MovieDetail;
import com.dianping.movieheaven.model.VideoSource;
import com.dianping.movieheaven.view.BaseVideoView;
import com.dianping.movieheaven.view.NewMovieVideoView;
import com.selnedor.xiaokanba.MyApplication;
import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.dalvolor.base.widget.FlowLayout;
import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.stores.BaseLoadDataStore;
import com.dalvolor.utils.NetUtils;
import com.dalvolor.utils.ViewUtil;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class MovieInfoDetailActivity extends BaseLoadDataActivity<MovieDetail, BaseLoadDataStore<MovieDetail>, BaseLoadDataActionCreator<MovieDetail>> implements NewMovieVideoView.EventListener {

    @BindView(R.id.activity_videoplay_view)
    NewMovieVideoView videoView;

    @BindView(R.id.activity_videoplay_drop_down)
    LinearLayout dropDownLayout;
    @BindView(R.id.activity_videoplay_drop_down_iv)
    ImageView dropDownIv;

    @BindView(R.id.activity_videoplay_collection)
    ImageButton ivCollection;
    @BindView(R.id.bannerContainer)
    FrameLayout bannerContainer;
    /**
     * Built in bindView, so it stays null until data arrives; onConfigurationChanged checks for
     * that.
     */
    private DroppyMenuPopup menuPopup;

    private String videoName;
    private String videoType;
    private HistoryVideoModel historyVideoModel;
    private int movieId;
    private MovieDetail.SourceType videoSourceType;
    private List<VideoSource> videoSources;
    /**
     * Index into videoSources, shared by playback, auto-advance, downloads and history writes; it
     * is reset to 0 whenever the source type changes.
     */
    private int currentPlayVideoSourceIndex;
    private MovieDetail movieDetail;
    private String from;
    /**
     * Set by onLoadVideoError; once true, onCompletion neither auto-advances nor marks the history
     * complete.
     */
    private boolean hasErrer = false;
    private BannerView banner;


    /**
     * Maps the logo file names carried by source types to drawable ids; it is static, so all
     * instances share it.
     */
    public static Map<String, Integer> logoIds = new HashMap<>();

    static {
        logoIds.put("icon_btpan.png", R.drawable.icon_btpan);
        logoIds.put("icon_xunlei.png", R.drawable.icon_xunlei);
        logoIds.put("icon_cntv.png", R.drawable.icon_cntv);
        logoIds.put("icon_other.png", R.drawable.icon_other);
        logoIds.put("icon_souhu.png", R.drawable.icon_souhu);
        logoIds.put("icon_bilibili.png", R.drawable.icon_bilibili);
        logoIds.put("icon_baofeng.png", R.drawable.icon_baofeng);
        logoIds.put("icon_huashu.png", R.drawable.icon_huashu);
        logoIds.put("icon_pptv.png", R.drawable.icon_pptv);
        logoIds.put("icon_fengxing.png", R.drawable.icon_fengxing);
        logoIds.put("icon_mgtv.png", R.drawable.icon_mgtv);
        logoIds.put("icon_lev.png", R.drawable.icon_lev);
        logoIds.put("icon_tudou.png", R.drawable.icon_tudou);
        logoIds.put("icon_youku.png", R.drawable.icon_youku);
        logoIds.put("icon_iqy.png", R.drawable.icon_iqy);
        logoIds.put("icon_qq.png", R.drawable.icon_qq);
        logoIds.put("icon_xigua.png", R.drawable.icon_xigua);
        logoIds.put("icon_thunder.png", R.drawable.icon_thunder);

    }

    /**
     * Looks the name up in logoIds and falls back to icon_other for unknown names, e.g.
     * "icon_qq.png" gives R.drawable.icon_qq and "x.png" gives R.drawable.icon_other.
     */
    private int logoId(String name) {
        int d;
        if (logoIds.containsKey(name)) {
            d = logoIds.get(name);
        } else {
            d = R.drawable.icon_other;
        }
        return d;

    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        // Keeps the display awake during playback; the flag is added in the hook that runs before
        // the content layout is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for bus events so onEvent receives source and episode changes; onDestroy
        // unregisters.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        // Stops the player so it does not keep running after the activity is destroyed; the banner
        // may be null because full-screen mode removes it.
        videoView.getVideoView().stopPlayback();
        if (banner != null) {
            banner.destroy();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Subscribe
    public void onEvent(EventMsg msg) {
        // A sources update only replaces the list used for playback and downloads, while an
        // episode change also restarts playback, including the mobile-data prompt.
        if (msg.code == EventMsg.EVENT_CODE_MOVIE_INFO_SOURCES_UPDATE) {
            videoSources = (List<VideoSource>) msg.obj;
        } else if (msg.code == EventMsg.EVENT_CODE_MOVIE_INFO_PLAY_VIDEO_SOURCE_CHANGE) {
            currentPlayVideoSourceIndex = (int) msg.obj;
            playVideoAndCheckNetwork();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Integer.parseInt throws NumberFormatException if the movieId parameter is missing or not
        // numeric.
        movieId = Integer.parseInt(getQueryParameter("movieId"));
        from = getQueryParameter("from");
        if (TextUtils.isEmpty(from)) {
            from = "index";
        }
        // Uses the movie id as the history row id; the result is null for a movie never played,
        // and createRequest and bindView both read it.
        historyVideoModel = MyApplication.app().getDaoSession().getHistoryVideoModelDao().loadByRowId(movieId);
    }

    @Override
    public void initData() {
        super.initData();
        getToolbar().setVisibility(View.GONE);
        // Routes player callbacks (onPrepared, onCompletion, updateVideoPosition,
        // onLoadVideoError) to this activity.
        videoView.setEventListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the dropdown on rotation because its anchor moves, and ignores any exception
        // dismiss throws.
        try {
            if (menuPopup != null) {
                menuPopup.dismiss(true);
            }
        } catch (Exception e) {

        }
        // Landscape goes full screen, anything else returns to the inline player.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoView.fullScreen(true);
            videoView.setVideoViewHeight(true);
        } else {
            videoView.fullScreen(false);
            videoView.setVideoViewHeight(false);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_movie_playinfo;
    }

    @Override
    protected void bindView(MovieDetail data) {
        // When history named a source, st and sn are cleared and saved before loadAgain, so
        // createRequest then sends empty values and a different source can come back; with no such
        // history the activity closes.
        if (data.getSources() == null || data.getSources().size() == 0) {//无资源
            if (historyVideoModel != null && !TextUtils.isEmpty(historyVideoModel.getSn())) { //历史播放过但是资源已经被换了
                historyVideoModel.setSt("");
                historyVideoModel.setSn("");
                MyApplication.app().getDaoSession().getHistoryVideoModelDao().update(historyVideoModel);
                showToast("糟糕...您上次观看的资源找不到了，将为您更换其他资源.");
                loadAgain();
            } else {
                showToast("未找到资源。");
                finish();
            }
            return;
        }
        movieDetail = data;
        videoName = movieDetail.getName();
        videoType = movieDetail.getTypeName();
        // Both the source name and the type must match. If no episode vid matches, the index keeps
        // its earlier value, which is 0 on first load.
        if (historyVideoModel != null && !TextUtils.isEmpty(historyVideoModel.getSn())) {
            //历史中记录上次播放的资源名称和播放列表中的序号
            for (MovieDetail.SourceType st : data.getSourceTypes()) {
                if (st.getName().equals(historyVideoModel.getSn()) && st.getType().equals(historyVideoModel.getSt())) {
                    videoSourceType = st;
                    for (int i = 0; i < data.getSources().size(); i++) {
                        VideoSource source = data.getSources().get(i);
                        if (source.getVid() == historyVideoModel.getVid()) {
                            currentPlayVideoSourceIndex = i;
                            break;
                        }
                    }
                    break;
                }
            }
        }

        // Without a history match, the first source type is used.
        if (videoSourceType == null) {
            videoSourceType = data.getSourceTypes().get(0);
        }
        videoSources = data.getSources();
        // Uses replace rather than add so that a reload swaps out the previous list fragment
        // instead of stacking a new one on top.
        MoviePlayDetailLeftFragment leftFragment = MoviePlayDetailLeftFragment.instance(currentPlayVideoSourceIndex, videoSourceType, data);
        //加载播放列表
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_videoplay_viewpager, leftFragment).commit();
        //视频来源菜单
        dropDownIv.setImageResource(logoId(videoSourceType.getLogo()));
        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(this, dropDownLayout);
        for (MovieDetail.SourceType st : movieDetail.getSourceTypes()) {
            // Items are added in getSourceTypes() order because the click handler uses the item id
            // as an index into that list.
            droppyBuilder.addMenuItem(new DroppyMenuItem(st.getDesc(), logoId(st.getLogo())));
        }
        droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                // Switching type goes back to episode 0 and broadcasts the new type; this handler
                // does not start playback itself.
                videoSourceType = movieDetail.getSourceTypes().get(id);
                currentPlayVideoSourceIndex = 0;
                dropDownIv.setImageResource(logoId(videoSourceType.getLogo()));
                BusProvider.getInstance().post(new EventMsg(EventMsg.EVENT_CODE_MOVIE_INFO_SOURCE_TYPE_CHANGE, videoSourceType));
            }
        });
        droppyBuilder.addSeparator();
        menuPopup = droppyBuilder.build();
        // Playback starts only after the dropdown is built, using the type and index chosen above.
        playVideoAndCheckNetwork();

        // The banner gets a close button and a refresh interval of 30, and is loaded into
        // bannerContainer.
        banner = new BannerView(this, ADSize.BANNER, Constant.APPID, Constant.BannerPosID);
        banner.setShowClose(true);
        banner.setRefresh(30);
        bannerContainer.addView(banner);
        banner.loadAD();
        // 全屏时移除横幅广告，退出全屏时重新加载
        videoView.setFullScreenListerner(new BaseVideoView.OnFullScreenListener() {
            @Override
            public void onFullScreen(boolean isFullScreen) {
                if (isFullScreen) {
                    if (banner != null) {
                        bannerContainer.removeView(banner);
                        banner.destroy();
                        banner = null;
                    }
                } else {
                    if (banner == null) {
                        banner = new BannerView(MovieInfoDetailActivity.this, ADSize.BANNER, Constant.APPID, Constant.BannerPosID);
                        banner.setShowClose(true);
                        banner.setRefresh(30);
                        bannerContainer.addView(banner);
                        banner.loadAD();
                    }
                }
            }
        });


    }

    /**
     * Only the download button is handled here; share and feedback clicks fall through to
     * super.onClick.
     */
    @OnClick({R.id.activity_videoplay_share, R.id.activity_videoplay_download, R.id.activity_videoplay_feedback})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_videoplay_download://下载
                BottomSheetDialog dialog = new BottomSheetDialog(this);
                View view = LayoutInflater.from(this).inflate(R.layout.activity_movie_player_download_dialog, null);
                // Converts a 40dp button height and a 5dp padding and margin into pixels for the
                // flow layout.
                int buttonHeight = ViewUtil.dp2px(this, 40);
                int padding = ViewUtil.dp2px(this, 5);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        buttonHeight);
                params.rightMargin = padding;
                FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.videos_info_flowlayout);
                // One button per episode in videoSources, which comes from bindView or the latest
                // bus update.
                for (final VideoSource vs : videoSources) {
                    View cv = LayoutInflater.from(this).inflate(R.layout.view_download_video_item, null);
                    final Button button = (Button) cv.findViewById(R.id.button);
                    // Episodes without a name show a default high-definition label.
                    button.setText(TextUtils.isEmpty(vs.getName()) ? "HD高清" : vs.getName());
                    button.setTag(vs);
                    button.setPadding(padding, padding, padding, padding);
                    // Matches on the play URL. An existing row marks the episode as already
                    // queued: the button gets the accent color and no click listener.
                    List<DownloadVideoModel> downloadVideoModels = MyApplication.app().getDaoSession().getDownloadVideoModelDao().queryBuilder().where(DownloadVideoModelDao.Properties.DownloadUrl.eq(vs.getPlayUrl())).build().list();
                    DownloadVideoModel downloadVideoModel = null;
                    if (downloadVideoModels != null && downloadVideoModels.size() > 0) {
                        downloadVideoModel = downloadVideoModels.get(0);
                    }
                    if (downloadVideoModel != null) {
                        button.setBackgroundColor(getResources().getColor(com.dalvolor.base.R.color.colorAccent));
                    } else {
                        button.setBackgroundColor(getResources().getColor(R.color.day_night_card_background));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checks again through the download service before inserting, so a
                                // second tap on the same button does not queue the episode twice.
                                if (!MyApplication.app().getDownloadMovieService().isDownloaded(vs.getPlayUrl())) {
                                    DownloadVideoModel downloadMovie = new DownloadVideoModel();
                                    downloadMovie.setDownloadUrl(vs.getPlayUrl());
                                    downloadMovie.setImageUrl(movieDetail.getImg());
                                    downloadMovie.setMovieId(String.valueOf(movieId));
                                    downloadMovie.setComplete(false);
                                    downloadMovie.setCompletePercent(0f);
                                    // The saved name is the movie name, a space, then the episode
                                    // name.
                                    downloadMovie.setMovieName(videoName + " " + vs.getName());
                                    // The database row is inserted before the service receives it,
                                    // so the query above finds it the next time the sheet opens.
                                    MyApplication.app().getDaoSession().getDownloadVideoModelDao().insert(downloadMovie);
                                    MyApplication.app().getDownloadMovieService().addDownload(downloadMovie);
                                    button.setBackgroundColor(getResources().getColor(com.dalvolor.base.R.color.colorAccent));
                                }
                            }
                        });
                    }


                    flowLayout.addView(cv, params);
                }

                dialog.setContentView(view);
                dialog.show();
                break;
        }
    }


    private void playVideoAndCheckNetwork() {
        // On Wi-Fi playback starts directly; otherwise a confirm dialog asks first, and cancelling
        // closes the whole activity.
        if (NetUtils.isWifi(this)) {
            gotoPlayerActivity();
        } else {
            new MaterialDialog.Builder(this)
                    .title("提醒")
                    .content("使用数据流量观看视频会消耗大量流量,是否继续观看")
                    .positiveText("继续")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            gotoPlayerActivity();
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            }).show();
        }
    }

    private void gotoPlayerActivity() {
        try {
            // The title joins the movie and episode names without a separator. Any exception, such
            // as an index outside videoSources, is printed and playback does not start.
            videoView.setVideoTitle(videoName + videoSources.get(currentPlayVideoSourceIndex).getName());
            long startPosition = 0;
            // Resumes only when the history vid is the current episode's vid; e.g. a history vid
            // of 12 with position 60000 and a current vid of 12 starts at 60000, while any other
            // vid starts at 0.
            if (historyVideoModel != null && historyVideoModel.getVid() == videoSources.get(currentPlayVideoSourceIndex).getVid()) {
                startPosition = historyVideoModel.getPosition();
            }
            videoView.startPlayVideo(videoSources.get(currentPlayVideoSourceIndex).getPlayUrl(), startPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected Observable<MovieDetail> createRequest() {
        // Sends the remembered source type and name so the response can favor the last-used
        // source; empty strings are sent when there is no history.
        String st = historyVideoModel == null ? "" : historyVideoModel.getSt();
        String sn = historyVideoModel == null ? "" : historyVideoModel.getSn();
        return RetrofitUtil.getService().getMovieDetail(movieId, st, sn, from).compose(RetrofitUtil.<MovieDetail>applySchedulers());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether back closes the screen depends on the
        // video view.
        videoView.handlerBackPress();
    }

    @Override
    public void onCompletion() {
        // If the episode is not the last one, the index advances and the change event is posted;
        // because this activity is registered, onEvent receives it and plays the next episode.
        // After the last episode the history row is marked complete instead.
        if (!hasErrer && historyVideoModel != null) {
            if (currentPlayVideoSourceIndex < (videoSources.size() - 1)) {
                currentPlayVideoSourceIndex++;
                BusProvider.getInstance().post(new EventMsg(EventMsg.EVENT_CODE_MOVIE_INFO_PLAY_VIDEO_SOURCE_CHANGE, currentPlayVideoSourceIndex));
                showToast("已为您自动播放下一集");
            } else {
                historyVideoModel.setComplete(true);
                MyApplication.app().getDaoSession().getHistoryVideoModelDao().update(historyVideoModel);
            }
        }
    }

    @Override
    public void updateVideoPosition(long mCurrentPosition) {
        // Saves every reported position straight into the history row.
        if (historyVideoModel != null) {
            historyVideoModel.setPosition(mCurrentPosition);
            MyApplication.app().getDaoSession().getHistoryVideoModelDao().update(historyVideoModel);
        }
    }

    @Override
    public void onLoadVideoError() {
        // Records a failed "play" analytics event before setting the error flag.
        Map<String, String> map = new HashMap<>();
        map.put("success", "false");
        map.put("path", "newvideoplay");
        MobclickAgent.onEvent(this, "play", map);

        hasErrer = true;

    }

    @Override
    public void onPrepared(long duration) {
        // Creates the history row on the first successful prepare, then overwrites it for the
        // current episode with position 0; insertOrReplace stores both new and existing rows.
        if (historyVideoModel == null) {
            historyVideoModel = new HistoryVideoModel();
        }
        historyVideoModel.setPlayTime(System.currentTimeMillis());
        historyVideoModel.setAid(videoSources.get(currentPlayVideoSourceIndex).getAid());
        historyVideoModel.setVid(videoSources.get(currentPlayVideoSourceIndex).getVid());
        historyVideoModel.setSn(videoSourceType.getName());
        historyVideoModel.setSt(videoSourceType.getType());
        historyVideoModel.setComplete(false);
        historyVideoModel.setDurationTime(duration);
        historyVideoModel.setLocal(false);
        historyVideoModel.setName(videoName + videoSources.get(currentPlayVideoSourceIndex).getName());
        historyVideoModel.setPosition(0);
        historyVideoModel.setUrl(movieDetail.getImg());
        historyVideoModel.setType(videoType);
        historyVideoModel.setAlbun(true);
        historyVideoModel.setCloudPlay(false);
        MyApplication.app().getDaoSession().getHistoryVideoModelDao().insertOrReplace(historyVideoModel);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume and pause to the video view so playback follows the activity lifecycle.
        videoView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.onPause();
    }

}
