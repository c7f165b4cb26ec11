/*
 * Pages through short comments for the subject whose id comes from the host's "id" query
 * parameter, hot or latest by the sort argument. observable fetches each page and unwraps it, and
 * convert fills a row with the user's avatar and name, vote count, text, time and star rating.
 */
package com.selnedor.xiaokanba.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.utils.ImageUtils;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import rx.Observable;
import rx.functions.Func1;

public class DoubanShortCommentListFragment extends BaseRecyclerListFragmentWithAds<JSONObject, BaseRecyclerListStore<JSONObject>, BaseRecyclerListActionCreator<JSONObject>> {

    /**
     * Stores the sort order in the arguments; 0 selects hot and any other value latest.
     */
    public static DoubanShortCommentListFragment instance(int sort) {
        DoubanShortCommentListFragment fragment = new DoubanShortCommentListFragment();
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
     * start is a 1-based page number, so start 1 with count 20 asks for offset 0; the "interests"
     * array of the response is re-parsed into the row list.
     */
    @Override
    protected Observable<List<JSONObject>> observable(int start, int count) {
        return RetrofitUtil.getService().interests(getQueryParameter("id"), sort == 0 ? "hot" : "latest", (start - 1) * count, count)
                .compose(RetrofitUtil.applySchedulers())
                .map(new Func1<JSONObject, List<JSONObject>>() {
                    @Override
                    public List<JSONObject> call(JSONObject jsonObject) {
                        return JSON.parseArray(jsonObject.getJSONArray("interests").toJSONString(), JSONObject.class);
                    }
                });
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_douban_short_comment;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, JSONObject item) {
        View v = helper.getConvertView();
        // User avatar and name come from the nested "user" object.
        ImageUtils.loadImage(item.getJSONObject("user").getString("avatar"), (ImageView) v.findViewById(R.id.view_short_comment_img));
        ((TextView) v.findViewById(R.id.view_short_comment_tv_user)).setText(item.getJSONObject("user").getString("name"));
        ((TextView) v.findViewById(R.id.view_short_comment_tv_vote_count)).setText(String.valueOf(item.getIntValue("vote_count")));
        ((TextView) v.findViewById(R.id.view_short_comment_tv_content)).setText(String.valueOf(item.getString("comment")));
        ((TextView) v.findViewById(R.id.view_short_comment_tv_datetime)).setText(String.valueOf(item.getString("create_time")));

        // The rating value is halved for the star bar, e.g. 7 gives 3.5 stars; with no rating
        // object the bar shows 0.
        JSONObject ratingObj = item.getJSONObject("rating");
        float rating = ratingObj != null ? (ratingObj.getFloatValue("value") / 2) : 0;
        MaterialRatingBar ratingBar = (MaterialRatingBar) v.findViewById(R.id.view_short_comment_rating);
        ratingBar.setRating(rating);
    }

    /**
     * Returns 0 instead of the themed divider color of the ads base class.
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
