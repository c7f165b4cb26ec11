/*
 * Shows a detail page for one film or series: createRequest fires four service calls for the same
 * id and zips their first results into one JSONObject under the keys info, recommendations,
 * reviews and interests, which are the keys bindView reads back to fill the header, synopsis,
 * short comments, reviews, recommendation grid, cast row and ad slots. bindView also stores the
 * info object in doubanInfo, which the click listeners and the resource-search bottom sheet read
 * later, so those paths depend on a completed bind. The banner ad is owned by the fragment: it is
 * replaced on each bind and destroyed with the view.
 */
package com.selnedor.xiaokanba.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dianping.movieheaven.Constant;
import com.selnedor.xiaokanba.R;
import com.dianping.movieheaven.activity.TempletActivity;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.dalvolor.base.BaseLoadDataFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.base.baseadapter.BaseQuickAdapter;
import com.dalvolor.base.baseadapter.QuickAdapter;
import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.stores.BaseLoadDataStore;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.ViewUtil;
import com.dalvolor.widget.RecycleViewDivider;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.net.URLEncoder;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func4;

/**
 * Typed with JSONObject as its data, so the zipped object from createRequest is what reaches
 * bindView.
 */
public class MainMovieSubjectFragment extends BaseLoadDataFragment<JSONObject,
        BaseLoadDataStore<JSONObject>,
        BaseLoadDataActionCreator<JSONObject>> {

    /**
     * Subject id used for all four requests, the resource search and nothing else; onCreate
     * guarantees it is non-empty.
     */
    private String id;

    @BindView(R.id.frag_main_subject_img)
    ImageView img;
    @BindView(R.id.subject_title)
    TextView tvTitle;
    @BindView(R.id.subject_info)
    TextView tvInfo;
    @BindView(R.id.subject_rating_info)
    TextView tvRatingInfo;
    @BindView(R.id.expandable_text)
    TextView tvDesc;
    @BindView(R.id.expandable_text_layout)
    ExpandableTextView expandableTextView;
    @BindView(R.id.subject_ratingBar)
    MaterialRatingBar ratingBar;
    @BindView(R.id.rating_grade)
    TextView tvRatingGrade;

    @BindView(R.id.frag_main_subject_layout_img)
    FrameLayout layoutImg;
    @BindView(R.id.frag_main_subject_ad_banner)
    FrameLayout bannerContainer;
    @BindView(R.id.frag_main_subject_ad_native1)
    FrameLayout nativeContainer1;
    @BindView(R.id.frag_main_subject_ad_native2)
    FrameLayout nativeContainer2;
    @BindView(R.id.frag_main_subject_ad_native3)
    FrameLayout nativeContainer3;
    @BindView(R.id.frag_main_subject_ad_native4)
    FrameLayout nativeContainer4;
    @BindView(R.id.frag_main_subject_layout)
    LinearLayout rootLayout;
    @BindView(R.id.frag_main_subject_actors)
    LinearLayout layoutAcotrs;
    @BindView(R.id.frag_main_subject_recommendations_layout)
    LinearLayout layoutRecommendations;
    @BindView(R.id.frag_main_subject_reviews_layout)
    LinearLayout layoutReviews;
    @BindView(R.id.frag_main_subject_interests_layout)
    LinearLayout layoutInterests;

    @BindView(R.id.frag_main_subject_tv_reviews_count)
    TextView tvReviewsCount;
    @BindView(R.id.frag_main_subject_tv_interests_count)
    TextView tvInterestsCount;
    @BindView(R.id.frag_main_subject_query_resources)
    View queryResourceLayout;



    /**
     * Only banner this fragment keeps a handle on, so it can be removed and destroyed on rebind
     * and in onDestroyView.
     */
    private BannerView banner;
    /**
     * Null until the first bindView; the link listeners and showQueryResourcesDialog dereference
     * it, so they must only run after a bind.
     */
    private JSONObject doubanInfo;

    /**
     * Passes the id through the arguments Bundle rather than a constructor, so the value is
     * restored along with the fragment; onCreate reads it back under the same "id" key.
     */
    public static  MainMovieSubjectFragment instance(String id){
        MainMovieSubjectFragment fragment = new MainMovieSubjectFragment();
        Bundle b = new Bundle();
        b.putString("id", id);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            id = getArguments().getString("id");
        }
        // Covers both a missing arguments Bundle and a missing or empty "id" entry, so requests
        // never go out with a null id.
        if(TextUtils.isEmpty(id)){
            id = "26942631";
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_main_subject;
    }

    @Override
    public void onDestroyView() {
        // Null when no bind has happened yet, since the banner is only created at the end of
        // bindView.
        if (banner != null) {
            banner.destroy();
        }
        super.onDestroyView();
    }


    /**
     * Reads the keys put in by createRequest; any of reviews, interests or recommendations may be
     * absent and their sections are then skipped, but info is required, along with its pic object
     * and the list fields used below.
     */
    @Override
    protected void bindView(JSONObject jsonObject) {
        //商店模式下隐藏查找资源入口
        if(Constant.STORE_MODE){
            queryResourceLayout.setVisibility(View.GONE);
        }else{
            queryResourceLayout.setVisibility(View.VISIBLE);
        }


        // Kept in a field because the anonymous click listeners and the resource dialog run after
        // this method returns.
        JSONObject info = jsonObject.getJSONObject("info");
        doubanInfo = info;
        // setStatusBarColor exists only from Lollipop on, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // must be set for the window to paint the status bar colour at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getActivity().getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // header_bg_color must be bare hex digits; with the prefixed "#" Color.parseColor
            // throws IllegalArgumentException on anything else, including a missing value, which
            // becomes "#null".
            window.setStatusBarColor(Color.parseColor("#" + info.getString("header_bg_color")));
        }
        // The cast requires the host activity to be a TempletActivity; any other host throws
        // ClassCastException here.
        Toolbar toolbar = ((TempletActivity) getActivity()).getToolbar();
        toolbar.setBackgroundColor(Color.parseColor("#" + info.getString("header_bg_color")));

        //简介
        expandableTextView.setText(info.getString("intro"));
        tvDesc.setText(info.getString("intro"));

        //头图
        String imgUrl = info.getJSONObject("pic").getString("large");
        ImageUtils.loadImage(imgUrl, img);
        layoutImg.setBackgroundColor(Color.parseColor("#" + info.getString("header_bg_color")));

        //顶部基本信息
        List<String> countries = info.getObject("countries", List.class);
        List<String> genres = info.getObject("genres", List.class);
        List<String> pubdate = info.getObject("pubdate", List.class);
        List<String> durations = info.getObject("durations", List.class);
        // TextUtils.join dereferences its list, so countries, genres, pubdate and durations must
        // all be present in info even when empty.
        StringBuilder builder = new StringBuilder();


        // For a film with year 2017, countries [A, B], genres [C], pubdate [D] and durations
        // [90分钟] this builds "2017/A/B/C", then "播出时间:D", then "片长:90分钟" on three lines; a series
        // swaps the last line for episode totals plus the per-episode durations.
        builder.append(info.getString("year")).append("/")
                .append(TextUtils.join("/", countries)).append("/")
                .append(TextUtils.join("/", genres))
                .append("\n")
                .append("播出时间:")
                .append(TextUtils.join("/", pubdate));
        if (info.getBooleanValue("is_tv")) {
            builder.append("\n")
                    .append("共").append(info.getIntValue("episodes_count")).append("集/更新到第").append(info.getIntValue("last_episode_number"))
                    .append("集/单片时长:")
                    .append(TextUtils.join("/", durations));
        } else {
            builder.append("\n")
                    .append("片长:")
                    .append(TextUtils.join("/", durations));
        }

        tvInfo.setText(builder.toString());
        JSONObject rating = info.getJSONObject("rating");
        // A missing rating object shows grade "0", the no-rating label and an empty bar instead of
        // failing.
        tvRatingGrade.setText(rating != null ? String.valueOf(rating.getFloatValue("value")) : "0");
        tvRatingInfo.setText(rating != null ? String.valueOf(rating.getIntValue("count")) + "人" : "暂无评分");
        // Halves the score for the bar, so a value of 8.6 shows 4.3 stars while the grade text
        // keeps 8.6.
        ratingBar.setRating(rating != null ? rating.getFloatValue("value") / 2 : 0);

        tvTitle.setText(info.getString("title"));

        final List<JSONObject> recommendations = jsonObject.getObject("recommendations", List.class);
        final JSONObject reviews = jsonObject.getJSONObject("reviews");

        JSONObject interests = jsonObject.getJSONObject("interests");


        if (interests != null) {
            final int total = interests.getIntValue("total");
            tvInterestsCount.setText("查看全部短评" + total + "条");
            // Reads doubanInfo at click time, not the local info, and Uri.encode percent-encodes
            // the title so characters such as spaces or & cannot break the query string of the
            // route.
            tvInterestsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new StringBuilder()
                            .append("xxkb://douban_short_comment?id=")
                            .append(doubanInfo.getString("id"))
                            .append("&title=")
                            .append(Uri.encode(doubanInfo.getString("title")))
                            .toString());
                }
            });
            final JSONArray arr = interests.getJSONArray("interests");
            // An absent or empty comment array just leaves the layout's own children; only the
            // header count and link are set.
            if (arr != null && arr.size() > 0) {
                for (int i = 0; i < arr.size(); i++) {
                    final JSONObject item = arr.getJSONObject(i);
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_douban_short_comment, null);
                    // Inserting at index i keeps the comments in server order and places them
                    // ahead of any children the layout already had.
                    layoutInterests.addView(view, i);
                    ImageUtils.loadImage(item.getJSONObject("user").getString("avatar"), (ImageView) view.findViewById(R.id.view_short_comment_img));
                    ((TextView) view.findViewById(R.id.view_short_comment_tv_user)).setText(item.getJSONObject("user").getString("name"));
                    ((TextView) view.findViewById(R.id.view_short_comment_tv_vote_count)).setText(String.valueOf(item.getIntValue("vote_count")));
                    ((TextView) view.findViewById(R.id.view_short_comment_tv_content)).setText(String.valueOf(item.getString("comment")));
                    ((TextView) view.findViewById(R.id.view_short_comment_tv_datetime)).setText(String.valueOf(item.getString("create_time")));

                    // Each comment's optional rating is halved like the header score; no rating
                    // leaves the bar at zero.
                    JSONObject rate = item.getJSONObject("rating");
                    ((MaterialRatingBar) view.findViewById(R.id.view_short_comment_rating)).setRating(rate != null ? rate.getFloatValue("value") / 2 : 0);
                }
            }

        }
        if (reviews != null) {
            int total = reviews.getIntValue("total");
            tvReviewsCount.setText("查看全部影评" + total + "条");
            tvReviewsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new StringBuilder()
                            .append("xxkb://douban_comment?id=")
                            .append(doubanInfo.getString("id"))
                            .append("&title=")
                            .append(Uri.encode(doubanInfo.getString("title")))
                            .toString());
                }
            });
            // Same layout rules as the short comments above, with the whole item clickable.
            final JSONArray arr = reviews.getJSONArray("reviews");
            if (arr != null && arr.size() > 0) {
                for (int i = 0; i < arr.size(); i++) {
                    final JSONObject item = arr.getJSONObject(i);
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_douban_comment, null);
                    // Opens the review's own url through the web route; URLEncoder encodes it so
                    // its slashes, ? and & survive inside the outer url parameter.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity("xxkb://web?url=" + URLEncoder.encode(item.getString("url")));
                        }
                    });
                    layoutReviews.addView(view, i);
                    JSONObject rate = item.getJSONObject("rating");
                    ((MaterialRatingBar) view.findViewById(R.id.view_comment_rating)).setRating(rate != null ? rate.getFloatValue("value") / 2 : 0);
                    ((TextView) view.findViewById(R.id.view_comment_tv_user)).setText(item.getJSONObject("user").getString("name"));
                    ((TextView) view.findViewById(R.id.view_comment_tv_title)).setText(item.getString("title"));
                    ((TextView) view.findViewById(R.id.view_comment_tv_desc)).setText(item.getString("abstract"));
                    ((TextView) view.findViewById(R.id.view_comment_tv_tag)).setText(String.valueOf(item.getIntValue("useful_count")) + "有用");
                }
            }
        }

        // The section is skipped both when recommendations came back null and when the list is
        // empty.
        if (recommendations != null && recommendations.size() > 0) {

            final int margin = ViewUtil.dp2px(getContext(), 10);

              /*初始化屏幕参数*/
            int screen_width = ViewUtil.getScreenWidthPixels(getContext());
            // Three items plus four margins fill the width: on a 1080px screen where 10dp is 30px,
            // (1080 - 120) / 3 = 320px per item, and the poster below gets height 320 * 1.3 =
            // 416px.
            final int item_width = (screen_width - margin * 4) / 3;

            for (int i = 0; i < recommendations.size(); i++) {
                final JSONObject item = recommendations.get(i);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.movie_item1, null);
                // Sizing the poster view directly fixes its aspect ratio before the image loads,
                // so late loads do not resize the row.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(item_width, (int) (item_width * 1.3));
                view.findViewById(R.id.movie_item1_img).setLayoutParams(params);

                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(item_width, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Items at indices 0, 3, 6 and so on get neither margin, the others get a left
                // margin and half of it at the bottom, matching the three-per-row width math
                // above.
                if (i % 3 != 0) {
                    linearParams.leftMargin = margin;
                    linearParams.bottomMargin = margin / 2;
                }

                layoutRecommendations.addView(view, linearParams);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens this same kind of page for the recommended subject, passing its id
                        // and encoded title.
                        startActivity(new StringBuilder()
                                .append("xxkb://main_subject?id=")
                                .append(item.getString("id"))
                                .append("&title=")
                                .append(Uri.encode(item.getString("title")))
                                .toString());
                    }
                });

                ImageUtils.loadImage(item.getJSONObject("pic").getString("normal"), (ImageView) view.findViewById(R.id.movie_item1_img));
                ((TextView) view.findViewById(R.id.movie_item1_tv_name)).setText(item.getString("title"));
                JSONObject rate = item.getJSONObject("rating");
                // Defaults to 0 when the item has no rating, and 0 is what selects the no-rating
                // label below instead of a number.
                float ratingValue = 0f;
                if (rate != null) ratingValue = rate.getFloatValue("value");
                ((MaterialRatingBar) view.findViewById(R.id.movie_item1_ratingview)).setRating(ratingValue / 2);
                ((TextView) view.findViewById(R.id.movie_item1_tv_rating)).setText(String.valueOf(ratingValue == 0 ? "暂无评分" : ratingValue));
            }

        }

        /**设置主创信息*/
        JSONArray actors = doubanInfo.getJSONArray("actors");
        JSONArray directors = doubanInfo.getJSONArray("directors");

        int margin = ViewUtil.dp2px(getContext(), 10);

        // Directors are copied in first, so they always precede actors in the row; either array
        // may be missing.
        JSONArray acArr = new JSONArray();
        if (directors != null) acArr.addAll(directors);
        if (actors != null) acArr.addAll(actors);
        if (acArr.size() > 0) {
            for (int i = 0; i < acArr.size(); i++) {
                final JSONObject item = acArr.getJSONObject(i);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_actor, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Same every-third-item margin rule as the recommendation grid, but items keep
                // their own wrap-content width.
                if (i % 3 != 0) {
                    params.leftMargin = margin;
                    params.bottomMargin = margin / 2;
                }
                layoutAcotrs.addView(view, params);
                ImageUtils.loadImage(item.getJSONObject("avatar").getString("normal"), (ImageView) view.findViewById(R.id.view_item_acotr_iv));
                ((TextView) view.findViewById(R.id.view_item_acotr_tv_name)).setText(item.getString("name"));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each person links to their url through the web route, encoded the same
                        // way as review links.
                        startActivity("xxkb://web?url=" + URLEncoder.encode(item.getString("url")));
                    }
                });
            }

        }

        /*广告初始化*/
        // A banner of an earlier bind is taken down before its replacement goes up.
        if (banner != null) {
            bannerContainer.removeView(banner);
            banner.destroy();
        }
        // Created with getActivity, shown with a close button, and loadAD is called only after the
        // view is in its container.
        banner = new BannerView(getActivity(), ADSize.BANNER, Constant.APPID, Constant.BannerPosID);
        banner.setShowClose(true);
        banner.setRefresh(30);
        bannerContainer.addView(banner);
        banner.loadAD();

        // Each of the four slots asks for its own native ad; a null result leaves that slot
        // untouched, otherwise removeAllViews drops the ad from an earlier bind before the new one
        // goes in.
        NativeExpressADView nativeExpressADView1 = BaseRecyclerListFragmentWithAds.getNativeAd(getContext());
        if (nativeExpressADView1 != null) {
            nativeExpressADView1.render();
            nativeContainer1.removeAllViews();
            nativeContainer1.addView(nativeExpressADView1);
        }

        NativeExpressADView nativeExpressADView2 = BaseRecyclerListFragmentWithAds.getNativeAd(getContext());
        if (nativeExpressADView2 != null) {
            nativeExpressADView2.render();
            nativeContainer2.removeAllViews();
            nativeContainer2.addView(nativeExpressADView2);
        }

        NativeExpressADView nativeExpressADView3 = BaseRecyclerListFragmentWithAds.getNativeAd(getContext());
        if (nativeExpressADView3 != null) {
            nativeExpressADView3.render();
            nativeContainer3.removeAllViews();
            nativeContainer3.addView(nativeExpressADView3);
        }

        NativeExpressADView nativeExpressADView4 = BaseRecyclerListFragmentWithAds.getNativeAd(getContext());
        if (nativeExpressADView4 != null) {
            nativeExpressADView4.render();
            nativeContainer4.removeAllViews();
            nativeContainer4.addView(nativeExpressADView4);
        }


    }

    /**
     * Subscribes to nothing itself; it only builds the combined Observable for the caller to
     * subscribe to.
     */
    @Override
    protected Observable<JSONObject> createRequest() {
        Observable<JSONObject> doubanInfo = RetrofitUtil.getService().doubaninfo(id)
                .compose(RetrofitUtil.applySchedulers());
        Observable<List<JSONObject>> recommendations = RetrofitUtil.getService().recommendations(id)
                .compose(RetrofitUtil.applySchedulers());
        // Reviews and interests are requested with identical arguments, so both sections get the
        // same ordering and size.
        Observable<JSONObject> reviews = RetrofitUtil.getService().reviews(id, "hot", 0, 5)
                .compose(RetrofitUtil.applySchedulers());
        Observable<JSONObject> interests = RetrofitUtil.getService().interests(id, "hot", 0, 5)
                .compose(RetrofitUtil.applySchedulers());

        // zip waits until all four calls have emitted and pairs their first results, so one failed
        // call fails the whole page load and no partial object reaches bindView.
        return Observable.zip(doubanInfo,
                recommendations,
                reviews,
                interests,
                new Func4<JSONObject, List<JSONObject>,
                        JSONObject, JSONObject, JSONObject>() {
                    @Override
                    public JSONObject call(JSONObject info, List<JSONObject> recommendationList, JSONObject reviewsObject, JSONObject interestsObject) {
                        // The four keys written here are exactly those bindView reads; renaming
                        // one on either side leaves its section empty or throws.
                        JSONObject result = new JSONObject();
                        result.put("info", info);
                        result.put("recommendations", recommendationList);
                        result.put("reviews", reviewsObject);
                        result.put("interests", interestsObject);
                        return result;
                    }
                });

    }

    /**
     * ButterKnife routes clicks on the query-resources entry here; super.onClick still runs first
     * so the base class sees every click.
     */
    @OnClick(R.id.frag_main_subject_query_resources)
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.frag_main_subject_query_resources:
                showQueryResourcesDialog();
                break;
        }
    }

    /**
     * Needs doubanInfo, since the title is read both for the dialog heading and for the search
     * request, so it can only open after bindView.
     */
    private void showQueryResourcesDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_bottom_sheet_dialog_query_resources, null);
        final TextView tvTitle = (TextView) view.findViewById(R.id.view_dialog_query_resources_tv_title);
        final TextView tvEmpty = (TextView) view.findViewById(R.id.view_dialog_query_resources_tv_empty);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.view_dialog_query_resources_progressbar);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.view_dialog_query_resources_listview);
        tvTitle.setText(doubanInfo.getString("title") + "的在线资源");
        // Starts in the loading state: list hidden, spinner shown, until the first search answers.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The divider is built once here, so repeated searches reuse the same RecyclerView
        // decoration instead of stacking new ones.
        recyclerView.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL, 1, getResources().getColor(R.color.main_line)));

        // One listener serves both the first search and every retry: it resets to the loading
        // state, queries by id and title, and shows either the list, the not-found text or the
        // error text.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                //开始搜索并更新ui
                RetrofitUtil.getService().queryResources(id, doubanInfo.getString("title"))
                        .compose(RetrofitUtil.<List<JSONObject>>applySchedulers())
                        .subscribe(new Action1<List<JSONObject>>() {
                            @Override
                            public void call(List<JSONObject> jsonObjects) {
                                progressBar.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // A non-empty list replaces the adapter each time, so a retry
                                // never appends to earlier results.
                                if (jsonObjects.size() > 0) {
                                    tvEmpty.setVisibility(View.GONE);
                                    //创建adapter
                                    final QuickAdapter quickAdapter = new QuickAdapter<JSONObject>(getContext(), R.layout.movie_item3, jsonObjects) {

                                        @Override
                                        protected void convert(BaseAdapterHelper helper, JSONObject item) {

                                            int margin = ViewUtil.dp2px(getContext(), 10);
                                            int screen_width = ViewUtil.getScreenWidthPixels(getContext());
                                            // Four columns of width here against three on the
                                            // page: on a 1080px screen with 30px margins, (1080 -
                                            // 120) / 4 = 240px wide and 240 * 1.25 = 300px tall.
                                            int item_width = (screen_width - margin * 4) / 4;
                                            helper.getImageView(R.id.movie_item2_img).setLayoutParams(new RelativeLayout.LayoutParams(item_width, (int) (item_width * 1.25)));
                                            ImageUtils.loadImage(item.getString("img"), helper.getImageView(R.id.movie_item2_img));
                                            helper.setText(R.id.movie_item2_tv_name, item.getString("name"));
                                            StringBuilder builder = new StringBuilder();
                                            builder.append("状态:").append(item.getString("status"))
                                                    .append("\n上映时间:").append(item.getIntValue("publishTime")).append("年\n")
                                                    .append("更新时间:").append(item.getString("lastUpdateTime"));
                                            helper.setText(R.id.movie_item2_tv_desc, builder.toString());
                                            // A score of 0 is taken as missing and falls back to
                                            // the subject's own rating from doubanInfo, then is
                                            // halved for the bar, so 7.2 shows 3.6 stars.
                                            float rate = item.getFloatValue("score");
                                            if (rate == 0) {
                                                JSONObject rating = doubanInfo.getJSONObject("rating");
                                                if (rating != null)
                                                    rate = rating.getFloatValue("value");
                                            }
                                            helper.setText(R.id.movie_item2_tv_rating, String.valueOf(rate));
                                            MaterialRatingBar ratingBar = (MaterialRatingBar) helper.getView(R.id.movie_item2_ratingview);
                                            ratingBar.setRating(rate / 2);
                                        }
                                    };
                                    recyclerView.setAdapter(quickAdapter);
                                    quickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            // Opens the chosen resource by its numeric movieId
                                            // through the movie_info route.
                                            startActivity(new StringBuilder().append("xxkb://movie_info?movieId=").append(((JSONObject) quickAdapter.getItem(position)).getIntValue("movieId")).toString());
                                        }
                                    });
                                } else {
                                    // An empty result hides the list and turns tvEmpty into a
                                    // tap-to-retry prompt, since the same listener is attached to
                                    // it below.
                                    recyclerView.setVisibility(View.GONE);
                                    tvEmpty.setText("未找到相关资源\n点击重试");
                                    tvEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On failure the spinner is hidden and the same tvEmpty view
                                // becomes the retry control with the failure text.
                                recyclerView.setVisibility(View.GONE);
                                tvEmpty.setText("查找资源失败\n点击重试");
                                tvEmpty.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }
        };
        // Calling the listener directly starts the first search before the dialog appears; the
        // view argument is ignored by the listener.
        onClickListener.onClick(tvEmpty);
        tvEmpty.setOnClickListener(onClickListener);
        // The sheet is created and shown only after the search has been started and the retry
        // listener attached, so the first result can land while the sheet opens.
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(view);
        dialog.show();
    }


}
