/*
 * Shows the home page for one content type as a list of sections fetched in a single index call,
 * with no paging. The type comes from the arguments set in instance, and onCreate reads it before
 * any load; observable passes it to the service. convert turns each section object into either a
 * three-column poster grid (type 1) or a vertical list of detail rows (type 2). It inflates the
 * child views again on every bind. Every poster or row opens the subject screen through a deep
 * link.
 */
package com.selnedor.xiaokanba.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.base.widget.FlowLayout;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.ViewUtil;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainHomeTabItemFragment extends BaseRecyclerListFragmentWithAds<JSONObject, BaseRecyclerListStore<JSONObject>, BaseRecyclerListActionCreator<JSONObject>> {

    /**
     * Content type sent to the index call; set in onCreate and never empty after it.
     */
    private String type;

    /**
     * The type goes into the arguments so it survives when the system recreates the fragment.
     */
    public static MainHomeTabItemFragment instance(String type) {
        MainHomeTabItemFragment fragment = new MainHomeTabItemFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        // Missing arguments and an empty string both fall back to "movie".
        if (TextUtils.isEmpty(type)) {
            type = "movie";
        }
    }

    @Override
    protected int perItemShowAd() {
        return 1;
    }

    @Override
    protected Observable<List<JSONObject>> observable(int pageNo, int pageSize) {
        // pageNo and pageSize are ignored because the whole index comes in one response, which
        // matches needLoadMore returning false.
        return RetrofitUtil.getService().index(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RetrofitUtil.<List<JSONObject>>applySchedulers());
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.main_fragment_top;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, final JSONObject item) {
        // The value is unboxed to int, so every section must carry "type". Only 1 and 2 make a
        // container visible; any other value is filled by the type-2 branch while both containers
        // stay hidden.
        final int type = item.getInteger("type");
        helper.setVisible(R.id.item1, type == 1);
        helper.setVisible(R.id.item2, type == 2);
        JSONArray items = item.getJSONArray("items");
        // With no items a recycled row's containers are emptied, so no earlier section's posters stay.
        if (items == null) {
            ((ViewGroup) helper.getView(R.id.flowlayout)).removeAllViews();
            ((ViewGroup) helper.getView(R.id.item2_linearlayout)).removeAllViews();
            return;
        }

        // One listener per bind opens the section's own "uri" when its sub_desc line is tapped.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(item.getString("uri"));
            }
        };
        if (type == 1) {
            helper.setText(R.id.item1_name, item.getString("name"));
            helper.getTextView(R.id.item1_sub_desc).setText(item.getString("sub_desc"));
            helper.setOnClickListener(R.id.item1_sub_desc, listener);
        } else {
            helper.setText(R.id.movie_item2_tv_name, item.getString("name"));
            helper.getTextView(R.id.item2_sub_desc).setText(item.getString("sub_desc"));
            helper.setOnClickListener(R.id.item2_sub_desc, listener);
        }

        int margin = ViewUtil.dp2px(getContext(), 10);
        int screenWidth = ViewUtil.getScreenWidthPixels(getContext());
        // Three posters per row: on a 1080px screen with a 30px margin, w = (1080 - 120) / 3 = 320
        // and h = 416. Type-2 rows reuse w with a 1.25 ratio, giving 320 x 400.
        int w = (screenWidth - 4 * margin) / 3;
        int h = (int) (w * 1.3);

        if (type == 1) {
            //构建flowlayout
            FlowLayout flowLayout = (FlowLayout) helper.getView(R.id.flowlayout);
            // Child views are built on every bind, so clearing first keeps a recycled row from
            // stacking old posters under the new ones.
            flowLayout.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.movie_item1, null);
                RelativeLayout.LayoutParams imgLayoutParams =
                        new RelativeLayout.LayoutParams(w, h);
                v.findViewById(R.id.movie_item1_img).setLayoutParams
                        (imgLayoutParams);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Captured in each iteration so each click opens its own item.
                final JSONObject doubanInfo = items.getJSONObject(i);
                // The first poster of each group of three gets no margins. The second and third
                // get a left gap of one margin and half a margin below, so three posters plus two
                // gaps take 3 * 320 + 60 = 1020px.
                if (i % 3 != 0) {
                    params.leftMargin = margin;
                    params.bottomMargin = margin / 2;
                }
                flowLayout.addView(v, params);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity("xxkb://main_subject?id=" + doubanInfo.getString
                                ("id") + "&title=" + Uri.encode(doubanInfo.getString("title")));
                    }
                });
                ImageUtils.loadImage(items.getJSONObject(i).getJSONObject("cover")
                        .getString("url"), (ImageView) v.findViewById(R.id.movie_item1_img));
                ((TextView) v.findViewById(R.id.movie_item1_tv_name))
                        .setText(items.getJSONObject(i).getString("title"));
                // A missing "rating" means 0, which gives a placeholder text and an empty bar;
                // otherwise the bar shows half the score.
                float rate = 0;
                JSONObject jsonRate = items.getJSONObject(i).getJSONObject("rating");
                if (jsonRate != null) {
                    rate = jsonRate.getFloatValue("value");
                }
                ((MaterialRatingBar) v.findViewById(R.id.movie_item1_ratingview)).setRating
                        (rate / 2f);
                ((TextView) v.findViewById(R.id.movie_item1_tv_rating)).setText(rate != 0 ?
                        String.valueOf(rate) : "暂无评分");
            }
        } else {
            final LinearLayout listLayout = (LinearLayout) helper.getView(R.id.item2_linearlayout);
            listLayout.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                //过滤影评
                if ("review".equals(items.getJSONObject(i).getString("type"))) {
                    continue;
                }
                final JSONObject doubanInfo = items.getJSONObject(i);
                View v = LayoutInflater.from(getContext()).inflate(R.layout.movie_item2, null);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity("xxkb://main_subject?id=" + doubanInfo.getString
                                ("id") + "&title=" + Uri.encode(doubanInfo.getString("title")));
                    }
                });
                // Images here are w wide and 1.25 w tall, shorter than the 1.3 ratio used in the
                // grid.
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(w, (int) (w * 1.25));
                v.findViewById(R.id.movie_item2_img).setLayoutParams(imgParams);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.WRAP_CONTENT);
                params.bottomMargin = margin / 2;
                listLayout.addView(v, params);
                ImageUtils.loadImage(items.getJSONObject(i).getJSONObject("pic").getString
                                ("normal"), (ImageView)
                        v.findViewById(R.id.movie_item2_img));
                ((TextView) v.findViewById(R.id.movie_item2_tv_name))
                        .setText(items.getJSONObject(i).getString("title"));
                float rate = 0;
                JSONObject jsonRate = items.getJSONObject(i).getJSONObject("rating");
                if (jsonRate != null) {
                    rate = jsonRate.getFloatValue("value");
                }
                ((MaterialRatingBar) v.findViewById(R.id.movie_item2_ratingview)).setRating
                        (rate / 2f);
                ((TextView) v.findViewById(R.id.movie_item2_tv_rating)).setText(rate != 0 ?
                        String.valueOf(rate) : "暂无评分");
                // Directors and actors are joined with "/" on two lines, with the break added only
                // after a director line.
                StringBuilder builder = new StringBuilder();
                //导演
                JSONArray arrDir = items.getJSONObject(i).getJSONArray("directors");
                if (arrDir != null && arrDir.size() > 0) {
                    builder.append("导演:");
                    for (int j = 0; j < arrDir.size(); j++) {
                        builder.append(arrDir.getJSONObject(j).getString("name"));
                        if (j != arrDir.size() - 1) {
                            builder.append("/");
                        }
                    }
                    builder.append("\n");
                }
                JSONArray arrAct = items.getJSONObject(i).getJSONArray("actors");
                if (arrAct != null && arrAct.size() > 0) {
                    builder.append("主演:");
                    for (int j = 0; j < arrAct.size(); j++) {
                        builder.append(arrAct.getJSONObject(j).getString("name"));
                        if (j != arrAct.size() - 1) {
                            builder.append("/");
                        }
                    }
                }
                ((TextView) v.findViewById(R.id.movie_item2_tv_desc)).setText(builder.toString());
                // An empty or missing reason falls back to a fixed text.
                String tag = items.getJSONObject(i).getString("recommended_reason");
                if (TextUtils.isEmpty(tag)) {
                    tag = "你可能感兴趣";
                }
                ((TextView) v.findViewById(R.id.movie_item2_tv_tag)).setText(tag);
                // The footer's visibility is decided for each item drawn; a section that drew any
                // item shows it in the end, even when its last item is a skipped review.
                if (i == items.size() - 1) {
                    helper.getView(R.id.item2_sub_desc).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.item2_sub_desc).setVisibility(View.GONE);
                }
            }
            if (listLayout.getChildCount() > 0) {
                helper.getView(R.id.item2_sub_desc).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int dividerColor() {
        return Color.TRANSPARENT;
    }

    @Override
    protected boolean needRefresh() {
        return true;
    }

    /**
     * There are no further pages, since observable fetches the whole index at once.
     */
    @Override
    protected boolean needLoadMore() {
        return false;
    }
}
