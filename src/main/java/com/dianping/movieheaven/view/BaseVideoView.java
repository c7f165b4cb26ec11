/*
 * Implements an abstract Android video player view: an IjkVideoView with overlay controls, touch
 * gestures for seeking, volume and brightness, a seek bar, speed and subtitle pickers,
 * interstitial ads, and accelerometer-driven landscape flipping. Playback starts in
 * startPlayVideo, which wraps remote URLs in a local proxy URL and passes them to setVideoURI. The
 * player then reports back through onPrepared, onInfo, onError and onCompletion. Three handlers
 * drive repeating work: mHandler refreshes the seek bar and subtitle about once a second,
 * hideHandler hides the controls, and handlerInfo repeats message 555 for buffering speed and 666
 * for play info. Shared flags such as outPause, btnClickPause, needResume, isLocked and mShowing
 * decide whether automatic starts and control toggles happen, and subclasses supply the error,
 * progress, seek, completion and back-press behaviour.
 */
package com.dianping.movieheaven.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dianping.movieheaven.Constant;
import com.dianping.movieheaven.busEvent.RxBus;
import com.dianping.movieheaven.busEvent.SingleUrlNotifyEvent;
import com.dianping.movieheaven.model.BaiduSubTitleModel;
import com.dianping.movieheaven.utils.JSUtil;
import com.dianping.movieheaven.utils.LocalProxyServer;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.dianping.movieheaven.utils.SrtHelper;
import com.dianping.movieheaven.utils.StringUtils;
import com.selnedor.xiaokanba.R;
import com.dalvolor.utils.Log;
import com.dalvolor.utils.NetUtils;
import com.dalvolor.utils.ViewUtil;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

import tcking.github.com.giraffeplayer.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The view must be created with an Activity context, because the constructor, the brightness
 * gesture, fullScreen, hideNavigation and the orientation handler all cast getContext() to
 * Activity.
 */
public abstract class BaseVideoView extends FrameLayout implements View.OnClickListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnBufferingUpdateListener, GestureDetector.OnGestureListener, View.OnTouchListener {

    public static final String TAG = BaseVideoView.class.getSimpleName();
    /**
     * GESTURE_FLAG holds one of these three values while a scroll gesture is in progress, and 0
     * when none is active; onTouch resets it to 0 on ACTION_UP.
     */
    private static final int GESTURE_MODIFY_PROGRESS = 1;
    private static final int GESTURE_MODIFY_VOLUME = 2;
    private static final int GESTURE_MODIFY_BRIGHT = 3;
    private static final float STEP_PROGRESS = 2f;// 设定进度滑动时的步长，避免每次滑动都改变，导致改变过快
    private static final float STEP_VOLUME = 2f;// 协调音量滑动时的步长，避免每次滑动都改变，导致改变过快
    /**
     * Set only by setVideoViewHeight. It decides whether the lock button and hidden navigation
     * apply in showOrHideControllerView, and whether ChangeOrientationHandler reacts to tilt at
     * all.
     */
    protected boolean isLan = false;
    private String videoTitle = "";
    @BindView(R.id.btn_player_lock)
    ImageButton btnPlayLock;
    @BindView(R.id.video_view)
    IjkVideoView videoView;
    @BindView(R.id.img_btn_back)
    ImageButton btnBack;
    @BindView(R.id.img_btn_play_or_pause)
    ImageButton btnPlayOrPause;
    @BindView(R.id.progress)
    SeekBar mProgress;
    @BindView(R.id.loadingView)
    ProgressBar progressBar;
    @BindView(R.id.top_bar)
    LinearLayout topBar;
    @BindView(R.id.btn_bottom_controller)
    LinearLayout bottomController;
    @BindView(R.id.tv_current_time_mini)
    TextView tvCurrentTimeMini;
    @BindView(R.id.tvDriverMini)
    TextView tvDriverMini;
    @BindView(R.id.tv_driver_time_mini)
    TextView tvDurationTime;
    @BindView(R.id.img_btn_full_screen)
    ImageButton imgBtnFullScreen;
    @BindView(R.id.video_view_tv_dlna)
    TextView tvDlna;
    @BindView(R.id.video_view_tv_select_video)
    TextView tvSelectVideo;
    @BindView(R.id.video_view_movie_speed)
    TextView tvChangePlaySpeed;
    @BindView(R.id.video_view_tv_speed)
    TextView tvInfoSpeed;
    @BindView(R.id.video_view_tv_title)
    TextView tvTitle;
    @BindView(R.id.video_view_top_tip_textview)
    TextView tvTopTip;
    @BindView(R.id.video_view_movie_subtitles)
    TextView tvSubtitles;
    @BindView(R.id.video_view_tv_hds)
    TextView tvHds;
    @BindView(R.id.video_view_tv_download)
    TextView tvDownload;
    @BindView(R.id.video_view_subtitle)
    TextView tvSubtitle;

    @BindView(R.id.view_tip_info)
    LinearLayout viewTip;
    @BindView(R.id.video_view_top_tip_layout)
    FrameLayout frameLayoutTopTip;
    @BindView(R.id.video_view_fl_video_play)
    FrameLayout frameLayoutVideoView;
    @BindView(R.id.video_view_flAdView)
    FrameLayout frameLayoutAdView;


    @BindView(R.id.gesture_layout_progress)
    RelativeLayout gesture_progress_layout;
    @BindView(R.id.gesture_iv_progress)
    ImageView gesture_iv_progress;
    @BindView(R.id.gesture_tv_progress_time)
    TextView geture_tv_progress_time;
    @BindView(R.id.gesture_layout_volume)
    RelativeLayout gesture_volume_layout;
    @BindView(R.id.gesture_iv_player_volume)
    ImageView gesture_iv_player_volume;
    @BindView(R.id.gesture_tv_volume_percentage)
    TextView geture_tv_volume_percentage;
    @BindView(R.id.gesture_layout_bright)
    RelativeLayout gesture_bright_layout;
    @BindView(R.id.gesture_iv_player_bright)
    ImageView gesture_iv_player_bright;
    @BindView(R.id.gesture_tv_bright_percentage)
    TextView geture_tv_bright_percentage;
    /**
     * Holds the unwrapped path as passed to startPlayVideo, never the proxy URL. It is reused by
     * the error retry, the Wi-Fi restart and the subtitle hash lookup, which is keyed by this
     * exact string.
     */
    protected String playPath;
    protected boolean forceFullScreen() {
        return true;
    }
    private Sensor sensor;
    private SensorManager sensorManager;
    private ChangeOrientationHandler rotateHandler;
    private OrientationSensorListener sensorListener;
    /**
     * Turns accelerometer readings into a tilt angle in 0–359 degrees and posts it to the handler
     * as message 888 with the angle in arg1. It posts -1 (ORIENTATION_UNKNOWN) when the reading is
     * too flat to trust.
     */
    private class OrientationSensorListener implements SensorEventListener {
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;
        public static final int ORIENTATION_UNKNOWN = -1;
        private Handler rotateHandler;
        public OrientationSensorListener(Handler handler){
            rotateHandler = handler;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            int orientation = OrientationSensorListener.ORIENTATION_UNKNOWN;
            float X = -values[_DATA_X];
            float Y = -values[_DATA_Y];
            float Z = -values[_DATA_Z];
            // This is the squared length of the in-plane component, so the test below passes when
            // that length is at least half of |Z|; for example X=3, Y=4 gives 25*4=100, which
            // allows |Z| up to 10.
            float magnitude = X * X + Y * Y;
            // Don't trust the angle if the magnitude is small compared to the z value
            if (magnitude * 4 >= Z * Z) {
                float OneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
                // Trace: values[0]=5 and values[1]=0 give X=-5 and Y=0, atan2(0,-5)=180°, so
                // orientation=90-180=-90. The loop below turns that into 270, which
                // ChangeOrientationHandler maps to SCREEN_ORIENTATION_LANDSCAPE.
                orientation = 90 - (int)Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            if(rotateHandler != null){
                // A message is posted for every sensor event, including the -1 case, so the
                // handler must ignore values that fall in none of its ranges.
                rotateHandler.obtainMessage(888,orientation,0).sendToTarget();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
    /**
     * A cached copy that is reread from AudioManager at every volume scroll event, so changes made
     * with the hardware keys are picked up before each step.
     */
    private int currentVolume;
    private int maxVolume;
    private AudioManager audiomanager;
    /**
     * Starts true because the inflated layout shows the controls; the constructor's delayed
     * hideHandler message flips it to false after 4 s.
     */
    private boolean mShowing = true;
    private IMediaPlayer mediaplayer;
    /**
     * Cached by setProgress on each tick and used by the seek bar listener to turn the 0–1000
     * progress into milliseconds. It stays 0 until the first tick, so a drag before then seeks to
     * 0.
     */
    private long mDuration;
    private boolean mDragging = false;
    protected OnCompletionListener onCompletionListener;
    private final static int SHOW_PROGRESS = 2;
    /**
     * Set when buffering start paused a playing video, and consumed at buffering end so that only
     * playback this class paused is resumed.
     */
    private boolean needResume;
    /**
     * True between the host's onPause and onResume. While it is set, onPrepared and buffering end
     * do not call start, so a backgrounded player stays silent.
     */
    private boolean outPause;
    private boolean isLocal = false;//播放本地
    /**
     * Records a pause the user made with the play button. onResume and the Wi-Fi reconnect branch
     * check it so they do not restart a video the user stopped.
     */
    private boolean btnClickPause = false;
    private OnLockListener lockListener;
    private boolean isLocked = false;
    /**
     * -1 marks that the window brightness has not yet been read for the current gesture; onDown
     * resets it, and the first brightness scroll loads it.
     */
    private float mBrightness = -1f;
    /**
     * Set by onDown and cleared at the end of each onScroll, so the gesture kind is chosen from
     * the first scroll event of a touch only.
     */
    private boolean firstScroll = false;
    private int GESTURE_FLAG = 0;
    private GestureDetector gestureDetector;
    /**
     * Ad requests that have been started but have not yet reported, either received or no ad.
     */
    private List<InterstitialAD> interstitialADs = new ArrayList<InterstitialAD>();
    /**
     * Ads that finished loading and wait to be shown. The play button takes them in FIFO order,
     * one per pause.
     */
    private LinkedList<InterstitialAD> loadedAds = new LinkedList<>();

    private Context context;



    /**
     * Construction time in ms; updatePlayInfo compares against it to enable interstitial ads after
     * three minutes.
     */
    private long startTime;

    /**
     * Starts a new interstitial request only while at most three are pending, so no more than four
     * are in flight. When the listener reports a load, the ad moves from the pending list to
     * loadedAds; when it reports no ad, it is just dropped.
     */
    private void loadAd(Activity activity) {
        if(interstitialADs.size() <=3){
            final InterstitialAD ad = new InterstitialAD(activity, Constant.APPID, Constant.InterstitialLittlePosID);
            ad.setADListener(new AbstractInterstitialADListener() {
                @Override
                public void onADReceive() {
                    loadedAds.add(ad);
                    interstitialADs.remove(ad);
                }
                @Override
                public void onNoAD(AdError adError) {
                    interstitialADs.remove(ad);
                }

                @Override
                public void onADExposure() {
                    super.onADExposure();
                }

                @Override
                public void onADClicked() {
                    super.onADClicked();
                }

            });
            ad.loadAD();
            // The ad is added to the pending list after loadAD(). If a callback ran before this
            // line, the remove would find nothing and the ad would then stay counted as pending.
            interstitialADs.add(ad);
        }
    }

    /**
     * The progress ticker. Each SHOW_PROGRESS message updates the UI and schedules the next one
     * aligned to the next whole second of playback, and the chain stops while the seek bar is
     * being dragged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case SHOW_PROGRESS:
                    pos = setProgress();
                    if (!mDragging) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // For example, pos=12345 ms gives a delay of 1000-345=655 ms, so the next
                        // update lands near the 13000 ms mark.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    /**
     * Any message on this handler hides the controls. showOrHideControllerView cancels and
     * reschedules what 0 in its queue before every toggle.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showOrHideControllerView(false);
        }
    };


    public BaseVideoView(Context context) {
        this(context, null);
    }

    /**
     * Inflation and ButterKnife binding must come before initView, because initView dereferences
     * the bound views.
     */
    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.video_view, this, true);
        ButterKnife.bind(this);
        initView(context);

        // The controls start visible and are hidden after 4 s, even before any video is playing.
        hideHandler.sendEmptyMessageDelayed(0, 4000);

        startTime = System.currentTimeMillis();
        // The first ad request is made at construction time; this cast throws if the context is
        // not an Activity.
        loadAd((Activity) getContext());
    }

    /**
     * Wires click, player, touch and seek listeners, hides the optional buttons until a subclass
     * or onPrepared shows them, and reads the volume range. It also builds the orientation
     * listener, which is only registered in onAttachedToWindow.
     */
    private void initView(Context context) {
        this.tvTitle.setText(videoTitle);
        btnPlayLock.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnPlayOrPause.setOnClickListener(this);
        imgBtnFullScreen.setOnClickListener(this);
        tvTopTip.setOnClickListener(this);
        tvHds.setOnClickListener(this);

        videoView.setOnCompletionListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.requestFocus();
        setOnTouchListener(this);

        tvDlna.setOnClickListener(this);
        tvSelectVideo.setOnClickListener(this);
        tvSelectVideo.setVisibility(GONE);
        tvSubtitles.setOnClickListener(this);
        tvSubtitles.setVisibility(GONE);
        tvDownload.setOnClickListener(this);
        tvDownload.setVisibility(GONE);

        mProgress.setOnSeekBarChangeListener(mSeekListener);
        // The seek bar works in thousandths of the duration, which setProgress and mSeekListener
        // both rely on.
        mProgress.setMax(1000);

        tvChangePlaySpeed.setVisibility(GONE);
        tvChangePlaySpeed.setOnClickListener(this);


        gestureDetector = new GestureDetector(context, this);
        // The GestureDetector only sees events that onTouch forwards, and long-clickable keeps the
        // view receiving the full touch stream.
        setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);

        audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // maxVolume is used as a divisor when the volume percentage is computed during gestures.
        maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (needDlan()) {
            tvDlna.setVisibility(VISIBLE);
        }
        rotateHandler = new ChangeOrientationHandler();
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorListener = new OrientationSensorListener(rotateHandler);
    }


    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
        tvTitle.setText(videoTitle);
    }


    public void startPlayVideo(String path) {

        tvHds.setVisibility(GONE);
        tvChangePlaySpeed.setVisibility(GONE);
        // The speed is reset to 1 here, but speedIndex is not, so the speed dialog may still
        // preselect the earlier choice.
        playSpeed = 1;
        ((TextView)viewTip.findViewById(R.id.tvInfoTip)).setText(Html.fromHtml("<font color=#cc0029>缓冲中....</font>"));
        viewTip.setVisibility(VISIBLE);
        handlerInfo.sendEmptyMessage(555);
        progressBar.setVisibility(VISIBLE);
        retryCount = 0;
        isLocal = !path.startsWith("http://") && !path.startsWith("https://");
        playPath = path;
        // When the allowHardDecode preference is true, decoding is hardware-based; it defaults to
        // false.
        videoView.setUsingMediaCodec(PreferenceManager.getInstance().getBooleanValue("allowHardDecode", false));
        // 网络资源经本地代理播放
        if (!isLocal && !path.startsWith("http://127.0.0.1") && !path.startsWith("http://localhost")) {
            path = "http://" + LocalProxyServer.getLocalIpAddress() + ":8906/MoviePlay?path=" + URLEncoder.encode(path);
        }

        if (viewTip.getVisibility() == GONE) {
            viewTip.setVisibility(VISIBLE);
        }
        tvDlna.setVisibility(GONE);
        setVideoURI(path);
    }

    /**
     * Every request carries a User-Agent header: JSUtil.ua when it is set, otherwise the fixed
     * desktop browser string.
     */
    private void setVideoURI(String url) {
        Map<String, String> headers = new HashMap<>();
        String ua = " Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36";
        headers.put("User-Agent", JSUtil.ua == null ? ua : JSUtil.ua);
        videoView.setVideoURI(Uri.parse(url), headers);
    }

    private void initDLNA() {
    }

    /**
     * Landscape makes the view as tall as the full display and shows the lock button, but only if
     * the controls are visible. Portrait restores the controls and sets the height to half the
     * display width, so a 1080 px wide display gives 540 px.
     */
    public void setVideoViewHeight(boolean isLan) {
        ViewGroup.LayoutParams param = getLayoutParams();
        this.isLan = isLan;
        if (isLan) {
            param.height = getScreenHeight();
            if (mShowing) {
                btnPlayLock.setVisibility(VISIBLE);
            }
            imgBtnFullScreen.setVisibility(GONE);
            if (needShowSelectVideoViewWhenLan()) {
                tvSelectVideo.setVisibility(VISIBLE);
            }
        } else {
            btnPlayLock.setVisibility(GONE);
            if (imgBtnFullScreen.getVisibility() == GONE) {
                imgBtnFullScreen.setVisibility(VISIBLE);
            }
            hideNavigation(false);
            if (topBar.getVisibility() == GONE) {
                mShowing = true;
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                topBar.setVisibility(VISIBLE);
                bottomController.setVisibility(VISIBLE);
            }
            param.height = (int) (0.5 * getScreenWidth());
            if (needShowSelectVideoViewWhenLan()) {
                tvSelectVideo.setVisibility(GONE);
                tvDownload.setVisibility(GONE);
            }
        }
        setLayoutParams(param);

    }

    protected boolean needShowSelectVideoViewWhenLan() {
        return false;
    }

    protected boolean needDlan() {
        return true;
    }

    int realWidth;
    int realHeight;

    /**
     * Starts from DisplayMetrics, which can leave out system bars. On API 14–16 it uses the hidden
     * getRawWidth/getRawHeight by reflection, and on 17+ getRealSize. Failures are ignored and
     * keep the earlier values.
     */
    public void getRealScreentData() {
        WindowManager w = ((Activity) context).getWindowManager();
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        realWidth = metrics.widthPixels;
        realHeight = metrics.heightPixels;
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17)
            try {
                realWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
                realHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
            } catch (Exception ignored) {
            }

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
                realWidth = realSize.x;
                realHeight = realSize.y;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Recomputes the display size on every call, so rotation is reflected; onScroll calls these
     * once or more per move event.
     */
    private int getScreenHeight() {
        getRealScreentData();
        return realHeight;
    }

    private int getScreenWidth() {
        getRealScreentData();
        return realWidth;
    }


    /**
     * Dispatches by view id. The back and full-screen branches notify fullScreenListener first and
     * then change window flags, orientation and view height in that order.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.imgBtnBack) {
            if (fullScreenListener != null) {
                fullScreenListener.onFullScreen(false);
            }
            handlerBackPress();
            fullScreen(false);
            setVideoViewHeight(false);
        } else if (vId == R.id.imgBtnPlayOrPause) {
            if (videoView.isPlaying()) {
                btnPlayOrPause.setImageResource(R.drawable.action_btn_play);
                videoView.pause();
                btnClickPause = true;

                // Pausing with the button shows the oldest loaded ad, if any, and then requests
                // another one once the queue is empty, so the next pause can show one.
                if (loadedAds.size() > 0) {
                    InterstitialAD ad = loadedAds.removeFirst();
                    ad.show();
                }
                if (loadedAds.isEmpty()) {
                    loadAd((Activity) getContext());
                }
            } else {
                btnPlayOrPause.setImageResource(R.drawable.action_btn_pause);
                videoView.start();
                btnClickPause = false;
            }
        } else if (vId == R.id.imgBtnFullScreen) {
            if (fullScreenListener != null) {
                fullScreenListener.onFullScreen(true);
            }
            fullScreen(true);
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setVideoViewHeight(true);
        } else if (vId == R.id.btn_player_lock) {
            // Locking notifies lockListener, swaps the lock icon and hides the controls. While
            // isLocked is set, onTouch still swallows events without passing them to the gesture
            // detector.
            isLocked = !isLocked;
            if (lockListener != null) {
                lockListener.onLock(isLocked);
            }
            if (isLocked) {
                btnPlayLock.setBackgroundResource(R.drawable.action_btn_locked);
            } else {
                btnPlayLock.setBackgroundResource(R.drawable.action_btn_unlock);
            }
            showOrHideControllerView(!isLocked);
        } else if (vId == R.id.video_view_tv_dlna) {
            // DLNA 按钮不做处理
        } else if (vId == R.id.video_view_tv_select_video) {
            selectVideo();
        } else if (vId == R.id.video_view_tv_download) {
            showDownloadVideo();
        } else if (vId == R.id.video_view_movie_subtitles) {
           showSelectSubtitles();

        } else if (vId == R.id.video_view_top_tip_textview) {
            // The user chose to continue on mobile data: forceUseMobileNetwork lets the next
            // onPrepared skip the Wi-Fi check, and playback restarts from playPath.
            frameLayoutTopTip.setVisibility(GONE);
            forceUseMobileNetwork = true;
            startPlayWhenIsWifi();

        } else if (vId == R.id.video_view_movie_speed) {
            // The items are the only speeds offered; the chosen index is kept in speedIndex so the
            // dialog preselects it next time.
            final String[] items = {"1.0x", "1.25x", "1.5x", "2.0x"};
            new MaterialDialog.Builder(getContext())
                    .title("设置播放速度")
                    .items(items)
                    .itemsCallbackSingleChoice(speedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            speedIndex = which;
                            // For example, "1.25x" becomes "1.25" and then 1.25f, which goes
                            // straight to the player.
                            playSpeed = Float.parseFloat(items[which].replace("x", ""));
                            videoView.setPlaySpeed(playSpeed);
                            return true;
                        }
                    }).positiveText("设置").negativeText("取消")
                    .show();
        }
    }


    public boolean isLocked() {
        return isLocked;
    }

    /**
     * A hook that does nothing here; subclasses override it for the select-video button.
     */
    protected void selectVideo() {

    }

    protected void showDownloadVideo() {
    }

    /**
     * Parsed subtitles for the current choice; setProgress reads its text at the playback position
     * only while showSubtitle is true.
     */
    SrtHelper srtHelper;
    /**
     * Built once and reused; onPrepared clears it when the m3u8 hash changes, so the next open
     * rebuilds it for the new video.
     */
    SubTitlePopupWindow subTitlePopupWindow;

    /**
     * Hides the controls and opens the subtitle list on the right. The popup takes hash and
     * currentSelectSubtitle only when it is built, so later changes to them need the popup to be
     * rebuilt.
     */
    protected void showSelectSubtitles() {
        showOrHideControllerView(false);
        if (subTitlePopupWindow == null) {
            subTitlePopupWindow = new SubTitlePopupWindow(getContext(), hash, currentSelectSubtitle, new SubTitlePopupWindow.ItemSelectListener() {
                @Override
                public void select(BaiduSubTitleModel subtitle) {
                    // A null selection turns subtitles off; setProgress then hides tvSubtitle on
                    // its next tick.
                    if (subtitle == null) {
                        currentSelectSubtitle = null;
                        srtHelper = null;
                        showSubtitle = false;
                    } else {
                        currentSelectSubtitle = subtitle.getDisplay_name();
                        srtHelper = null;
                        // A new SrtHelper replaces the old one before parsing, while showSubtitle
                        // becomes true only in complete(). If parsing fails, showSubtitle keeps
                        // its earlier value.
                        srtHelper = new SrtHelper();
                        srtHelper.parseSrt(subtitle.getFile_path(), new SrtHelper.ParseCallback() {
                            @Override
                            public void complete() {
                                Toast.makeText(getContext(), "字幕加载成功.", Toast.LENGTH_SHORT).show();
                                showSubtitle = true;
                            }

                            @Override
                            public void failed(String msg) {
                                Toast.makeText(getContext(), "字幕解析失败.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
        // The dismiss listener is set again on each call; on dismiss it reapplies the immersive
        // navigation flags.
        subTitlePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideNavigation(true);
            }
        });
        subTitlePopupWindow.showAtLocation(this, Gravity.RIGHT, 0, 0);
    }

    /**
     * 当前播放视频的 m3u8 md5，用于查询字幕
     */
    String hash;

    /**
     * Counts errors since the last startPlayVideo, which resets it to 0.
     */
    int retryCount = 0;

    /**
     * The first two errors reload the same source, and the third shows the failure text and calls
     * handlerLoadVideoError. Returning true reports the error as handled to the player.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError");
        retryCount++;
        if (retryCount > 2) {
            Toast.makeText(getContext(), "播放失败...", Toast.LENGTH_SHORT).show();
            final TextView tvInfoTip = (TextView) viewTip.findViewById(R.id.tvInfoTip);
            tvInfoTip.setText("糟糕,资源加载失败了,请给我们反馈吧");
            tvInfoTip.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            handlerLoadVideoError();
        } else {
            String path = playPath;
            if (!isLocal && !path.startsWith("http://127.0.0.1") && !path.startsWith("http://localhost")) {
                // The retry wraps remote URLs with localhost rather than the device IP used in
                // startPlayVideo; loopback and local paths are reloaded unchanged.
                path = "http://localhost:8906/MoviePlay?path=" + URLEncoder.encode(path);
            }

            setVideoURI(path);
            Log.d(TAG, "播放失败. 尝试重试:" + retryCount);
        }
        return true;
    }

    /**
     * Called once retryCount passes 2, after the failure message is shown and the spinner is
     * hidden.
     */
    public abstract void handlerLoadVideoError();

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        showSpeed();
    }

    /**
     * Rebuilds the buffering tip with the player's current TCP speed, formatted by
     * StringUtils.convertFileSize. It is called both from the player's buffering callback and from
     * the 555 ticker.
     */
    private void showSpeed() {
       String str = "<font color=#cc0029>缓冲中....</font><font color=#ffcc00> " + StringUtils.convertFileSize(videoView.getTcpSpeed()) + "</font>";

        TextView tvInfoTip = (TextView) viewTip.findViewById(R.id.tvInfoTip);

        tvInfoTip.setText(Html.fromHtml(str));
        tvInfoTip.setVisibility(VISIBLE);
    }

    /**
     * Updates the time label while dragging and seeks only on release. The ticker is stopped at
     * touch start so it does not move the thumb under the finger.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // For example, mDuration=600000 ms and progress=250 give 150000 ms.
            long newPosition = (mDuration * progress) / 1000;
            String time = StringUtils.generateTime(newPosition);
            if (tvCurrentTimeMini != null) {
                tvCurrentTimeMini.setText(time);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            videoView.seekTo((int) ((mDuration * bar.getProgress()) / 1000));
            mHandler.removeMessages(SHOW_PROGRESS);
            mDragging = false;
            // Restarts the ticker 1 s after the seek, once mDragging is cleared, because
            // handleMessage will not reschedule while it is true.
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
        }
    };

    /**
     * When positive, it takes priority over the subclass's seekTo() as the position restored in
     * onPrepared.
     */
    int dlnaResumePosition;

    /**
     * Keeps the player for the handlerInfo tickers. At buffering start it pauses a playing video,
     * disables the play button and switches to the 555 speed ticker; at buffering end it resumes
     * only if needResume is set and the host is not paused, then switches to the 666 info ticker.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        mediaplayer = mp;
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    btnPlayOrPause.setClickable(false);
                    btnPlayOrPause.setImageResource(R.drawable.action_btn_play);
                    needResume = true;
                    showOrHideControllerView(true);
                }
                handlerInfo.removeMessages(666);
                handlerInfo.sendEmptyMessage(555);
                viewTip.setVisibility(VISIBLE);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (needResume && !outPause) {
                    videoView.start();
                }
                needResume = false;
                viewTip.setVisibility(GONE);
                btnPlayOrPause.setClickable(true);
                btnPlayOrPause.setImageResource(R.drawable.action_btn_pause);
                showOrHideControllerView(false);
                handlerInfo.removeMessages(555);
                handlerInfo.sendEmptyMessage(666);
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Does nothing until a player has been seen. From 180000 ms (3 × 60 × 1000) after construction
     * it sets the global interstitial flag on each call, then hands the player to the subclass.
     */
    private void updatePlayInfo(IMediaPlayer mp) {
        if (mp != null) {
            if (System.currentTimeMillis() - startTime >= 3 * 60 * 1000) {
                Constant.showInterstitialAD = true;
            }
            updateVideoPlayInfo(mp);
        }
    }

    public abstract void updateVideoPlayInfo(IMediaPlayer mp);

    /**
     * Gives the restore position: dlnaResumePosition when above 0, otherwise the subclass's
     * seekTo().
     */
    private long seek() {
        if (dlnaResumePosition > 0)
            return dlnaResumePosition;
        else {
            return seekTo();
        }
    }

    public abstract long seekTo();

    /**
     * Set when the user chooses mobile playback from the top tip. It lets the next onPrepared
     * start playback without Wi-Fi, and the connectivity receiver clears it.
     */
    private boolean forceUseMobileNetwork = false;

    @Override
    public abstract void onCompletion(IMediaPlayer mp);

    /**
     * Stops the 555 ticker, starts the progress ticker and the 666 info ticker, and restores the
     * resume position. Subtitles are offered only when an m3u8 hash is cached for playPath. On a
     * non-Wi-Fi network with remote content, playback is stopped instead of started unless the
     * user has forced mobile data.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        Log.d(TAG, "onPrepared");
        if (needDlan()) {
            initDLNA();
        }
        viewTip.setVisibility(GONE);
        handlerInfo.removeMessages(555);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        btnPlayOrPause.setImageResource(R.drawable.action_btn_pause);
        btnPlayOrPause.setClickable(true);
        // The lookup key is the unwrapped playPath, and an empty result means no cached hash,
        // which hides the subtitles button.
        String m3u8hash = getContext().getSharedPreferences("playm3u8md5cache", Context.MODE_PRIVATE).getString(playPath, "");
        if (!TextUtils.isEmpty(m3u8hash)) {
            tvSubtitles.setVisibility(VISIBLE);
            if (!m3u8hash.equals(hash)) subTitlePopupWindow = null;
            hash = m3u8hash;
        } else {
            tvSubtitles.setVisibility(GONE);
        }

        // seek() runs twice here, so the subclass's seekTo() is called twice per prepare.
        if (seek() > 0) {
            videoView.seekTo((int) seek());
        }

        if (!NetUtils.isWifi(getContext()) && !isLocal && !forceUseMobileNetwork) {
            frameLayoutTopTip.setVisibility(VISIBLE);
            stopPlayWhenNotWifi();
        } else {
            frameLayoutTopTip.setVisibility(GONE);
            if (!outPause) {
                videoView.start();
            }
        }
        handlerInfo.sendEmptyMessage(666);

        tvChangePlaySpeed.setVisibility(VISIBLE);
    }

    /**
     * Starts each touch fresh: the next scroll picks the gesture kind, and brightness is reread.
     * Returning false leaves onScroll to report the movement.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        firstScroll = true;
        mBrightness = -1f;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    long playingTime;

    /**
     * GestureDetector reports distances as previous minus current position, so a positive
     * distanceX means the finger moved left and a positive distanceY means it moved up. The kind
     * chosen on the first event holds until ACTION_UP.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (null == e1 || null == e2)
            return false;
        float mOldX = e1.getX(), mOldY = e1.getY();
        int y = (int) e2.getY();
        // Seeding playingTime from the player only while no gesture is active means later steps in
        // the same drag build on the value this method set, not on a position the seek has not yet
        // reached.
        if (GESTURE_FLAG == 0)
            playingTime = videoView.getCurrentPosition();

        if (firstScroll) {
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                gesture_progress_layout.setVisibility(View.VISIBLE);
                gesture_volume_layout.setVisibility(View.GONE);
                gesture_bright_layout.setVisibility(View.GONE);
                GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
            } else {
                // Vertical drags on the right 2/5 of the display width adjust volume and on the
                // left 2/5 brightness; the middle fifth sets no gesture.
                if (mOldX > getScreenWidth() * 3.0 / 5) {// 右侧控制音量
                    gesture_volume_layout.setVisibility(View.VISIBLE);
                    gesture_bright_layout.setVisibility(View.GONE);
                    gesture_progress_layout.setVisibility(View.GONE);
                    GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
                } else if (mOldX < getScreenWidth() * 2.0 / 5) {// 左侧控制亮度
                    gesture_bright_layout.setVisibility(View.VISIBLE);
                    gesture_volume_layout.setVisibility(View.GONE);
                    gesture_progress_layout.setVisibility(View.GONE);
                    GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;
                }
            }

        }
        if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {// 左右滑动的时候
                long videoTotalTime = videoView.getDuration();
                // Each move event of at least STEP_PROGRESS dp moves the target 3 s. Smaller moves
                // still reseek to the current target.
                if (distanceX >= ViewUtil.dp2px(getContext(), STEP_PROGRESS)) {// 快退
                    gesture_iv_progress.setImageResource(R.drawable.action_btn_rewind);
                    if (playingTime > 3000)
                        playingTime -= 3000;// scrolling 3s
                    else
                        playingTime = 0;

                } else if (distanceX <= -ViewUtil.dp2px(getContext(), STEP_PROGRESS)) {// 快进
                    gesture_iv_progress.setImageResource(R.drawable.action_btn_forward);
                    // For example, with a 100000 ms duration: 83000 < 84000 gives 86000, and then
                    // 86000 jumps to 90000, which caps forward seeking at 10 s before the end.
                    if (playingTime < videoTotalTime - 16000)
                        playingTime += 3000;// scrolling 3s
                    else
                        playingTime = videoTotalTime - 10000;// 最多滑动到结束前10s
                }
                // Catches the case of a duration under 10 s, where the forward cap would go
                // negative.
                if (playingTime < 0)
                    playingTime = 0;
                geture_tv_progress_time.setText(StringUtils.generateTime(playingTime) + "/"
                        + StringUtils.generateTime(videoTotalTime));
                videoView.seekTo((int) playingTime);
            }
        } else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {// 音量
            currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                // An upward drag raises the volume by one step and a downward drag lowers it; each
                // step needs a move of at least STEP_VOLUME dp.
                if (distanceY >= ViewUtil.dp2px(getContext(), STEP_VOLUME)) {
                    if (currentVolume < maxVolume) {// 为避免调节过快，distanceY应大于一个设定值
                        currentVolume++;
                    }
                    gesture_iv_player_volume.setImageResource(R.drawable.action_btn_volumdown);
                } else if (distanceY <= -ViewUtil.dp2px(getContext(), STEP_VOLUME)) {
                    if (currentVolume > 0) {
                        currentVolume--;
                        if (currentVolume == 0) {// 静音，设定静音独有的图片
                            gesture_iv_player_volume.setImageResource(R.drawable.action_btn_volummute);
                        }
                    }
                }
                // Integer division rounds down, so 7 of 15 shows 46%.
                int percentage = (currentVolume * 100) / maxVolume;
                geture_tv_volume_percentage.setText(percentage + "%");
                audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
        }else if(GESTURE_FLAG == GESTURE_MODIFY_BRIGHT){
            gesture_iv_player_bright.setImageResource(R.drawable.action_btn_brightness);
            // The window brightness is read once per gesture; -1 means the window follows the
            // system setting and is treated as 50%.
            if (mBrightness < 0) {
                mBrightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
                if (mBrightness <= 0.00f)
                    mBrightness = 0.50f;
                if (mBrightness < 0.01f)
                    mBrightness = 0.01f;
            }
            WindowManager.LayoutParams lpa = ((Activity) getContext()).getWindow().getAttributes();
            // The change scales with the total vertical travel since the touch began, compared
            // with the brightness read at the start. For example, 0.5 plus an upward drag of 480
            // px on a 1920 px display gives 0.75.
            lpa.screenBrightness = mBrightness + (mOldY - y) / getScreenHeight();
            if (lpa.screenBrightness > 1.0f)
                lpa.screenBrightness = 1.0f;
            else if (lpa.screenBrightness < 0.01f)
                lpa.screenBrightness = 0.01f;
            ((Activity) getContext()).getWindow().setAttributes(lpa);
            geture_tv_bright_percentage.setText((int) (lpa.screenBrightness * 100) + "%");
        }
        // After this, later scroll events of the same touch keep the gesture kind chosen above.
        firstScroll = false;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }


    /**
     * ACTION_DOWN toggles the controls even when locked, and ACTION_UP clears the gesture
     * overlays. While locked, events are consumed without reaching the gesture detector.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            GESTURE_FLAG = 0;
            gesture_volume_layout.setVisibility(View.GONE);
            gesture_bright_layout.setVisibility(View.GONE);
            gesture_progress_layout.setVisibility(View.GONE);
        }
        else if(event.getAction() == MotionEvent.ACTION_DOWN){
            showOrHideControllerView(!mShowing);
        }
        if(!isLocked)
        return gestureDetector.onTouchEvent(event);
        else return true;
    }


    /**
     * Cancels any pending auto-hide, and reschedules it for 3 s only when showing the controls
     * while the video plays, so paused video keeps its controls. When locked, showing reveals only
     * the lock button.
     */
    protected void showOrHideControllerView(boolean visible) {
        hideHandler.removeMessages(0);
        if (visible && videoView.isPlaying()) {
            hideHandler.sendEmptyMessageDelayed(0, 3000);
        }
        if (visible) {
            if(isLan){
                btnPlayLock.setVisibility(VISIBLE);
            }
            if(!isLocked) {
                if (isLan) {
                    hideNavigation(true);
                } else {
                    hideNavigation(false);
                }
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                topBar.setVisibility(VISIBLE);
                bottomController.setVisibility(VISIBLE);
            }
            mShowing = true;
        } else {
            if (isLan) {
                hideNavigation(true);
            } else {
                hideNavigation(false);
            }
            btnPlayLock.setVisibility(GONE);
            mShowing = false;
            topBar.setVisibility(GONE);
            bottomController.setVisibility(GONE);
        }
    }

    private int i = 0;


    /**
     * Reads the position and duration and caches the duration. The bar and time labels change only
     * while the controls are visible, but the subtitle updates on every tick. Returns the position
     * for the ticker's alignment, or 0 while dragging.
     */
    private long setProgress() {
        if (videoView == null || mDragging) {
            return 0;
        }
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        mDuration = duration;
        if (mShowing) {
            if (mProgress != null) {
                if (duration > 0) {
                    // Turns the position into thousandths of the duration; for example, 30000 of
                    // 120000 ms gives 250. It is skipped while the duration is not yet known (0 or
                    // below).
                    long pos = 1000L * position / duration;
                    mProgress.setProgress((int) pos);
                }
            }
            if (tvDurationTime != null) {
                tvDurationTime.setText(StringUtils.generateTime(mDuration));
            }
            if (tvCurrentTimeMini != null) {
                tvCurrentTimeMini.setText(StringUtils.generateTime(position));
            }

        }
        if (showSubtitle && srtHelper != null) {
            tvSubtitle.setVisibility(VISIBLE);
            tvSubtitle.setText(srtHelper.getTimeText((int) position));
        } else {
            tvSubtitle.setVisibility(GONE);
        }

        return position;
    }


    /**
     * Toggles FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS on the host window; the orientation and
     * view height are set separately by the callers.
     */
    public void fullScreen(boolean enable) {
        Activity activty = ((Activity) getContext());
        if (enable) {
            WindowManager.LayoutParams lp = activty.getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activty.getWindow().setAttributes(lp);
            activty.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = activty.getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activty.getWindow().setAttributes(attr);
            activty.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private OnFullScreenListener fullScreenListener;


    /**
     * With true it hides the navigation bar in immersive mode, and with false it keeps immersive
     * mode but leaves navigation visible.
     */
    public void hideNavigation(boolean isLan) {
        if (isLan) {
            // The three checks together reduce to API 19 or above, the level where
            // SYSTEM_UI_FLAG_IMMERSIVE exists.
            if (Build.VERSION.SDK_INT >= 14  && Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT >= 19) {
                View view = ((Activity) getContext()).getWindow().getDecorView();
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                View view = ((Activity) getContext()).getWindow().getDecorView();
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
            }

        }

    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }


    public void setFullScreenListerner(OnFullScreenListener listerner) {
        this.fullScreenListener = listerner;
    }

    public void setLockListener(OnLockListener lockListener) {
        this.lockListener = lockListener;
    }

    /**
     * Clears outPause and resumes the player unless the user paused it with the button.
     */
    public void onResume() {
        outPause = false;
        if (videoView != null) {
            if (!btnClickPause) {
                videoView.resume();
            }
        }
    }

    /**
     * Pauses the player and marks the host as paused, so the prepare and buffering-end callbacks
     * will not start playback in the background.
     */
    public void onPause() {
        if (videoView != null) {
            videoView.pause();
        }
        outPause = true;
    }

    public boolean isLan() {
        return isLan;
    }

    public String getPlayPath() {
        return playPath;
    }

    /**
     * Restarts the full start sequence, including proxy wrapping and the reset of retryCount, from
     * the stored path; it does nothing before any video has been given.
     */
    private void startPlayWhenIsWifi() {
        if (!TextUtils.isEmpty(playPath)) {
            startPlayVideo(playPath);
        }
    }


    String currentSelectSubtitle;

    /**
     * stopPlayback releases the current stream, so resuming goes back through startPlayVideo and a
     * new prepare.
     */
    private void stopPlayWhenNotWifi() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    public abstract void handlerBackPress();


    /**
     * Ignored for local files. Reaching Wi-Fi restarts a stopped video unless the user paused it,
     * and switching to mobile data during playback stops it and shows the tip. Both branches clear
     * forceUseMobileNetwork.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    if (!isLocal) {

                        if (NetUtils.isWifi(getContext()) && !videoView.isPlaying() && !btnClickPause) {
                            frameLayoutTopTip.setVisibility(GONE);
                            forceUseMobileNetwork = false;
                            startPlayWhenIsWifi();
                        } else if (NetUtils.isMobile(getContext()) && videoView.isPlaying()) {
                            frameLayoutTopTip.setVisibility(VISIBLE);
                            stopPlayWhenNotWifi();
                            forceUseMobileNetwork = false;
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Undoes everything registered in onAttachedToWindow, and stops the ticker in mHandler and a
     * pending hideHandler message.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mReceiver);
        sensorManager.unregisterListener(sensorListener);
        handlerInfo.removeMessages(555);
        handlerInfo.removeMessages(666);
        mHandler.removeMessages(SHOW_PROGRESS);
        hideHandler.removeMessages(0);
        if (singleUrlSubscription != null && !singleUrlSubscription.isUnsubscribed()) {
            singleUrlSubscription.unsubscribe();
        }
        interstitialADs.clear();
        loadedAds.clear();
    }

    Subscription singleUrlSubscription = null;

    /**
     * Registers the connectivity receiver, the accelerometer listener at UI rate and the bus
     * subscription; onDetachedFromWindow undoes each of them, so attach and detach must pair.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(mReceiver, mFilter);
        sensorManager.registerListener(sensorListener,sensor, SensorManager.SENSOR_DELAY_UI);
        // Each SingleUrlNotifyEvent on the bus shows a toast that the first load of an MP4 source
        // is slow. Errors from the stream are swallowed by the empty handler.
        singleUrlSubscription = RxBus.getDefault()
                .toObservable(SingleUrlNotifyEvent.class)
                .subscribe(new Action1<SingleUrlNotifyEvent>() {
                    @Override
                    public void call(SingleUrlNotifyEvent singleUrlNotifyEvent) {
                        Toast.makeText(getContext(), "MP4资源首次加载较慢，请耐心等待。", Toast.LENGTH_SHORT).show();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * playSpeed is the rate last sent to the player, and speedIndex is the dialog row that matches
     * it.
     */
    float playSpeed = 1;
    int speedIndex = 0;

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnFullScreenListener {

        /**
         * 全屏幕 关闭 标记
         *
         * @param isFull
         */
        void onFullScreen(boolean isFull);
    }

    public interface OnLockListener {
        void onLock(boolean isLocked);
    }
    /**
     * Set when a subtitle file parses and cleared when the user picks none; setProgress shows
     * subtitles only while it is true and srtHelper is set.
     */
    boolean showSubtitle = false;
    /**
     * Runs two self-rescheduling loops on the main thread: 555 every 500 ms for the buffering
     * speed, and 666 every 1500 ms for play info. Callers remove one before sending the other, and
     * onDetachedFromWindow removes both.
     */
    private Handler handlerInfo = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 555) {
                onBufferingUpdate(mediaplayer, videoView.getBufferPercentage());
                handlerInfo.sendEmptyMessageDelayed(555, 500);
            } else if (msg.what == 666) {
                updatePlayInfo(mediaplayer);
                handlerInfo.sendEmptyMessageDelayed(666, 1500);
            }
        }
    };

    public IjkVideoView getVideoView() {
        return videoView;
    }

    /**
     * Acts on message 888 only while unlocked and in landscape, so tilting in portrait never
     * rotates the screen. Boundary angles (45, 135, 225, 315, 0) and -1 match no range and cause
     * no change.
     */
    public class  ChangeOrientationHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 888){
                if(!isLocked){
                    if(isLan()){
                        int orientation = msg.arg1;
                        // Angles between 45 and 135 request reverse landscape, and angles between
                        // 225 and 315 request normal landscape; the other two ranges make no
                        // change.
                        if(orientation > 45 && orientation <135) {
                            //左向右
                            ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }else if(orientation > 135 && orientation < 225){
                            //反向
                            if(!forceFullScreen()) {
                            }
                        }else if(orientation > 225 && orientation < 315){
                            //右向左
                            ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }else if((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)){
                            //正向
                            if(!forceFullScreen()) {
                            }
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    }
}
