package com.dianping.movieheaven.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dianping.movieheaven.model.DownloadVideoModel;
import com.dianping.movieheaven.model.HistoryVideoModel;
import com.dianping.movieheaven.view.BaseVideoView;
import com.dianping.movieheaven.view.LocalVideoView;
import com.selnedor.xiaokanba.MyApplication;
import com.selnedor.xiaokanba.R;
import com.dalvolor.base.BaseActivity;

import tcking.github.com.giraffeplayer.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LocalVideoPlayActivity extends BaseActivity{

    /**
     * aid is also the row id used to look up the history record.
     */
    private int aid=0;
    private int vid=0;
    private String videoPath="";
    private String videoName="";
    private String imgUrl="";
    private String type="";

    @BindView(R.id.activity_local_video_view)
    LocalVideoView activityLocalVideoView;
    private IjkVideoView mVideoView;

    /**
     * Bound to the main looper, so delayed work posted here runs on the UI thread.
     */
    Handler handler=new Handler(Looper.getMainLooper());
    /**
     * Once set, stays true for the life of the activity. It stops a failed playback from being
     * recorded as complete.
     */
    private boolean hasError=false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_videoplay;
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initView() {
        super.initView();
        ButterKnife.bind(this);
        activityLocalVideoView.setLocalVideoActivity(this);
        activityLocalVideoView.setOnCompletionListener(new BaseVideoView.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Skips both after an error and when no record was loaded or created.
                if (!hasError && historyVideo != null) {
                    historyVideo.setComplete(true);
                    MyApplication.app().getDaoSession().getHistoryVideoModelDao().update(historyVideo);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Parsed outside the try, so a missing or non-numeric aid throws and stops initData before
        // playback starts.
        aid=Integer.parseInt(getQueryParameter("aid"));
        // If vid fails to parse, vid stays 0 and the remaining parameters keep their empty
        // defaults, because they are read after it.
        try {
            vid=Integer.parseInt(getQueryParameter("vid"));
            videoPath=getQueryParameter("path");
            videoName=getQueryParameter("name");
            imgUrl=getQueryParameter("imge");
            type=getQueryParameter("type");
        }catch (Exception e){}

        // Kept so onDestroy can stop playback.
        mVideoView=activityLocalVideoView.getVideoView();
        initPlay();
    }

    public static void playLocalVideo(BaseActivity activity, DownloadVideoModel videoModel) {
        // Both aid and vid come from getMovieId, so on this path vid always equals aid.
        Uri uri=Uri.parse("xxkb://localplay")
                .buildUpon()
                .appendQueryParameter("aid",videoModel.getMovieId())
                .appendQueryParameter("vid",videoModel.getMovieId())
                .appendQueryParameter("path",videoModel.getSavePath())
                .appendQueryParameter("name",videoModel.getMovieName())
                .appendQueryParameter("imge",videoModel.getImageUrl())
                .build();
        activity.startActivity(uri.toString());
    }

    private HistoryVideoModel historyVideo;

    private void initPlay() {
        // greenDAO returns null when no row has this id. handleOnprepared then creates the record.
        historyVideo = MyApplication.app().getDaoSession().getHistoryVideoModelDao().loadByRowId(aid);
        activityLocalVideoView.setVideoTitle(videoName);
        activityLocalVideoView.startPlayVideo(videoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityLocalVideoView.onResume();
        // Hides navigation 500 ms after resuming, on the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activityLocalVideoView.hideNavigation(true);
            }
        },500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityLocalVideoView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initData threw before the video view was fetched.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    public void handlePlayError(){
        hasError=true;
    }

    /**
     * Three cases. With no record, it builds a new local record at position 0, using the player's
     * duration, and saves it. With a non-local record, it restarts from 0 when the vid differs,
     * then marks the record local and saves it. An already local record is left as is. Example: an
     * online record with vid 3, played locally with vid 5, gets position 0 and vid 5. Any
     * exception is printed and ignored.
     */
    public void handleOnprepared() {
        try {
            if (historyVideo == null) {
                historyVideo = new HistoryVideoModel();
                historyVideo.setPlayTime(System.currentTimeMillis());
                historyVideo.setAid(aid);
                historyVideo.setVid(vid);
                historyVideo.setComplete(false);
                historyVideo.setDurationTime(activityLocalVideoView.getVideoView().getDuration());
                historyVideo.setLocal(true);
                historyVideo.setName(videoName);
                historyVideo.setPosition(0L);
                historyVideo.setUrl(imgUrl);
                historyVideo.setType(type);
                historyVideo.setPath(videoPath);
                historyVideo.setAlbun(false);
                // insertOrReplace overwrites a row with the same key instead of failing.
                MyApplication.app().getDaoSession().getHistoryVideoModelDao().insertOrReplace(historyVideo);
            } else if(!historyVideo.isLocal()){
                if (historyVideo.getVid() != vid) {
                    historyVideo.setPosition(0L);
                    historyVideo.setVid(vid);
                    historyVideo.setComplete(false);
                    historyVideo.setDurationTime(activityLocalVideoView.getVideoView().getDuration());
                    historyVideo.setPlayTime(System.currentTimeMillis());
                    historyVideo.setName(videoName);
                    historyVideo.setPath(videoPath);
                }
                historyVideo.setLocal(true);
                MyApplication.app().getDaoSession().getHistoryVideoModelDao().update(historyVideo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the player's current position, in milliseconds. If called before a record exists, the
     * null access is caught and printed, and nothing is saved.
     */
    public void hanldeUpdatePlayInfo(IMediaPlayer mp) {
        try{
            historyVideo.setPosition(mp.getCurrentPosition());
            MyApplication.app().getDaoSession().getHistoryVideoModelDao().update(historyVideo);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * May return null until handleOnprepared has created a record.
     */
    public HistoryVideoModel getHistoryVideoModel(){
        return historyVideo;
    }

}
