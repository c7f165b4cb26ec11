/*
 * Shows a movie's description and a row of buttons for its video sources, highlights the one being
 * played, and keeps that choice in step with other screens through the shared event bus. The start
 * index, movie detail and source type arrive as fragment arguments. The first load emits the
 * source list already held in the detail. bindView then rebuilds the buttons, and an optional
 * full-screen grid of the same buttons can be opened. A button click posts the new index on the
 * bus. A source-type change heard on the bus switches later loads to a network request and
 * reloads.
 */
package com.dianping.movieheaven.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.dianping.movieheaven.busEvent.BusProvider;
import com.dianping.movieheaven.busEvent.EventMsg;
import com.dianping.movieheaven.model.MovieDetail;
import com.dianping.movieheaven.model.VideoSource;
import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.dalvolor.base.BaseLoadDataFragment;
import com.dalvolor.base.widget.FlowLayout;
import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.stores.BaseLoadDataStore;
import com.dalvolor.utils.ViewUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

import rx.Observable;

public class MoviePlayDetailLeftFragment extends BaseLoadDataFragment<List<VideoSource>, BaseLoadDataStore<List<VideoSource>>, BaseLoadDataActionCreator<List<VideoSource>>> {

    @BindView(R.id.fragment_video_detail_videocount)
    TextView fragmentVideoDetailVideocount;
    @BindView(R.id.fragment_video_detail_videos)
    LinearLayout fragmentVideoDetailVideos;
    @BindView(R.id.frag_moie_play_left_tv_desc)
    TextView tvDesc;
    @BindView(R.id.video_detail)
    ScrollView scrollView;

    @BindView(R.id.videos_info)
    RelativeLayout videosInfo;
    @BindView(R.id.videos_info_iv_close)
    ImageView ivVideosInfoClose;
    @BindView(R.id.videos_info_flowlayout)
    FlowLayout flVideoInfo;

    private MovieDetail movieDetail;

    private MovieDetail.SourceType sourceType;

    private int currentPlayVideoSourceIndex;

    private List<VideoSource> videoSources;

    private boolean updateFromNetwork = false;

    /**
     * The keys "vs", "md" and "st" must match the ones onCreate reads back, or the fields come out
     * as defaults or null.
     */
    public static MoviePlayDetailLeftFragment instance(int videoSourceIndex, MovieDetail.SourceType sourceType, MovieDetail movieDetail) {
        MoviePlayDetailLeftFragment fragment = new MoviePlayDetailLeftFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("vs", videoSourceIndex);
        bundle.putSerializable("md", movieDetail);
        bundle.putSerializable("st", sourceType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is seeded from the movie detail so that the first createRequest can emit it
        // without a network call.
        currentPlayVideoSourceIndex = getArguments().getInt("vs");
        movieDetail = (MovieDetail) getArguments().getSerializable("md");
        sourceType = (MovieDetail.SourceType) getArguments().getSerializable("st");
        videoSources = movieDetail.getSources();
        // This registration is paired with the unregister in onDestroy, so bus events reach the
        // fragment for its whole lifetime, not only while its view exists.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void initContentView(View mContentView) {
        super.initContentView(mContentView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_movie_play_left;
    }

    @Override
    protected void bindView(List<VideoSource> videoSources) {
        this.videoSources = videoSources;
        // Other subscribers receive the same list that is being drawn, so their indexes refer to
        // the same entries.
        BusProvider.getInstance().post(new EventMsg(EventMsg.EVENT_CODE_MOVIE_INFO_SOURCES_UPDATE, videoSources));
        tvDesc.setText(Html.fromHtml(movieDetail.generateMovieInfo()));
        // Clearing first keeps a reload from adding a second set of buttons after the old ones.
        fragmentVideoDetailVideos.removeAllViews();
        // A grid left open holds the old list's buttons: it closes, and opens again with the new ones.
        videosInfo.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        // These two sizes are captured by the grid listener below, so the row and the grid use the
        // same button height and spacing.
        final int buttonHeight = ViewUtil.dp2px(getContext(), 40);
        final int padding = ViewUtil.dp2px(getContext(), 5);
        // One params object is shared by every button in the row, so they all get the same height
        // and right margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
        params.rightMargin = padding;
        for (final VideoSource vs : videoSources) {
            Button button = new Button(getContext());
            // A null or empty name falls back to a fixed label.
            button.setText(TextUtils.isEmpty(vs.getName()) ? "HD高清" : vs.getName());
            button.setTag(vs);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(listener);
            // Matching is by vid against the entry at the current index, not by position, so every
            // source that shares that vid is highlighted.
            if (vs.getVid() == videoSources.get(currentPlayVideoSourceIndex).getVid()) {
                button.setBackgroundColor(getResources().getColor(com.dalvolor.base.R.color.colorAccent));
            } else {
                button.setBackgroundColor(getResources().getColor(R.color.day_night_card_background));
            }
            fragmentVideoDetailVideos.addView(button,params);
        }
        // The label shows the list size, for example 12 entries gives 共12集, and tapping it opens
        // the grid.
        fragmentVideoDetailVideocount.setText("共" + videoSources.size() + "集");
        fragmentVideoDetailVideocount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grid reads the videoSources field when it is tapped, so it always reflects
                // the list from the latest bindView. It is rebuilt from scratch on every open.
                scrollView.setVisibility(View.GONE);
                videosInfo.setVisibility(View.VISIBLE);
                flVideoInfo.removeAllViews();
                for (final VideoSource vs : videoSources) {
                    Button button = new Button(getContext());
                    button.setText(TextUtils.isEmpty(vs.getName()) ? "HD高清" : vs.getName());
                    button.setTag(vs);
                    button.setPadding(padding, padding, padding, padding);
                    button.setOnClickListener(listener);
                    if (vs.getVid() == videoSources.get(currentPlayVideoSourceIndex).getVid()) {
                        button.setBackgroundColor(getResources().getColor(com.dalvolor.base.R.color.colorAccent));
                    } else {
                        button.setBackgroundColor(getResources().getColor(R.color.day_night_card_background));
                    }
                    // Each grid button gets its own params, with left, right and bottom margins so
                    // that wrapped rows stay spaced apart.
                    FlowLayout.LayoutParams fllp = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
                    fllp.rightMargin = padding;
                    fllp.leftMargin = padding;
                    fllp.bottomMargin = padding;
                    button.setOnClickListener(listener);
                    flVideoInfo.addView(button,fllp);
                }
            }
        });

        ivVideosInfoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only swaps visibility, so the grid's buttons stay in place until the
                // next open or bind.
                videosInfo.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * The row buttons and the grid buttons share this handler. The tag carries the VideoSource,
     * and indexOf finds its position in the current list by equals, taking the first match.
     * Because this fragment is registered itself, onEvent also receives the post and repaints
     * again with the same index.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof Button) {
                if (view.getTag() != null && view.getTag() instanceof VideoSource) {
                    VideoSource vs = (VideoSource) view.getTag();
                    currentPlayVideoSourceIndex = videoSources.indexOf(vs);
                    changeBtnStatus();
                    BusProvider.getInstance().post(new EventMsg(EventMsg.EVENT_CODE_MOVIE_INFO_PLAY_VIDEO_SOURCE_CHANGE, currentPlayVideoSourceIndex));
                }
            }
        }
    };

    /**
     * Both containers are repainted by the same vid rule used in bindView. The grid may have no
     * children if it was never opened, and then its loop does nothing.
     */
    private void changeBtnStatus() {
        try {
            for (int i = 0; i < fragmentVideoDetailVideos.getChildCount(); i++) {
                View child = fragmentVideoDetailVideos.getChildAt(i);
                if (((VideoSource) child.getTag()).getVid() == videoSources.get(currentPlayVideoSourceIndex).getVid()) {
                    child.setBackgroundColor(getResources().getColor(com.dalvolor.base.R.color.colorAccent));
                } else {
                    child.setBackgroundColor(getResources().getColor(R.color.day_night_card_background));
                }
            }
            for (int i = 0; i < flVideoInfo.getChildCount(); i++) {
                View child = flVideoInfo.getChildAt(i);
                if (((VideoSource) child.getTag()).getVid() == videoSources.get(currentPlayVideoSourceIndex).getVid()) {
                    child.setBackgroundColor(getResources().getColor(com.dalvolor.base.R.color.colorAccent));
                } else {
                    child.setBackgroundColor(getResources().getColor(R.color.day_night_card_background));
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected Observable<List<VideoSource>> createRequest() {
        // The flag is set only by a source-type change and is never cleared, so every later load
        // uses the network.
        if (!updateFromNetwork) {
            return Observable.just(videoSources);
        }
        // The request is keyed by movie id plus the current source type's name and type, which
        // onEvent may have just replaced.
        return RetrofitUtil.getService().videosource(movieDetail.getMovieId(), sourceType.getName(), sourceType.getType())
                .compose(RetrofitUtil.applySchedulers());
    }

    @Subscribe
    public void onEvent(EventMsg e) {
        // Only these two codes are handled, and any other event code is ignored.
        switch (e.code) {
            case EventMsg.EVENT_CODE_MOVIE_INFO_SOURCE_TYPE_CHANGE:
                MovieDetail.SourceType st = (MovieDetail.SourceType) e.obj;
                // A reload happens only when the name or the type differs, so reposting the
                // current type does not refetch. The index resets to 0 so the first entry of the
                // new list is highlighted.
                if (!st.getName().equals(sourceType.getName()) || !st.getType().equals(sourceType.getType())) {
                    sourceType = st;
                    currentPlayVideoSourceIndex = 0;
                    updateFromNetwork = true;
                    loadAgain();
                }
                break;
            case EventMsg.EVENT_CODE_MOVIE_INFO_PLAY_VIDEO_SOURCE_CHANGE:
                // An index set elsewhere only repaints, with no reload and no rebuild of the
                // buttons.
                currentPlayVideoSourceIndex = (Integer) e.obj;
                changeBtnStatus();
                break;
        }
    }

}
