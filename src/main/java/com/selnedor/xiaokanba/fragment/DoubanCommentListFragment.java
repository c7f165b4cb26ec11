/*
 * Shows reviews page by page for the subject whose id comes from the host's "id" query parameter,
 * in hot or latest order chosen by the sort argument. observable fetches and unwraps each page,
 * convert fills a review row, and a click opens the review's web page.
 */
package com.selnedor.xiaokanba.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.stores.BaseRecyclerListStore;

import java.net.URLEncoder;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import rx.Observable;
import rx.functions.Func1;

public class DoubanCommentListFragment extends BaseRecyclerListFragmentWithAds<JSONObject, BaseRecyclerListStore<JSONObject>, BaseRecyclerListActionCreator<JSONObject>> {

    /**
     * Builds the fragment with its sort order in the arguments; 0 means hot, any other value
     * latest.
     */
    public static DoubanCommentListFragment instance(int sort) {
        DoubanCommentListFragment fragment = new DoubanCommentListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sort", sort);
        fragment.setArguments(bundle);
        return fragment;
    }

    private int sort = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sort = getArguments().getInt("sort", 0);
        }
    }

    /**
     * start is a 1-based page number turned into an offset: start 3 with count 20 asks for offset
     * 40. The response's "reviews" array is re-parsed into a list of JSONObject rows.
     */
    @Override
    protected Observable<List<JSONObject>> observable(int start, int count) {
        return RetrofitUtil.getService().reviews(getQueryParameter("id"), sort == 0 ? "hot" : "latest", (start - 1) * count, count)
                .compose(RetrofitUtil.applySchedulers())
                .map(new Func1<JSONObject, List<JSONObject>>() {
                    @Override
                    public List<JSONObject> call(JSONObject jsonObject) {
                        return JSON.parseArray(jsonObject.getJSONArray("reviews").toJSONString(), JSONObject.class);
                    }
                });
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_douban_comment;
    }

    @Override
    protected void onItemClick(View view, JSONObject jsonObject) {
        super.onItemClick(view, jsonObject);
        startActivity("xxkb://web?url=" + URLEncoder.encode(jsonObject.getString("url")));
    }

    /**
     * The rating value is halved for the star bar, e.g. 8 gives 4 stars, and a missing rating
     * gives 0; the tag line shows the useful count, e.g. "12有用".
     */
    @Override
    protected void convert(BaseAdapterHelper helper, JSONObject item) {
        View v = helper.getConvertView();
        JSONObject ratingObj = item.getJSONObject("rating");
        float rating = ratingObj != null ? (ratingObj.getFloatValue("value") / 2) : 0;
        MaterialRatingBar ratingBar = (MaterialRatingBar) v.findViewById(R.id.view_comment_rating);
        ratingBar.setRating(rating);

        ((TextView) v.findViewById(R.id.view_comment_tv_user)).setText(item.getJSONObject("user").getString("name"));
        ((TextView) v.findViewById(R.id.view_comment_tv_title)).setText(item.getString("title"));
        ((TextView) v.findViewById(R.id.view_comment_tv_desc)).setText(item.getString("abstract"));
        ((TextView) v.findViewById(R.id.view_comment_tv_tag)).setText(String.valueOf(item.getIntValue("useful_count")) + "有用");
    }

    /**
     * Returns 0 in place of the themed divider color of the ads base class.
     */
    @Override
    protected int dividerColor() {
        return 0;
    }

    @Override
    protected boolean needLoadMore() {
        return true;
    }
}
