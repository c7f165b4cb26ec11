/*
 * Shows one movie's detail page from a MovieDetail that the base class loads through
 * createRequest, using movieId and the playback history that init reads. bindView fills the header
 * views and picks the source type and episode index from that history. It then builds a two-page
 * pager with a detail fragment and a comment fragment. Otto bus events keep sources and
 * sourceIndex current, and the share text uses them. The favorite menu item toggles the favorite
 * on the server and clears the matching local Realm collection rows. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy saves the current day of month when its
 * action arrives.
 */
package com.dianping.movieheaven.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.dianping.movieheaven.R;
import com.dianping.movieheaven.listener.DebouncedClickListener;
import com.selnedor.xiaokanba.MyApplication;
import com.dianping.movieheaven.busEvent.EventMsg;
import com.dianping.movieheaven.busEvent.BusProvider;
import com.dianping.movieheaven.fragment.MovieCommentFragment;
import com.dianping.movieheaven.fragment.MoviePlayDetailLeftFragment;
import com.dianping.movieheaven.share.ShareHelper;
import com.dianping.movieheaven.model.MovieDetail;
import com.dianping.movieheaven.model.RealmCollectionModel;
import com.dianping.movieheaven.model.RealmHistoryVideoModel;
import com.selnedor.xiaokanba.model.BaseModel;
import com.dianping.movieheaven.model.VideoSource;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.stores.BaseLoadDataStore;
import com.dalvolor.utils.ImageUtils;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MovieInfoDetailStoreActivity extends BaseLoadDataActivity<MovieDetail, BaseLoadDataStore<MovieDetail>, BaseLoadDataActionCreator<MovieDetail>> {

    /**
     * Held in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private BroadcastReceiver jikeReceiver;

    @BindView(R.id.act_movie_play_iv_img)
    ImageView ivImg;

    @BindView(R.id.act_movie_play_tv_actors)
    TextView tvActors;

    @BindView(R.id.act_movie_play_tv_area)
    TextView tvArea;

    @BindView(R.id.act_movie_play_tv_status)
    TextView tvStatus;

    @BindView(R.id.act_movie_play_tv_source)
    TextView tvSource;

    @BindView(R.id.act_movie_play_tv_type)
    TextView tvType;

    private MovieDetail movieDetail;

    @BindView(R.id.activity_videoplay_tablayout)
    TabLayout activityVideoplayTablayout;
    @BindView(R.id.activity_videoplay_viewpager)
    ViewPager activityVideoplayViewpager;

    MoviePlayDetailLeftFragment detailFragment;
    MovieCommentFragment commentFragment;

    private RealmHistoryVideoModel historyVideo;
    private String movieName;
    private String videoType;
    MenuItem favoriteMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pairs with the unregister in onDestroy; onEvent receives bus posts only between these
        // two calls.
        BusProvider.getInstance().register(this);

        jikeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showToast("您已获取到【电影天堂】播放权限，可以返回观看电影。");
                // Saves today's day of month (1 to 31) under this preference key; on the 15th, 15
                // is stored.
                PreferenceManager.getInstance().saveInteger("jike_query_day_of_month", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            }
        };

        //注册广播
        IntentFilter filter = new IntentFilter();
        // The receiver reacts to this single action only.
        filter.addAction("com.ruguoapp.jike.intent.action.JIKE_VIDEO_PLAY");
        registerReceiver(jikeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);

        unregisterReceiver(jikeReceiver);
    }

    /**
     * Set from movieDetail in bindView and replaced by bus events afterwards; the share text reads
     * sources.get(sourceIndex).
     */
    private List<VideoSource> sources;

    /**
     * Starts at 0 and is changed by a history match in bindView or by a bus event.
     */
    private int sourceIndex;
    private MovieDetail.SourceType sourceType;

    // 1001: the source list changed, 1002: the selected episode index changed
    @Subscribe
    public void onEvent(EventMsg event) {
        if (event.code == EventMsg.EVENT_CODE_MOVIE_INFO_SOURCES_UPDATE) {
            // The unchecked cast trusts the event sender to post a List<VideoSource> with this
            // code.
            sources = (List<VideoSource>) event.obj;
        } else if (event.code == EventMsg.EVENT_CODE_MOVIE_INFO_PLAY_VIDEO_SOURCE_CHANGE) {
            sourceIndex = (int) event.obj;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // Integer.parseInt throws NumberFormatException when the parameter is missing or not a
        // number.
        movieId = Integer.parseInt(getQueryParameter("movieId"));

        movieName = getQueryParameter("name");
        videoType = getQueryParameter("type");

        // Gives the first history row whose aid equals movieId, or null; createRequest and
        // bindView use it to restore the last played source.
        historyVideo = Realm.getDefaultInstance().where(RealmHistoryVideoModel.class)
                .equalTo("aid", movieId).findFirst();
    }

    @Override
    public void initData() {
        super.initData();

        getSupportActionBar().setTitle(movieName);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_movie_playinfo_store;
    }

    private int movieId;

    @Override
    protected void bindView(MovieDetail movieDetail) {
        // A null or empty source list ends the activity after a toast, and nothing is bound.
        if (movieDetail.getSources() == null || movieDetail.getSources().size() == 0) {
            showToast("未找到资源。");
            finish();
            return;
        }

        this.movieDetail = movieDetail;

        if (favoriteMenuItem == null) {
            // The menu is not made yet: onCreateOptionsMenu shows the heart.
        } else if (movieDetail.isFavorite()) {
            // After a reload, the icon follows the server's favorite flag.
            favoriteMenuItem.setIcon(R.drawable.ic_favorite_white_24dp);
        } else {
            favoriteMenuItem.setIcon(R.drawable.ic_favorite_border_white_24dp);
        }

        ImageUtils.loadImage(movieDetail.getImg(), ivImg);
        tvStatus.setText("上映: " + movieDetail.getRelease());
        tvType.setText("类型: " + movieDetail.getType());
        tvActors.setText("演员: " + movieDetail.getActors());
        tvArea.setText("地区: " + movieDetail.getArea());

        // A history source is restored only when both the type's name matches sn and its type
        // matches st. For example, with source types [X, Y] where Y matches, sourceType becomes Y
        // and sourceIndex becomes the position of the source whose vid equals the history vid. If
        // no vid matches, sourceIndex keeps its earlier value, 0 at first.
        if (historyVideo != null && !TextUtils.isEmpty(historyVideo.getSn())) {
            for (MovieDetail.SourceType type : movieDetail.getSourceTypes()) {
                if (type.getName().equals(historyVideo.getSn()) && type.getType().equals(historyVideo.getSt())) {
                    sourceType = type;

                    // 找到上次播放的资源index;
                    for (int i = 0; i < movieDetail.getSources().size(); i++) {
                        VideoSource v = movieDetail.getSources().get(i);
                        if (v.getVid() == historyVideo.getVid()) {
                            sourceIndex = i;
                            break;
                        }
                    }
                    // Stops at the first matching source type.
                    break;
                }
            }
        }

        if (sourceType == null) {
            // Without a history match, the first source type is used.
            sourceType = movieDetail.getSourceTypes().get(0);
        }

        // Replaces any list that arrived through the bus before the data loaded.
        sources = movieDetail.getSources();

        tvSource.setText("来源: " + sourceType.getDesc());

        // The adapter's getItem returns these two fields, so they must be assigned before
        // setAdapter.
        detailFragment = MoviePlayDetailLeftFragment.instance(sourceIndex, sourceType, movieDetail);
        commentFragment = MovieCommentFragment.newInstance(movieDetail.getDoubanId());
        DetailPagerAdapter adapter = new DetailPagerAdapter(getSupportFragmentManager());
        activityVideoplayViewpager.setAdapter(adapter);
        activityVideoplayTablayout.setupWithViewPager(activityVideoplayViewpager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu_movie_detail, menu);
        favoriteMenuItem = menu.findItem(R.id.menu_main_act_favorite);
        // Covers data that arrived before the menu was inflated, when bindView found no menu item
        // to update.
        if (movieDetail != null && movieDetail.isFavorite()) {
            favoriteMenuItem.setIcon(R.drawable.ic_favorite_white_24dp);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the data loads, every menu item goes straight to the default handling.
        if (movieDetail == null) {
            return super.onOptionsItemSelected(item);
        }

        if (item.getItemId() == R.id.menu_main_act_share) {
            // The share text names the episode at sourceIndex in the current sources list.
            ShareHelper.getInstance().share(this, movieDetail.getImg(), "我正在用电影天堂APP看" + movieName + " " + sources.get(sourceIndex).getName() +
                            ", 最新最全没广告,你也来试试吧", "http://share.example/app.html"
            );
        } else if (item.getItemId() == R.id.menu_main_act_favorite) {
            // The toggle runs through onDebouncedClick, reached by calling onClick directly with a
            // new View.
            new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    List<Integer> ids = new ArrayList<>();

                    // When adding, the locally stored collection is uploaded together with this movie
                    if (!movieDetail.isFavorite()) {

                        for (RealmCollectionModel collectionModel : Realm.getDefaultInstance().where(RealmCollectionModel.class).findAll()) {
                            // Each stored video id string is parsed as an int. This movie is added
                            // only if it is absent, so there are no duplicates. With local rows
                            // "12" and "34", movie 34 gives [12, 34] and movie 56 gives [12, 34,
                            // 56].
                            ids.add(Integer.parseInt(collectionModel.getVideoId()));
                        }
                        if (!ids.contains(movieDetail.getMovieId())) {
                            ids.add(movieDetail.getMovieId());
                        }
                    } else {
                        // Removing a favorite sends only this movie's id.
                        ids.add(movieDetail.getMovieId());
                    }
                    // The last argument is true when adding. The ids go as a JSON array string
                    // with the account token. The request runs on the io scheduler and its result
                    // arrives on the main thread.
                    RetrofitUtil.getService().videofavorite(MyApplication.app().getAccountService().getToken(),
                            JSON.toJSONString(ids), !movieDetail.isFavorite()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseModel>() {
                        @Override
                        public void call(BaseModel resultModel) {
                            // The server now holds what was sent, so those local entries are cleared
                            Realm.getDefaultInstance().beginTransaction();
                            for (RealmCollectionModel collection : Realm.getDefaultInstance().where(RealmCollectionModel.class).findAll()) {
                                // Removes only the rows whose ids were sent; on a removal, that is
                                // at most this movie's row.
                                if (ids.contains(Integer.parseInt(collection.getVideoId()))) collection.deleteFromRealm();
                            }
                            Realm.getDefaultInstance().commitTransaction();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });

                    // The flag and icon flip right away, without waiting for the server result;
                    // isFavorite was read for the request before this line.
                    movieDetail.setFavorite(!movieDetail.isFavorite());
                    if (movieDetail.isFavorite()) {
                        favoriteMenuItem.setIcon(R.drawable.ic_favorite_white_24dp);
                    } else {
                        favoriteMenuItem.setIcon(R.drawable.ic_favorite_border_white_24dp);
                    }
                }
            }.onClick(new View(this));
        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Observable<MovieDetail> createRequest() {
        // Without history, empty strings are sent for the source type and name.
        String sType = historyVideo == null ? "" : historyVideo.getSt();
        String sName = historyVideo == null ? "" : historyVideo.getSn();
        return RetrofitUtil.getService().getMovieDetail(movieId, sType, sName, "")
                .compose(RetrofitUtil.applySchedulers());
    }

    public class DetailPagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles line up with getItem: position 0 is the detail page and position 1 is the
         * comments.
         */
        private String[] titles = new String[]{"详情", "评论"};

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return detailFragment;
            }
            // Any position other than 0 returns the comment fragment.
            return commentFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
