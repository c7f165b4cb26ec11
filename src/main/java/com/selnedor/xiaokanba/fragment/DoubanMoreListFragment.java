/*
 * Pages through a list of titles of the requested type, drawing each as a cover, name, rating and
 * credits row, with ads mixed in by the base class. The type comes from the arguments, observable
 * fetches a page for it, convert fills a row and a click opens the title's subject page.
 */
package com.selnedor.xiaokanba.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.ViewUtil;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import rx.Observable;

public class DoubanMoreListFragment extends BaseRecyclerListFragmentWithAds<JSONObject, BaseRecyclerListStore<JSONObject>, BaseRecyclerListActionCreator<JSONObject>> {

    public static DoubanMoreListFragment instance(String type) {
        DoubanMoreListFragment fragment = new DoubanMoreListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        // A missing or empty type argument falls back to "hot".
        if (TextUtils.isEmpty(type)) {
            type = "hot";
        }
    }

    @Override
    protected boolean needLoadMore() {
        return true;
    }

    @Override
    protected boolean needRefresh() {
        return true;
    }

    /**
     * start is a 1-based page number: start 2 with count 20 requests offset 20.
     */
    @Override
    protected Observable<List<JSONObject>> observable(int start, int count) {
        return RetrofitUtil.getService().moredoubanlist(type, (start - 1) * count, count).compose(RetrofitUtil.applySchedulers());
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.movie_item3;
    }

    /**
     * The cover is sized so four fit across the screen with 10dp spacing each: on a 1080px screen
     * where 10dp is 30px, width is (1080 - 120) / 4 = 240px and height 240 * 1.25 = 300px.
     */
    @Override
    protected void convert(BaseAdapterHelper helper, JSONObject item) {

        int dp10 = ViewUtil.dp2px(getContext(), 10);
        int itemMaxWidth = ViewUtil.getScreenWidthPixels(getContext());
        int itemSpaceCount = 4;
        int itemWidth = (itemMaxWidth - dp10 * itemSpaceCount) / itemSpaceCount;

        helper.getImageView(R.id.movie_item2_img).setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, (int) (itemWidth * 1.25)));
        ImageUtils.loadImage(item.getJSONObject("cover").getString("url"), helper.getImageView(R.id.movie_item2_img));
        helper.setText(R.id.movie_item2_tv_name, item.getString("title"));

        // The raw value shows as text and half of it fills the star bar; 0, including a missing
        // rating, shows "暂无评分" instead.
        float ratingnumber = 0;
        JSONObject rating = item.getJSONObject("rating");
        if (rating != null) {
            ratingnumber = rating.getFloatValue("value");
        }

        ((MaterialRatingBar) helper.getView(R.id.movie_item2_ratingview)).setRating(ratingnumber / 2);
        ((TextView) helper.getView(R.id.movie_item2_tv_rating)).setText(ratingnumber != 0 ? String.valueOf(ratingnumber) : "暂无评分");

        // Directors and actors each join with spaces; the newline is added only after a directors
        // line, so the actors line stands alone when there are no directors.
        StringBuilder dirs = new StringBuilder();
        List<String> arrDir = item.getObject("directors", List.class);
        if (arrDir != null && arrDir.size() > 0) {
            dirs.append("导演:");
            dirs.append(TextUtils.join(" ", arrDir));
            dirs.append("\n");
        }

        List<String> actors = item.getObject("actors", List.class);
        if (actors != null && actors.size() > 0) {
            dirs.append("主演:");
            dirs.append(TextUtils.join(" ", actors));
        }

        ((TextView) helper.getView(R.id.movie_item2_tv_desc)).setText(dirs.toString());
        // This list has no tag text, so the tag view is hidden.
        helper.setVisible(R.id.movie_item2_tv_tag, false);
    }

    @Override
    protected int dividerColor() {
        return 0;
    }

    @Override
    protected void onItemClick(View view, JSONObject jsonObject) {
        super.onItemClick(view, jsonObject);
        // Opens the subject page with the id and the title, URI-encoded.
        startActivity("xxkb://main_subject?id=" + jsonObject.getString("id") + "&title=" + Uri.encode(jsonObject.getString("title")));
    }
}
